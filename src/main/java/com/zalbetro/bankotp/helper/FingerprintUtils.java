package com.zalbetro.bankotp.helper;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * Whether fingerprint login can be offered on this device.
 */
@SuppressWarnings("deprecation") // FingerprintManager: the API of the devices this app was made for
public final class FingerprintUtils {

    private FingerprintUtils() {
    }

    /** true when the device has a fingerprint sensor and at least one fingerprint is enrolled */
    public static boolean isFingerprintReady(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (RuntimeException e) {
            // no fingerprint service, or the USE_FINGERPRINT permission is missing
            return false;
        }
    }
}
