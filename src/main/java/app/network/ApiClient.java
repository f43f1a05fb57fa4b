package app.network;

import app.text.StringDecoder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalbetro.bankotp.application.AppSettings;
import com.zalbetro.bankotp.helper.NullOnEmptyConverterFactory;
import com.zalbetro.bankotp.helper.TehranDateAdapter;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static X509TrustManager trustManager;

    private ApiService apiService;
    private Retrofit retrofit;

    public ApiClient() {
        GsonBuilder gsonBuilder;
        OkHttpClient.Builder okHttpBuilder;
        ConnectionCloseInterceptor interceptor;
        Retrofit.Builder retrofitBuilder;
        OkHttpClient okHttp;
        SSLSocketFactory sslSocketFactory = null;
        interceptor = new ConnectionCloseInterceptor();
        try {
            SSLContext sslContext = SSLContext.getInstance(StringDecoder.decodeString(4));
            sslContext.init(null, new TrustManager[]{ApiClient.trustManager}, null);
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        okHttpBuilder = new OkHttpClient.Builder();
        okHttpBuilder.connectTimeout(40L, TimeUnit.SECONDS);
        okHttpBuilder.readTimeout(40L, TimeUnit.SECONDS);
        if (sslSocketFactory != null) {
            okHttpBuilder.sslSocketFactory(sslSocketFactory, ApiClient.trustManager);
        }
        okHttpBuilder.addInterceptor(interceptor);
        okHttp = okHttpBuilder.build();
        gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new TehranDateAdapter());
        Gson gson = gsonBuilder.create();
        retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(AppSettings.baseUrl);
        retrofitBuilder.client(okHttp);
        retrofitBuilder.addConverterFactory(new NullOnEmptyConverterFactory());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
        this.retrofit = retrofitBuilder.build();
        this.apiService = this.retrofit.create(ApiService.class);
    }

    public ApiService getApiService() {
        return this.apiService;
    }

    public Retrofit getRetrofit() {
        return this.retrofit;
    }
}
