package com.zalbetro.bankotp.helper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.application.AppSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.biometric.FingerprintStatus;
import app.listener.DelayedAction;
import app.otp.core.model.Card;

/**
 * The app's helpers (all static).
 *
 * Three stores, three SharedPreferences files:
 * - plain app preferences: {@link #saveAppPref} / {@link #getAppPref} (language, flags, lock state,
 *   the fingerprint ciphertext);
 * - the password-encrypted store: {@link #savePref} / {@link #getSavedString} (the app password);
 * - the saved item lists (the token list): {@link #loadSavedItems}, {@link #saveItems}, {@link #saveItem},
 *   {@link #containsItem}, {@link #clearSavedItems}, encrypted like the store above.
 *
 * Encrypted values are AES-256-GCM with a key derived (PBKDF2-HMAC-SHA256) from the password held in
 * memory: the temporary one while it is set, else the session one. A value encrypted under another
 * password does not decrypt (the GCM tag fails): that is how a typed password is checked.
 */
public final class Utility {

    // ------------------------------------------------------------------ constants

    /** The app's own password, sent as appPassword in every request to the bank's server. */
    private static final String APP_API_PASSWORD = "com.zalbetro.bankotp.android";

    private static final String PLAIN_PREFS = "app_preferences";
    private static final String SECURE_PREFS = "secure_preferences";
    private static final String ITEM_PREFS = "saved_items";
    /** plain pref holding a generated id, used when the device gives no id */
    private static final String GENERATED_DEVICE_ID = "generatedDeviceId";

    private static final String CIPHER = "AES/GCM/NoPadding";
    private static final int IV_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final int KEY_BYTES = 32;
    private static final int PBKDF2_ITERATIONS = 10000;
    private static final byte[] KEY_SALT = "com.zalbetro.bankotp/preference-key/v1".getBytes(Charset.forName("UTF-8"));
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();

    // ------------------------------------------------------------------ held passwords

    /** the password of the logged-in session */
    private static volatile String sessionPassword = "";
    /** a password held for a check; used instead of the session one while non-empty */
    private static volatile String temporaryPassword = "";

    /** derived keys, by password (a few only) */
    private static final Map<String, SecretKeySpec> KEY_CACHE = new LinkedHashMap<String, SecretKeySpec>(4, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SecretKeySpec> eldest) {
            return size() > 4;
        }
    };

    private Utility() {
    }

    // ------------------------------------------------------------------ plain preferences

    private static SharedPreferences plainPrefs(Context context) {
        return context.getSharedPreferences(PLAIN_PREFS, Context.MODE_PRIVATE);
    }

    /** saves value under key in the plain app preferences */
    public static void saveAppPref(Context context, String key, String value) {
        plainPrefs(context).edit().putString(key, value).apply();
    }

    /** the plain app preference key; "" when absent */
    public static String getAppPref(Context context, String key) {
        String value = plainPrefs(context).getString(key, null);
        return value == null ? "" : value;
    }

    // ------------------------------------------------------------------ held passwords

    /** holds password as the session password and drops the temporary one */
    public static void saveDataAndReset(String password) {
        sessionPassword = password == null ? "" : password;
        temporaryPassword = "";
    }

    /** holds password as the temporary password ("" clears it) */
    public static void saveDataSecondaryAndReset(String password) {
        temporaryPassword = password == null ? "" : password;
    }

    /** holds the password typed on the login screen as the session password */
    public static void storeLoginInput(String input) {
        sessionPassword = input == null ? "" : input;
    }

    /** holds a typed password as the temporary password ("" clears it) */
    public static void storeInput(String input) {
        temporaryPassword = input == null ? "" : input;
    }

    /** holds the password unlocked by the fingerprint as the session password */
    public static void usePassword(String password) {
        sessionPassword = password == null ? "" : password;
    }

    /** holds the password unlocked by the fingerprint as the temporary password */
    public static void usePasswordWithoutFallback(String password) {
        temporaryPassword = password == null ? "" : password;
    }

    private static String currentPassword() {
        String temporary = temporaryPassword;
        return temporary.length() != 0 ? temporary : sessionPassword;
    }

    // ------------------------------------------------------------------ encrypted store

    private static SharedPreferences securePrefs(Context context) {
        return context.getSharedPreferences(SECURE_PREFS, Context.MODE_PRIVATE);
    }

    /** saves value under key, encrypted with the held password */
    public static void savePref(Context context, String key, String value) {
        securePrefs(context).edit().putString(key, encrypt(key, value == null ? "" : value)).apply();
    }

    /** the value saved under key, decrypted with the held password; "" when absent or when it does not decrypt */
    public static String getSavedString(Context context, String key) {
        String stored = securePrefs(context).getString(key, null);
        if (stored == null) {
            return "";
        }
        String value = decrypt(key, stored);
        return value == null ? "" : value;
    }

    // ------------------------------------------------------------------ saved item lists

    private static SharedPreferences itemPrefs(Context context) {
        return context.getSharedPreferences(ITEM_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The cards saved under key: an empty list when nothing is saved, null when the saved list
     * can't be read (it was saved under another password, or is damaged).
     */
    public static List<Card> loadSavedItems(Context context, String key) {
        String stored = itemPrefs(context).getString(key, null);
        if (stored == null) {
            return new ArrayList<Card>();
        }
        String json = decrypt(key, stored);
        if (json == null) {
            return null;
        }
        try {
            List<Card> items = GSON.fromJson(json, new TypeToken<ArrayList<Card>>() {
            }.getType());
            return items == null ? new ArrayList<Card>() : items;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Saves items under key: appended to the saved ones when append is true, else instead of them.
     *
     * @throws IllegalStateException when appending to a saved list that can't be read
     */
    public static void saveItems(Context context, String key, List<Card> items, boolean append) {
        List<Card> all = new ArrayList<Card>();
        if (append) {
            all.addAll(readableItems(context, key));
        }
        if (items != null) {
            all.addAll(items);
        }
        writeItems(context, key, all);
    }

    /**
     * Saves card in the list under key: appended when index is -1, else in place of the card at index.
     *
     * @throws IllegalStateException when the saved list can't be read
     */
    public static void saveItem(Context context, String key, Object card, int index) {
        List<Card> items = readableItems(context, key);
        if (index < 0) {
            items.add((Card) card);
        } else {
            items.set(index, (Card) card);
        }
        writeItems(context, key, items);
    }

    /** true when the list under key holds a card with the same serial number as card */
    public static boolean containsItem(Context context, String key, Object card) {
        List<Card> items = loadSavedItems(context, key);
        if (items == null || card == null) {
            return false;
        }
        String serial = ((Card) card).getSerialNo();
        for (Card item : items) {
            if (item != null && (serial == null ? item.getSerialNo() == null : serial.equals(item.getSerialNo()))) {
                return true;
            }
        }
        return false;
    }

    /** drops every saved item list */
    public static void clearSavedItems(Context context) {
        itemPrefs(context).edit().clear().apply();
    }

    private static List<Card> readableItems(Context context, String key) {
        List<Card> items = loadSavedItems(context, key);
        if (items == null) {
            // never overwrite a list that only another password can read
            throw new IllegalStateException("the saved list " + key + " can't be read with the held password");
        }
        return new ArrayList<Card>(items);
    }

    private static void writeItems(Context context, String key, List<Card> items) {
        itemPrefs(context).edit().putString(key, encrypt(key, GSON.toJson(items))).apply();
    }

    // ------------------------------------------------------------------ encryption

    /** Base64(iv + AES-GCM(value)), the key name bound as associated data */
    private static String encrypt(String name, String value) {
        try {
            byte[] iv = new byte[IV_BYTES];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, keyFor(currentPassword()), new GCMParameterSpec(TAG_BITS, iv));
            cipher.updateAAD(name.getBytes(UTF_8));
            byte[] encrypted = cipher.doFinal(value.getBytes(UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES-GCM is not available", e);
        }
    }

    /** the value encrypted by {@link #encrypt}, null when the held password does not decrypt it */
    private static String decrypt(String name, String stored) {
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            if (data.length < IV_BYTES + TAG_BITS / 8) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, keyFor(currentPassword()), new GCMParameterSpec(TAG_BITS, data, 0, IV_BYTES));
            cipher.updateAAD(name.getBytes(UTF_8));
            byte[] plain = cipher.doFinal(data, IV_BYTES, data.length - IV_BYTES);
            return new String(plain, UTF_8);
        } catch (GeneralSecurityException e) {
            // wrong password (tag mismatch) or damaged data
            return null;
        } catch (IllegalArgumentException e) {
            // not Base64
            return null;
        }
    }

    private static SecretKeySpec keyFor(String password) throws GeneralSecurityException {
        synchronized (KEY_CACHE) {
            SecretKeySpec key = KEY_CACHE.get(password);
            if (key == null) {
                key = new SecretKeySpec(pbkdf2HmacSha256(password.getBytes(UTF_8), KEY_SALT, PBKDF2_ITERATIONS), "AES");
                KEY_CACHE.put(password, key);
            }
            return key;
        }
    }

    /** PBKDF2 with HMAC-SHA256, one 32-byte block (written out: the JCA name only exists from API 26) */
    private static byte[] pbkdf2HmacSha256(byte[] password, byte[] salt, int iterations) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        // HMAC pads a short key with zeros, so an empty password is the same key as one zero byte
        mac.init(new SecretKeySpec(password.length == 0 ? new byte[1] : password, "HmacSHA256"));
        mac.update(salt);
        byte[] u = mac.doFinal(new byte[]{0, 0, 0, 1});
        byte[] result = u.clone();
        for (int i = 1; i < iterations; i++) {
            u = mac.doFinal(u);
            for (int j = 0; j < result.length; j++) {
                result[j] ^= u[j];
            }
        }
        byte[] key = new byte[KEY_BYTES];
        System.arraycopy(result, 0, key, 0, KEY_BYTES);
        return key;
    }

    // ------------------------------------------------------------------ delayed work

    /** runs action on the main thread after delayMillis; returns the handler it is posted on */
    public static Handler runDelayed(long delayMillis, final DelayedAction action) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                action.run();
            }
        }, delayMillis);
        return handler;
    }

    // ------------------------------------------------------------------ UI

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int dpToPx(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** hides the soft keyboard shown for view (or for the focused view of an activity) */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        View target = view;
        if (target == null && context instanceof Activity) {
            target = ((Activity) context).getCurrentFocus();
        }
        if (target != null) {
            manager.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    /** limits editText to maxLength characters (replacing an earlier length limit, keeping the other filters) */
    public static void setMaxLength(EditText editText, int maxLength) {
        InputFilter[] old = editText.getFilters();
        List<InputFilter> filters = new ArrayList<InputFilter>();
        if (old != null) {
            for (InputFilter filter : old) {
                if (!(filter instanceof InputFilter.LengthFilter)) {
                    filters.add(filter);
                }
            }
        }
        filters.add(new InputFilter.LengthFilter(maxLength));
        editText.setFilters(filters.toArray(new InputFilter[0]));
    }

    /** lays view out right-to-left for Persian, left-to-right for English */
    public static void applyDefaultLayoutDirection(View view) {
        if (view == null) {
            return;
        }
        if ("FA".equalsIgnoreCase(AppSettings.language)) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else if ("EN".equalsIgnoreCase(AppSettings.language)) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
        }
    }

    /**
     * Sets the locale of language ("FA" → fa, "EN" → en) as the default and on context's resources,
     * and returns a context with that configuration.
     */
    @SuppressWarnings("deprecation")
    public static Context updateLocale(Context context, String language) {
        Locale locale = new Locale("EN".equalsIgnoreCase(language) ? "en" : "fa");
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }

    // ------------------------------------------------------------------ text

    /** seconds as "m:ss" (digits of the default locale) */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    /** text with Persian (۰-۹) and Arabic-Indic (٠-٩) digits replaced by ASCII digits */
    public static String toEnglishDigits(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u06F0' && c <= '\u06F9') {
                builder.append((char) ('0' + (c - '\u06F0')));
            } else if (c >= '\u0660' && c <= '\u0669') {
                builder.append((char) ('0' + (c - '\u0660')));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /** a formatted date in ASCII digits, without direction marks (as the server expects it) */
    public static String convertDateString(String date) {
        String english = toEnglishDigits(date);
        if (english == null) {
            return null;
        }
        return english.replace("\u200E", "").replace("\u200F", "").replace("\u061C", "");
    }

    /** text cut into pieces of size characters (the last one may be shorter) */
    public static List<String> splitIntoChunks(String text, int size) {
        List<String> chunks = new ArrayList<String>();
        if (text == null || size <= 0) {
            return chunks;
        }
        for (int start = 0; start < text.length(); start += size) {
            chunks.add(text.substring(start, Math.min(text.length(), start + size)));
        }
        return chunks;
    }

    /** true when text is all digits, each one more (or each one less) than the one before, e.g. 12345678 */
    public static boolean isSequentialDigits(String text) {
        String digits = toEnglishDigits(text);
        if (digits == null || digits.length() < 2) {
            return false;
        }
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        int step = digits.charAt(1) - digits.charAt(0);
        if (step != 1 && step != -1) {
            return false;
        }
        for (int i = 2; i < digits.length(); i++) {
            if (digits.charAt(i) - digits.charAt(i - 1) != step) {
                return false;
            }
        }
        return true;
    }

    /** bytes as lower-case hex, two characters each */
    public static String bytesToHex(byte[] bytes) {
        char[] hex = "0123456789abcdef".toCharArray();
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            out[2 * i] = hex[b >>> 4];
            out[2 * i + 1] = hex[b & 0x0F];
        }
        return new String(out);
    }

    // ------------------------------------------------------------------ device and requests

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The phone's id: the IMEI/device id when READ_PHONE_STATE is granted and the system gives it,
     * else Settings.Secure.ANDROID_ID, else an id generated once for this installation.
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String id = null;
        if (isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE)) {
            try {
                TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephony != null) {
                    id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephony.getImei() : telephony.getDeviceId();
                    if (isBlank(id)) {
                        id = telephony.getDeviceId();
                    }
                }
            } catch (RuntimeException e) {
                // API 29+ gives the IMEI to privileged apps only (SecurityException)
                id = null;
            }
        }
        if (isBlank(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (isBlank(id)) {
            id = getAppPref(context, GENERATED_DEVICE_ID);
            if (id.length() == 0) {
                id = UUID.randomUUID().toString();
                saveAppPref(context, GENERATED_DEVICE_ID, id);
            }
        }
        return id;
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** the app's own password, sent as the appPassword field of every request */
    public static String getExtraParam() {
        return APP_API_PASSWORD;
    }

    /** an X509TrustManager that trusts exactly the X.509 certificate read from certificate (the stream is closed) */
    public static X509TrustManager createTrustManager(InputStream certificate) throws GeneralSecurityException, IOException {
        Certificate cert;
        try {
            cert = CertificateFactory.getInstance("X.509").generateCertificate(certificate);
        } finally {
            certificate.close();
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        keyStore.setCertificateEntry("server", cert);
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }

    // ------------------------------------------------------------------ security checks

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/su/bin/su",
            "/system/xbin/daemonsu",
    };

    private static final String[] ROOT_PACKAGES = {
            "com.topjohnwu.magisk",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.noshufou.android.su",
            "com.thirdparty.superuser",
            "com.yellowes.su",
    };

    /** true on a rooted device: a su binary, a root manager app, or a build signed with test keys */
    public static boolean isDeviceRooted(Context context) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            for (String name : ROOT_PACKAGES) {
                try {
                    packageManager.getPackageInfo(name, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException ignored) {
                    // not installed
                }
            }
        }
        return false;
    }

    /**
     * true on an emulator (Android SDK emulator, Genymotion, ...), judged by the Build values.
     * Robolectric's Build values ("robolectric" everywhere) are not an emulator's.
     */
    public static boolean isEmulator() {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String manufacturer = lower(Build.MANUFACTURER);
        String brand = lower(Build.BRAND);
        String device = lower(Build.DEVICE);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        return fingerprint.startsWith("generic")
                || fingerprint.contains("/sdk_gphone")
                || fingerprint.contains("vbox86p")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || model.startsWith("sdk_gphone")
                || manufacturer.contains("genymotion")
                || (brand.startsWith("generic") && device.startsWith("generic"))
                || product.equals("sdk")
                || product.equals("google_sdk")
                || product.startsWith("sdk_")
                || product.contains("sdk_gphone")
                || product.contains("vbox86p")
                || product.contains("emulator")
                || product.contains("simulator")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox86");
    }

    private static String lower(String value) {
        return value == null ? "" : value.toLowerCase(Locale.US);
    }

    /** true when another process of this app (same process name, other pid) already runs */
    public static boolean isAppProcessRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (packageName.equals(process.processName) && process.pid != myPid) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ fingerprint messages

    /** the FingerprintManager FINGERPRINT_ERROR_* code of an error status (-1: none, the generic text) */
    public static int errorCodeFromFingerprintError(FingerprintStatus status) {
        return status == null ? -1 : status.getErrorCode();
    }

    /** the FingerprintManager FINGERPRINT_ACQUIRED_* code of a help status (-1: none, the generic text) */
    public static int acquiredCodeFromFingerprintHelp(FingerprintStatus status) {
        return status == null ? -1 : status.getHelpCode();
    }

    /** the text of a fingerprint error code */
    public static String getErrorString(Context context, int code) {
        return itemOrLast(context.getResources().getStringArray(R.array.fingerprint_error_messages), code);
    }

    /** the text of a fingerprint acquired (help) code */
    public static String getAcquiredString(Context context, int code) {
        return itemOrLast(context.getResources().getStringArray(R.array.fingerprint_acquired_messages), code);
    }

    private static String itemOrLast(String[] items, int index) {
        if (items.length == 0) {
            return "";
        }
        return index >= 0 && index < items.length ? items[index] : items[items.length - 1];
    }
}
