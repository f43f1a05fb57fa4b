package app.otp.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The content of a token's QR code: its serial and activation code
 */
public final class QrCodeData implements Serializable {
    @SerializedName("serialCode")
    private String serialCode;
    @SerializedName("activationCode")
    private String activationCode;

    public final String getSerialCode() {
        return this.serialCode;
    }

    public final String getActivationCode() {
        return this.activationCode;
    }
}
