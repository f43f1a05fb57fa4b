package app.network;

import com.zalbetro.bankotp.api.request.ReqGetChannelsInfo;
import com.zalbetro.bankotp.api.request.ReqRemovePhone;
import com.zalbetro.bankotp.api.request.ReqVerification;
import com.zalbetro.bankotp.api.response.ResGetChannelsInfo;
import com.zalbetro.bankotp.api.response.ResRemovePhone;
import com.zalbetro.bankotp.api.response.ResVerification;

import g.q.l;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Url;

public interface ApiService {
    @l
    Call<ResVerification> verify(@Url String url ,@Body ReqVerification request);

    @l
    Call<ResRemovePhone> removePhone(@Url String url ,@Body ReqRemovePhone request);

    @l
    Call<ResGetChannelsInfo> getChannelsInfo(@Url String url ,@Body ReqGetChannelsInfo request);
}
