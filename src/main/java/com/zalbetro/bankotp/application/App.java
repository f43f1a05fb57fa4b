package com.zalbetro.bankotp.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.Toast;

import app.network.ApiClient;
import app.network.ApiService;
import app.text.StringDecoder;

import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.helper.Utility;

public class App extends Application {
    private static ApiService apiService;
    private static Context appContext;
    private static LayoutInflater layoutInflater;

    public static ApiService getApiService() {
        return apiService;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Utility.updateLocale(base, AppSettings.language));
    }

    private void initServices() {
        layoutInflater = (LayoutInflater) getSystemService(StringDecoder.decodeString(7));

        ApiClient apiClient = new ApiClient();
        apiService = apiClient.getApiService();

        apiClient.getRetrofit();
    }

    private void initSettings() {
        try {
            ApiClient.trustManager = Utility.createTrustManager(getAppContext().getResources().openRawResource(R.raw.user));
        } catch (Exception e) {
            Toast.makeText(appContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        String language = Utility.getAppPref(getAppContext(), StringDecoder.decodeString(5));
        if (language == null || language.isEmpty()) {
            language = StringDecoder.decodeString(6);
        }

        AppSettings.language = language;
        Utility.updateLocale(this, language);

        if (Utility.isAppProcessRunning(appContext))
            System.exit(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Utility.updateLocale(App.this, AppSettings.language);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        initSettings();
        initServices();
    }
}
