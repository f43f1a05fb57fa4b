/*
 * PLAIN STAND-IN for the device's keystore ("AndroidKeyStore"), which Robolectric lacks
 * ("KeyStoreException: AndroidKeyStore not found"). Not part of the app: a test or the start
 * runner calls install() as the device would have it.
 * KeyStore "AndroidKeyStore": secret keys held in memory. KeyGenerator "AES": init with the app's
 * android.security.keystore.KeyGenParameterSpec (read by reflection, whatever class loader loaded
 * it) makes an AES key with the JDK and stores it under the spec's alias. Nothing here enforces
 * the spec's user authentication (the fingerprint): the device would.
 */
package device;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {
    private static final Map<String, Key> KEYS = Collections.synchronizedMap(new HashMap<String, Key>());

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Plain stand-in for the device's AndroidKeyStore");
        put("KeyStore.AndroidKeyStore", KeyStoreImpl.class.getName());
        put("KeyGenerator.AES", AesKeyGenerator.class.getName());
    }

    /** Adds the provider, replacing one that an earlier Robolectric sandbox added. */
    public static synchronized void install() {
        Provider present = Security.getProvider("AndroidKeyStore");
        if (present == null || present.getClass() != AndroidKeyStoreProvider.class) {
            Security.removeProvider("AndroidKeyStore");
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }

    public static final class KeyStoreImpl extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class AesKeyGenerator extends KeyGeneratorSpi {
        private String alias;
        private int size = 256;

        @Override
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
                int specSize = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
                size = specSize > 0 ? specSize : 256;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("not a KeyGenParameterSpec: " + spec, e);
            }
        }

        @Override protected void engineInit(SecureRandom random) { }
        @Override protected void engineInit(int keySize, SecureRandom random) { size = keySize; }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(size);
                SecretKey key = generator.generateKey();
                KEYS.put(alias, key);
                return key;
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
