/*
 * PLAIN STAND-IN for the device's keystore ("AndroidKeyStore"), which Robolectric lacks
 * ("KeyStoreException: AndroidKeyStore not found"). Not part of the app: a test (or the start
 * runner) calls AndroidKeyStoreProvider.install() as the device would have it.
 *
 * A java.security.Provider named "AndroidKeyStore" with
 *   KeyStore "AndroidKeyStore"  in-memory secret-key entries of this JVM: load(null), containsAlias,
 *                               getKey(alias, null), deleteEntry, aliases, size, getEntry/setEntry;
 *   KeyGenerator "AES"          init(android.security.keystore.KeyGenParameterSpec) takes the
 *                               spec's keystore alias and key size (-1: 256); generateKey() makes an
 *                               AES key with the JDK's own KeyGenerator and stores it under the alias.
 * The keys are plain javax.crypto keys (getEncoded() works, unlike on a device) and are used with
 * Cipher "AES/GCM/NoPadding" of the default provider. Nothing here enforces the spec's purposes,
 * block modes or user authentication (fingerprint): the device would; this stand-in does not.
 * The spec is read by reflection (getKeystoreAlias(), getKeySize()), so it works whatever class
 * loader (e.g. a Robolectric sandbox) loaded android.security.keystore.KeyGenParameterSpec.
 */
package device;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {

    public static final String NAME = "AndroidKeyStore";
    private static final long serialVersionUID = 1L;

    /** The keystore's entries: alias → key, with the time each was stored. Shared by all instances. */
    private static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();

    private static final class Entry {
        final Key key;
        final Date created = new Date();

        Entry(Key key) {
            this.key = key;
        }
    }

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Plain stand-in for the device's AndroidKeyStore (in memory)");
        put("KeyStore." + NAME, KeyStoreImpl.class.getName());
        put("KeyGenerator.AES", AesKeyGenerator.class.getName());
    }

    /** Adds the provider once (Security.addProvider). If a provider of that name from another class
     *  loader (an earlier Robolectric sandbox) is there, it is replaced. Returns the installed one. */
    public static synchronized Provider install() {
        Provider present = Security.getProvider(NAME);
        if (present != null && present.getClass() == AndroidKeyStoreProvider.class) {
            return present;
        }
        if (present != null) {
            Security.removeProvider(NAME);
        }
        Provider provider = new AndroidKeyStoreProvider();
        Security.addProvider(provider);
        return provider;
    }

    /** Removes the provider (its keys stay until clearKeys()). */
    public static synchronized void uninstall() {
        Security.removeProvider(NAME);
    }

    /** Drops every key of the stand-in keystore. */
    public static void clearKeys() {
        synchronized (ENTRIES) {
            ENTRIES.clear();
        }
    }

    static void store(String alias, Key key) {
        synchronized (ENTRIES) {
            ENTRIES.remove(alias);
            ENTRIES.put(alias, new Entry(key));
        }
    }

    static Entry entry(String alias) {
        synchronized (ENTRIES) {
            return alias == null ? null : ENTRIES.get(alias);
        }
    }

    // ---- KeyStore "AndroidKeyStore" ------------------------------------------------------------

    public static final class KeyStoreImpl extends KeyStoreSpi {

        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry e = entry(alias);
            return e == null ? null : e.key;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry e = entry(alias);
            return e == null ? null : new Date(e.created.getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            if (alias == null || key == null) {
                throw new KeyStoreException("alias and key are required");
            }
            store(alias, key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("importing encoded keys is not supported by this stand-in");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("certificate entries are not supported by this stand-in");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (ENTRIES) {
                ENTRIES.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (ENTRIES) {
                return Collections.enumeration(new java.util.ArrayList<>(ENTRIES.keySet()));
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entry(alias) != null;
        }

        @Override
        public int engineSize() {
            synchronized (ENTRIES) {
                return ENTRIES.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return entry(alias) != null;
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            // in memory only
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // load(null): nothing to read, the entries live in memory
        }

        @Override
        public void engineLoad(KeyStore.LoadStoreParameter param) {
            // load(null) / any parameter: nothing to read
        }

        /** Any protection parameter (the device's KeyProtection, or none) is accepted. */
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            Entry e = entry(alias);
            if (e == null) {
                return null;
            }
            if (e.key instanceof SecretKey) {
                return new KeyStore.SecretKeyEntry((SecretKey) e.key);
            }
            return null;
        }

        @Override
        public void engineSetEntry(String alias, KeyStore.Entry entry, KeyStore.ProtectionParameter protParam)
                throws KeyStoreException {
            if (entry instanceof KeyStore.SecretKeyEntry) {
                engineSetKeyEntry(alias, ((KeyStore.SecretKeyEntry) entry).getSecretKey(), null, null);
            } else {
                throw new KeyStoreException("only secret-key entries are supported by this stand-in");
            }
        }

        @Override
        public boolean engineEntryInstanceOf(String alias, Class<? extends KeyStore.Entry> entryClass) {
            Entry e = entry(alias);
            return e != null && entryClass == KeyStore.SecretKeyEntry.class && e.key instanceof SecretKey;
        }
    }

    // ---- KeyGenerator "AES" --------------------------------------------------------------------

    public static final class AesKeyGenerator extends KeyGeneratorSpi {
        private String alias;
        private int keySize = 256;
        private SecureRandom random;

        @Override
        protected void engineInit(SecureRandom random) {
            this.alias = null;
            this.keySize = 256;
            this.random = random;
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            checkSize(keySize);
            this.alias = null;
            this.keySize = keySize;
            this.random = random;
        }

        /** Takes android.security.keystore.KeyGenParameterSpec (alias, key size; -1 → 256).
         *  A null spec makes a key that is not stored. */
        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            this.random = random;
            if (params == null) {
                this.alias = null;
                this.keySize = 256;
                return;
            }
            String alias;
            int size;
            try {
                Method getAlias = params.getClass().getMethod("getKeystoreAlias");
                Method getSize = params.getClass().getMethod("getKeySize");
                alias = (String) getAlias.invoke(params);
                size = (Integer) getSize.invoke(params);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new InvalidAlgorithmParameterException(
                        "expected android.security.keystore.KeyGenParameterSpec, got " + params.getClass().getName(), e);
            }
            if (alias == null || alias.isEmpty()) {
                throw new InvalidAlgorithmParameterException("the spec has no keystore alias");
            }
            if (size == -1) {
                size = 256;
            }
            try {
                checkSize(size);
            } catch (IllegalArgumentException e) {
                throw new InvalidAlgorithmParameterException(e.getMessage());
            }
            this.alias = alias;
            this.keySize = size;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            SecretKey key;
            try {
                KeyGenerator jdk = jdkAesGenerator();
                if (random != null) {
                    jdk.init(keySize, random);
                } else {
                    jdk.init(keySize);
                }
                key = jdk.generateKey();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("no AES key generator in the JDK", e);
            }
            if (alias != null) {
                store(alias, key);
            }
            return key;
        }

        /** AES from a provider other than this one (SunJCE when present). */
        private static KeyGenerator jdkAesGenerator() throws NoSuchAlgorithmException {
            try {
                return KeyGenerator.getInstance("AES", "SunJCE");
            } catch (java.security.NoSuchProviderException notThere) {
                for (Provider p : Security.getProviders("KeyGenerator.AES")) {
                    if (!NAME.equals(p.getName())) {
                        return KeyGenerator.getInstance("AES", p);
                    }
                }
                throw new NoSuchAlgorithmException("AES");
            }
        }

        private static void checkSize(int size) {
            if (size != 128 && size != 192 && size != 256) {
                throw new java.security.InvalidParameterException("AES key size must be 128, 192 or 256, not " + size);
            }
        }
    }
}
