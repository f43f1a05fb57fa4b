package app.otp.core.remote.call;

import com.zalbetro.bankotp.activites.ApiBaseActivity;

import app.network.RequestType;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends one kind of request and reports its body, or its failure, to the screen that made it
 * (Retrofit calls back on the main thread)
 */
public class ApiCall<T> implements Callback<T> {
    private final ApiBaseActivity listener;
    private RequestType type;

    public ApiCall(ApiBaseActivity listener) {
        this.listener = listener;
    }

    public void send(Call<T> call, RequestType type) {
        this.type = type;
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            listener.onResponse(response.body(), type);
        } else {
            listener.onRequestError(response.message(), response.code(), type);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        listener.onRequestError(t.getMessage(), -1, type);
    }
}
