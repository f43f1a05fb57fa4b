package app.biometric;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts and decrypts a short text with an AES key of the AndroidKeyStore that can only
 * be used after the user touched the fingerprint sensor (FingerprintManager with a CryptoObject).
 *
 * The text handed back by {@link #encrypt} is Base64(IV) + ":" + Base64(ciphertext);
 * {@link #decrypt} takes that text.
 */
@SuppressWarnings("deprecation") // FingerprintManager: the API of the devices this app was made for
public final class DialogHelper {

    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String SEPARATOR = ":";
    private static final int TAG_BITS = 128;
    private static final int KEY_BITS = 256;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private Session session;

    private DialogHelper(Context context) {
        FingerprintManager manager = null;
        try {
            manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (RuntimeException ignored) {
            // no fingerprint service on this device
        }
        this.fingerprintManager = manager;
    }

    /** Builds a {@link DialogHelper} for a context (an activity or a fragment's context). */
    public static final class ActivityHelper {

        private final Context context;

        public ActivityHelper(Context context) {
            this.context = context;
        }

        public DialogHelper build() {
            return new DialogHelper(context);
        }
    }

    /** What an encrypt or decrypt run ends with. */
    public interface AuthListener {

        void onSuccess(String value);

        void onError(FingerprintStatus status);
    }

    /**
     * (Re)creates the key keyName, then waits for a fingerprint and encrypts value with it.
     */
    public void encrypt(String keyName, final String value, AuthListener listener) {
        cancel();
        final Cipher cipher;
        try {
            SecretKey key = createKey(keyName);
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            listener.onError(FingerprintStatus.UNKNOWN);
            return;
        }
        authenticate(cipher, listener, new Operation() {
            @Override
            public String run(Cipher authorized) throws Exception {
                byte[] encrypted = authorized.doFinal(value.getBytes(UTF_8));
                byte[] iv = authorized.getIV();
                return Base64.encodeToString(iv, Base64.NO_WRAP)
                        + SEPARATOR
                        + Base64.encodeToString(encrypted, Base64.NO_WRAP);
            }
        });
    }

    /**
     * Waits for a fingerprint and decrypts stored (made by {@link #encrypt}) with the key keyName.
     */
    public void decrypt(String keyName, String stored, AuthListener listener) {
        cancel();
        final Cipher cipher;
        final byte[] encrypted;
        try {
            int separator = stored.indexOf(SEPARATOR);
            if (separator <= 0) {
                throw new IllegalArgumentException("not an encrypted value");
            }
            byte[] iv = Base64.decode(stored.substring(0, separator), Base64.NO_WRAP);
            encrypted = Base64.decode(stored.substring(separator + 1), Base64.NO_WRAP);
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            keyStore.load(null);
            Key key = keyStore.getKey(keyName, null);
            if (key == null) {
                throw new IllegalStateException("no key " + keyName);
            }
            cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        } catch (Exception e) {
            listener.onError(FingerprintStatus.UNKNOWN);
            return;
        }
        authenticate(cipher, listener, new Operation() {
            @Override
            public String run(Cipher authorized) throws Exception {
                return new String(authorized.doFinal(encrypted), UTF_8);
            }
        });
    }

    /** Stops listening for a fingerprint; the running encrypt/decrypt reports nothing more. */
    public void cancel() {
        if (session != null) {
            session.active = false;
            session = null;
        }
        if (cancellationSignal != null) {
            if (!cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
            }
            cancellationSignal = null;
        }
    }

    private static SecretKey createKey(String keyName) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        keyStore.load(null);
        if (keyStore.containsAlias(keyName)) {
            keyStore.deleteEntry(keyName);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        generator.init(new KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(KEY_BITS)
                .setUserAuthenticationRequired(true)
                .build());
        return generator.generateKey();
    }

    private void authenticate(Cipher cipher, AuthListener listener, Operation operation) {
        if (fingerprintManager == null) {
            listener.onError(FingerprintStatus.HW_UNAVAILABLE);
            return;
        }
        Session current = new Session(cipher, listener, operation);
        CancellationSignal signal = new CancellationSignal();
        this.session = current;
        this.cancellationSignal = signal;
        try {
            fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), signal, 0, current, null);
        } catch (RuntimeException e) {
            // e.g. SecurityException without the USE_FINGERPRINT permission
            current.active = false;
            listener.onError(FingerprintStatus.UNKNOWN);
        }
    }

    /** The work done with the cipher once the fingerprint unlocked it. */
    private interface Operation {
        String run(Cipher authorized) throws Exception;
    }

    /** The callback of one authenticate call. */
    private static final class Session extends FingerprintManager.AuthenticationCallback {

        private final Cipher cipher;
        private final AuthListener listener;
        private final Operation operation;
        private boolean active = true;

        Session(Cipher cipher, AuthListener listener, Operation operation) {
            this.cipher = cipher;
            this.listener = listener;
            this.operation = operation;
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            if (!active) {
                return;
            }
            active = false;
            Cipher authorized = null;
            if (result != null && result.getCryptoObject() != null) {
                authorized = result.getCryptoObject().getCipher();
            }
            if (authorized == null) {
                authorized = cipher;
            }
            String value;
            try {
                value = operation.run(authorized);
            } catch (Exception e) {
                listener.onError(FingerprintStatus.UNKNOWN);
                return;
            }
            listener.onSuccess(value);
        }

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            if (!active) {
                return;
            }
            // the sensor stopped listening: nothing more comes from this run
            active = false;
            listener.onError(FingerprintStatus.fromErrorCode(errorCode));
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            if (active) {
                listener.onError(FingerprintStatus.fromHelpCode(helpCode));
            }
        }

        @Override
        public void onAuthenticationFailed() {
            if (active) {
                listener.onError(FingerprintStatus.NOT_RECOGNIZED);
            }
        }
    }
}
