package app.biometric;

import android.hardware.fingerprint.FingerprintManager;

/**
 * What a fingerprint authentication ended with, or what it asks of the user.
 *
 * Order matters (FingerprintDialogFragment.getErrorMessage): ordinals 0..6 and 16 are
 * errors (their text comes from the fingerprint_error_messages array, index =
 * {@link #getErrorCode()}), all the others are help states (text from
 * fingerprint_acquired_messages, index = {@link #getHelpCode()}).
 * A code of -1 selects the array's last item, the generic text.
 */
@SuppressWarnings("deprecation") // FingerprintManager: the API of the devices this app was made for
public enum FingerprintStatus {

    // 0..6: FingerprintManager.FINGERPRINT_ERROR_* codes
    HW_UNAVAILABLE(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE, -1),
    UNABLE_TO_PROCESS(FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS, -1),
    TIMEOUT(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, -1),
    NO_SPACE(FingerprintManager.FINGERPRINT_ERROR_NO_SPACE, -1),
    CANCELED(FingerprintManager.FINGERPRINT_ERROR_CANCELED, -1),
    LOCKOUT(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, -1),
    VENDOR(FingerprintManager.FINGERPRINT_ERROR_VENDOR, -1),

    // 7..15: help (acquired) states, the user may simply try again
    PARTIAL(-1, FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL),
    INSUFFICIENT(-1, FingerprintManager.FINGERPRINT_ACQUIRED_INSUFFICIENT),
    IMAGER_DIRTY(-1, FingerprintManager.FINGERPRINT_ACQUIRED_IMAGER_DIRTY),
    TOO_SLOW(-1, FingerprintManager.FINGERPRINT_ACQUIRED_TOO_SLOW),
    TOO_FAST(-1, FingerprintManager.FINGERPRINT_ACQUIRED_TOO_FAST),
    /** a vendor specific help message (acquired code 6 or 1000+) */
    VENDOR_HELP(-1, 6),
    /** the finger did not stay still (acquired code 9) */
    IMMOBILE(-1, 9),
    /** too much light on the sensor (acquired code 10) */
    TOO_BRIGHT(-1, 10),
    /** a finger was read but it is not an enrolled one (onAuthenticationFailed) */
    NOT_RECOGNIZED(-1, -1),

    // 16: the one more error: anything else, e.g. the key or cipher could not be set up
    UNKNOWN(-1, -1);

    private final int errorCode;
    private final int helpCode;

    FingerprintStatus(int errorCode, int helpCode) {
        this.errorCode = errorCode;
        this.helpCode = helpCode;
    }

    /** the FingerprintManager FINGERPRINT_ERROR_* code of this status, -1 when it has none */
    public int getErrorCode() {
        return errorCode;
    }

    /** the FingerprintManager FINGERPRINT_ACQUIRED_* code of this status, -1 when it has none */
    public int getHelpCode() {
        return helpCode;
    }

    /** the status for an error code of FingerprintManager.AuthenticationCallback.onAuthenticationError */
    public static FingerprintStatus fromErrorCode(int code) {
        switch (code) {
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
            case FingerprintManager.FINGERPRINT_ERROR_NO_FINGERPRINTS:
            case FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT:
                return HW_UNAVAILABLE;
            case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
                return UNABLE_TO_PROCESS;
            case FingerprintManager.FINGERPRINT_ERROR_TIMEOUT:
                return TIMEOUT;
            case FingerprintManager.FINGERPRINT_ERROR_NO_SPACE:
                return NO_SPACE;
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
            case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                return CANCELED;
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT:
                return LOCKOUT;
            case FingerprintManager.FINGERPRINT_ERROR_VENDOR:
                return VENDOR;
            default:
                return code >= 1000 ? VENDOR : UNKNOWN;
        }
    }

    /** the status for a help code of FingerprintManager.AuthenticationCallback.onAuthenticationHelp */
    public static FingerprintStatus fromHelpCode(int code) {
        if (code >= 1000) {
            return VENDOR_HELP;
        }
        for (FingerprintStatus status : values()) {
            if (status.helpCode >= 0 && status.helpCode == code) {
                return status;
            }
        }
        return NOT_RECOGNIZED;
    }
}
