package com.zalbetro.bankotp.api.response;

import com.google.gson.annotations.SerializedName;
import app.network.ApiResponse;

import com.zalbetro.bankotp.api.extra.ChannelsInfoModel;

import java.util.ArrayList;
import java.util.List;

public class ResGetChannelsInfo extends ApiResponse {
    @SerializedName("channelPojoList")
    private List<ChannelsInfoModel> channelPojoList = new ArrayList<>();

    public List<ChannelsInfoModel> getChannelPojoList() {
        return channelPojoList;
    }

    public void setChannelPojoList(List<ChannelsInfoModel> channelPojoList) {
        this.channelPojoList = channelPojoList;
    }
}
