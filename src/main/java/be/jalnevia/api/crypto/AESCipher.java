package be.jalnevia.api.crypto;

import java8.util.function.Function;

import javax.crypto.SecretKey;

/**
 * Enciphers messages with the secret of their key, through Cipher.AES.
 */
public class AESCipher implements Message.Cipher {
    private final Cipher.AES aes = new Cipher.AES();

    @Override
    public byte[] encrypt(byte[] message, Key key) {
        return aes.encrypt(message, key.secret());
    }

    @Override
    public byte[] decrypt(byte[] message, Key key) {
        return aes.decrypt(message, key.secret());
    }

    /**
     * Derives a secret from bytes, for InmemKeyDB.
     */
    public Function<byte[], SecretKey> toSpec() {
        return new Function<byte[], SecretKey>() {
            @Override
            public SecretKey apply(byte[] bytes) {
                return aes.spec(bytes);
            }
        };
    }
}
