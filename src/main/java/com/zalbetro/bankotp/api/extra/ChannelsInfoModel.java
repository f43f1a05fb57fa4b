package com.zalbetro.bankotp.api.extra;

import com.google.gson.annotations.SerializedName;

import com.zalbetro.bankotp.application.AppSettings;

public class ChannelsInfoModel {
    @SerializedName("channelId")
    private long channelId;

    @SerializedName("channelNameEN")
    private String channelNameEN;

    @SerializedName("channelNameFA")
    private String channelNameFA;

    @SerializedName("otpDigitCount")
    private int otpDigitCount;

    @SerializedName("otpTimeStep")
    private int otpTimeStep;

    @SerializedName("userNameCharType")
    private String userNameCharType;

    @SerializedName("userNameMaxLength")
    private long userNameMaxLength;

    @SerializedName("userNameMinLength")
    private long userNameMinLength;

    @SerializedName("userNameType")
    private String userNameType;

    public long getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        if (AppSettings.language.equals("FA"))
            return getChannelNameFA();
        return getChannelNameEN();
    }

    public String getChannelNameEN() {
        return channelNameEN;
    }

    public String getChannelNameFA() {
        return channelNameFA;
    }

    public int getOtpDigitCount() {
        return otpDigitCount;
    }

    public int getOtpTimeStep() {
        return otpTimeStep;
    }

    public String getUserNameCharType() {
        return userNameCharType;
    }

    public long getUserNameMaxLength() {
        return userNameMaxLength;
    }

    public long getUserNameMinLength() {
        return userNameMinLength;
    }

    public String getUserNameType() {
        return userNameType;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public void setChannelNameEN(String channelNameEN) {
        this.channelNameEN = channelNameEN;
    }

    public void setChannelNameFA(String channelNameFA) {
        this.channelNameFA = channelNameFA;
    }

    public void setOtpDigitCount(int otpDigitCount) {
        this.otpDigitCount = otpDigitCount;
    }

    public void setOtpTimeStep(int otpTimeStep) {
        this.otpTimeStep = otpTimeStep;
    }

    public void setUserNameCharType(String userNameCharType) {
        this.userNameCharType = userNameCharType;
    }

    public void setUserNameMaxLength(long userNameMaxLength) {
        this.userNameMaxLength = userNameMaxLength;
    }

    public void setUserNameMinLength(long userNameMinLength) {
        this.userNameMinLength = userNameMinLength;
    }

    public void setUserNameType(String userNameType) {
        this.userNameType = userNameType;
    }
}
