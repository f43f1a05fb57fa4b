package app.network;

import com.google.gson.annotations.SerializedName;
import com.zalbetro.bankotp.application.AppSettings;

import app.text.StringDecoder;

public class ApiResponse {

    @SerializedName("responseCode")
    private int responseCode;
    @SerializedName("responseDescEN")
    private String responseDescEN;
    @SerializedName("responseDescFA")
    private String responseDescFA;

    public int getResponseCode() {
        return this.responseCode;
    }

    public String getResponseDesc() {

        return ((AppSettings.language
                .equals(StringDecoder
                        .decodeString(3))) ? getResponseDescFA() : getResponseDescEN()).replace('\n', ' ');
    }

    public String getResponseDescEN() {
        return this.responseDescEN;
    }

    public String getResponseDescFA() {
        return this.responseDescFA;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseDescEN(String responseDescEN) {
        this.responseDescEN = responseDescEN;
    }

    public void setResponseDescFA(String responseDescFA) {
        this.responseDescFA = responseDescFA;
    }
}
