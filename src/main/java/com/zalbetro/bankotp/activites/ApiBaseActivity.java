package com.zalbetro.bankotp.activites;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalbetro.bankotp.R;

import app.network.RequestType;
import app.ui.ids.ViewIds;

/**
 * A screen that calls the bank's server: the loading and error views over its content,
 * whose retry button loads the screen's data again. ApiCall reports the answers here.
 */
public abstract class ApiBaseActivity<T> extends BaseActivity {

    protected abstract View getContainerView();

    protected abstract void loadInitialData();

    public Context getAppContext() {
        return getApplicationContext();
    }

    public void showLoading() {
        findViewById(ViewIds.loading_layout_container).setVisibility(View.VISIBLE);
        findViewById(ViewIds.loading_layout_progressbar).setVisibility(View.VISIBLE);
        findViewById(ViewIds.loading_layout_retry_container).setVisibility(View.GONE);
    }

    public void hideLoading() {
        findViewById(ViewIds.loading_layout_container).setVisibility(View.GONE);
        getContainerView().setVisibility(View.VISIBLE);
    }

    public void showErrorView() {
        getContainerView().setVisibility(View.INVISIBLE);
        findViewById(ViewIds.loading_layout_container).setVisibility(View.VISIBLE);
        findViewById(ViewIds.loading_layout_progressbar).setVisibility(View.GONE);
        findViewById(ViewIds.loading_layout_retry_container).setVisibility(View.VISIBLE);
        ((TextView) findViewById(ViewIds.loading_layout_retry_text)).setText(getString(R.string.loading_error_text));
        ((Button) findViewById(ViewIds.loading_layout_retry_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                loadInitialData();
            }
        });
    }

    public void onResponse(Object response, RequestType type) {
    }

    public void onRequestError(String message, int code, RequestType type) {
    }
}
