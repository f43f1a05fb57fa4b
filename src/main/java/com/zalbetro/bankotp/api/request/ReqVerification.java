package com.zalbetro.bankotp.api.request;

import com.google.gson.annotations.SerializedName;

public class ReqVerification {
    @SerializedName("appPassword")
    private String appPassword;

    @SerializedName("loginId")
    private String loginId;

    @SerializedName("tokenSerialNo")
    private String tokenSerialNo;

    @SerializedName("activationCode")
    private String activationCode;

    @SerializedName("phoneId")
    private String phoneId;

    @SerializedName("channelId")
    private long channelId;

    @SerializedName("dateAndTime")
    private String dateAndTime;

    public ReqVerification(String appPassword, String loginId, String tokenSerialNo, String activationCode, String phoneId, long channelId, String dateAndTime) {
        this.appPassword = appPassword;
        this.loginId = loginId;
        this.tokenSerialNo = tokenSerialNo;
        this.activationCode = activationCode;
        this.phoneId = phoneId;
        this.channelId = channelId;
        this.dateAndTime = dateAndTime;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getAppPassword() {
        return appPassword;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getDateAndTime() {
        return dateAndTime;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public String getTokenSerialNo() {
        return tokenSerialNo;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setAppPassword(String appPassword) {
        this.appPassword = appPassword;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setDateAndTime(String dateAndTime) {
        this.dateAndTime = dateAndTime;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public void setTokenSerialNo(String tokenSerialNo) {
        this.tokenSerialNo = tokenSerialNo;
    }
}
