package app.otp.core.remote.call;

import android.os.Handler;
import android.os.Looper;

import com.zalbetro.bankotp.activites.ApiBaseActivity;

import app.network.RequestType;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends one kind of request and reports its body, or its failure, to the screen that made it
 * on the main thread (Retrofit calls back there only on Dalvik, so the answer is posted to it)
 */
public class ApiCall<T> implements Callback<T> {
    private final ApiBaseActivity listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private RequestType type;

    public ApiCall(ApiBaseActivity listener) {
        this.listener = listener;
    }

    public void send(Call<T> call, RequestType type) {
        this.type = type;
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<T> call, final Response<T> response) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    listener.onResponse(response.body(), type);
                } else {
                    listener.onRequestError(response.message(), response.code(), type);
                }
            }
        });
    }

    @Override
    public void onFailure(Call<T> call, final Throwable t) {
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestError(t.getMessage(), -1, type);
            }
        });
    }
}
