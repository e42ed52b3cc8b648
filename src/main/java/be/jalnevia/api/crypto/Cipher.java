/*
 * Encrypts and decrypts byte arrays under a generic key type, with an AES implementation built on
 * the JCA. In AES, encrypt and decrypt both go through process, which creates and initialises a
 * new javax.crypto.Cipher for each call. They turn checked crypto failures into NotCipherable or
 * Undecipherable, so callers handle only unchecked IllegalArgumentExceptions. spec derives an AES
 * key from any byte array by hashing it.
 */
package be.jalnevia.api.crypto;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public interface Cipher<Key> {
    byte[] encrypt(byte[] message, Key key);

    byte[] decrypt(byte[] message, Key key);


    class Undecipherable extends IllegalArgumentException {
        public Undecipherable(Throwable cause) {
            super(cause);
        }
    }

    class NotCipherable extends IllegalArgumentException {
        public NotCipherable(Throwable cause) {
            super(cause);
        }
    }

    class AES implements Cipher<SecretKey> {
        private final MessageDigest hasher;

        public AES() {
            try {
                // A missing SHA-1 provider is treated as fatal at construction and rethrown
                // unchecked.
                hasher = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }
        }


        @Override
        public byte[] encrypt(byte[] decryptedMessage, SecretKey key) {
            try {
                return process(javax.crypto.Cipher.ENCRYPT_MODE, decryptedMessage, key);
            } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
                throw new NotCipherable(e);
            }
        }


        @Override
        public byte[] decrypt(byte[] encryptedMessage, SecretKey key) {
            try {
                return process(javax.crypto.Cipher.DECRYPT_MODE, encryptedMessage, key);
            } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
                throw new Undecipherable(e);
            }
        }


        public byte[] process(int mode, byte[] msg, SecretKey key) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
            // Getting a new Cipher for each call keeps calls independent, because a
            // javax.crypto.Cipher keeps its mode and key after init.
            javax.crypto.Cipher cipher = cipher();
            cipher.init(mode, key);
            return cipher.doFinal(msg);
        }

        private static javax.crypto.Cipher cipher() {
            try {
                return javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                throw new RuntimeException(e);
            }
        }

        public SecretKeySpec spec(byte[] bytes) {
            // SHA-1 gives 20 bytes, and copyOf pads them with 12 zero bytes to 32. Any input
            // therefore yields a 256-bit AES key, and equal inputs yield equal keys.
            return new SecretKeySpec(Arrays.copyOf(hasher.digest(bytes), 32), "AES");
        }
    }
}
