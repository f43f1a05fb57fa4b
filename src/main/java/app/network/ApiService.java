package app.network;

import com.zalbetro.bankotp.api.request.ReqGetChannelsInfo;
import com.zalbetro.bankotp.api.request.ReqRemovePhone;
import com.zalbetro.bankotp.api.request.ReqVerification;
import com.zalbetro.bankotp.api.response.ResGetChannelsInfo;
import com.zalbetro.bankotp.api.response.ResRemovePhone;
import com.zalbetro.bankotp.api.response.ResVerification;

import retrofit2.http.POST;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Url;

public interface ApiService {
    @POST
    Call<ResVerification> verify(@Url String url ,@Body ReqVerification request);

    @POST
    Call<ResRemovePhone> removePhone(@Url String url ,@Body ReqRemovePhone request);

    @POST
    Call<ResGetChannelsInfo> getChannelsInfo(@Url String url ,@Body ReqGetChannelsInfo request);
}
