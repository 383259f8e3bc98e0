package app.util.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;

/**
 * Makes SecureRandom.getInstance("SHA1PRNG", "Crypto") available, as MiscUtils.deriveKey needs for
 * its legacy keys. Stand-in for the "Crypto" provider that old Android versions had built in: if a
 * provider of that name is already installed it is used as is; otherwise this one is added. Its
 * SHA1PRNG is an own SHA-1 generator, deterministic once seeded (same seed bytes, same output).
 */
public class CryptoSetup {
    private static final String PROVIDER_NAME = "Crypto";

    public static synchronized void ensureProvider() {
        if (Security.getProvider(PROVIDER_NAME) == null) {
            Security.addProvider(new CryptoProvider());
        }
    }

    private static final class CryptoProvider extends Provider {
        @SuppressWarnings("deprecation")
        CryptoProvider() {
            super(PROVIDER_NAME, 1.0, "SHA1PRNG for legacy key derivation");
            putService(new Service(this, "SecureRandom", "SHA1PRNG", Sha1Prng.class.getName(), null, null) {
                @Override
                public Object newInstance(Object constructorParameter) {
                    return new Sha1Prng();
                }
            });
        }
    }

    /**
     * state = SHA-1(state || seed) on every setSeed; output block n = SHA-1(state || n), n counting
     * from 0 over the generator's life (8 bytes big-endian). Unseeded, it seeds itself from the
     * platform's default SecureRandom on first use.
     */
    public static final class Sha1Prng extends SecureRandomSpi {
        private byte[] state = new byte[0];
        private boolean seeded;
        private long counter;
        private final byte[] block = new byte[20];
        private int blockPos = 20;

        @Override
        protected synchronized void engineSetSeed(byte[] seed) {
            MessageDigest md = sha1();
            md.update(state);
            md.update(seed);
            state = md.digest();
            seeded = true;
            blockPos = 20;
        }

        @Override
        protected synchronized void engineNextBytes(byte[] bytes) {
            if (!seeded) {
                engineSetSeed(engineGenerateSeed(20));
            }
            for (int i = 0; i < bytes.length; i++) {
                if (blockPos == 20) {
                    MessageDigest md = sha1();
                    md.update(state);
                    for (int s = 56; s >= 0; s -= 8) {
                        md.update((byte) (counter >>> s));
                    }
                    System.arraycopy(md.digest(), 0, block, 0, 20);
                    counter++;
                    blockPos = 0;
                }
                bytes[i] = block[blockPos++];
            }
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return new SecureRandom().generateSeed(numBytes);
        }

        private static MessageDigest sha1() {
            try {
                return MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
