package app.otp.core.model;

import java.io.Serializable;

/**
 * A saved token: its serial and activation code, the login id it was verified with
 * (card number or user name) and its channel's OTP settings and names
 */
public final class Card implements Serializable {
    private final String serialNo;
    private final String activationCode;
    private final String bankUid;
    private final String mobileNo;
    private final boolean isDefault;
    private final int otpDigitCount;
    private final int otpTimeStep;
    private final String bankName;
    private final String bankNameEn;

    public Card(String serialNo, String activationCode, String bankUid, String mobileNo, boolean isDefault,
                int otpDigitCount, int otpTimeStep, String bankName, String bankNameEn) {
        this.serialNo = serialNo;
        this.activationCode = activationCode;
        this.bankUid = bankUid;
        this.mobileNo = mobileNo;
        this.isDefault = isDefault;
        this.otpDigitCount = otpDigitCount;
        this.otpTimeStep = otpTimeStep;
        this.bankName = bankName;
        this.bankNameEn = bankNameEn;
    }

    public final String getSerialNo() {
        return this.serialNo;
    }

    public final String getActivationCode() {
        return this.activationCode;
    }

    public final String getBankUid() {
        return this.bankUid;
    }

    public final String getMobileNo() {
        return this.mobileNo;
    }

    public final int getOtpDigitCount() {
        return this.otpDigitCount;
    }

    public final int getOtpTimeStep() {
        return this.otpTimeStep;
    }

    public final String getBankName() {
        return this.bankName;
    }

    public final String getBankNameEn() {
        return this.bankNameEn;
    }

    /**
     * the login id the token was verified with: the card number, or else the user name
     */
    public final String getLoginId() {
        return this.bankUid == null || this.bankUid.isEmpty() ? this.mobileNo : this.bankUid;
    }
}
