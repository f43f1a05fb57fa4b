package com.zalbetro.bankotp.api.request;

import com.google.gson.annotations.SerializedName;

public class ReqRemovePhone {
    @SerializedName("appPassword")
    private String appPassword;

    @SerializedName("tokenSerialNo")
    private String tokenSerialNo;

    @SerializedName("activationCode")
    private String activationCode;

    public ReqRemovePhone(String appPassword, String tokenSerialNo, String activationCode) {
        this.appPassword = appPassword;
        this.tokenSerialNo = tokenSerialNo;
        this.activationCode = activationCode;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getAppPassword() {
        return appPassword;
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

    public void setTokenSerialNo(String tokenSerialNo) {
        this.tokenSerialNo = tokenSerialNo;
    }
}
