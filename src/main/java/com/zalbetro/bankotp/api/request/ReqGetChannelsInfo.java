package com.zalbetro.bankotp.api.request;

import com.google.gson.annotations.SerializedName;

public class ReqGetChannelsInfo {
    @SerializedName("appPassword")
    private String appPassword;

    public ReqGetChannelsInfo(String appPassword) {
        this.appPassword = appPassword;
    }

    public String getAppPassword() {
        return appPassword;
    }

    public void setAppPassword(String appPassword) {
        this.appPassword = appPassword;
    }
}
