package app.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectionCloseInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException{
        Request.Builder request = chain.request().newBuilder();
        request.addHeader("Connection", "close");
        return chain.proceed(request.build());
    }
}
