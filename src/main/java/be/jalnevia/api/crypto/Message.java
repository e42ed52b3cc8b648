/*
 * Wraps byte payloads as plain or encrypted messages that convert into each other through a shared
 * Message.Cipher keyed by Message.Cipher.Key. It also defines that key model: IDs, secrets,
 * owners, a key database contract and lookup by ID. Factory hands out plain, encrypted and
 * timestamped messages that share one cipher and one extractor. PlainText.encipher and
 * Encrypted.decrypt each return a new message around the transformed bytes and pass the cipher
 * along, so the result can be converted back. Timestamped messages first ask the extractor for the
 * encrypted part and decrypt the raw bytes when extraction fails.
 */
package be.jalnevia.api.crypto;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.text.ExtendableString;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import java8.util.function.Function;
import java8.util.function.Predicate;

import javax.crypto.SecretKey;

public class Message {
    protected final Cipher cipher;
    /**
     * The array is stored and returned as given, not copied, so a caller's later changes to it
     * show through the message.
     */
    protected final byte[] bytes;

    public Message(Cipher cipher, byte[] bytes) {
        this.cipher = cipher;
        this.bytes = bytes;
    }

    public byte[] bytes() {
        return bytes;
    }


    public interface Cipher extends be.jalnevia.api.crypto.Cipher<Cipher.Key> {

        interface Key {
            ID id();

            SecretKey secret();


            public class ID extends ExtendableString {
                /**
                 * Private, so IDs are made only through keyID, which goes through
                 * ExtendableString.construct.
                 */
                private ID(String value) {
                    super(value);
                }

                public static ID keyID(String value) {
                    return construct(value, new Function<String, ID>() {
                        @Override
                        public ID apply(String s) {
                            return new ID(s);
                        }
                    });
                }
            }


            class Simple implements Key {
                private final ID id;
                private final SecretKey spec;

                public static Key key(ID id, SecretKey spec) {
                    return new Simple(id, spec);
                }

                public Simple(ID id, SecretKey spec) {
                    this.id = id;
                    this.spec = spec;
                }

                @Override
                public ID id() {
                    return id;
                }

                @Override
                public SecretKey secret() {
                    return spec;
                }
            }

            interface Owner<V> {
                void process(V o);


                /**
                 * An owner identified by a string whose process does nothing, so it adds no
                 * strings when a key processor visits it.
                 */
                class Simple<V> extends ExtendableString implements Owner<V> {
                    static <V> Owner<V> owner(String value) {
                        return new Simple<>(value);
                    }

                    static <V> Owner<V> owner(ExtendableString value) {
                        return owner(value.toString());
                    }

                    static <V> Owner<V> owner(byte[] value) {
                        return owner(new String(value, StandardCharsets.UTF_8));
                    }

                    private Simple(String value) {
                        super(value);
                    }

                    @Override
                    public void process(V o) {
                    }
                }
            }

            interface DB<V> {
                /**
                 * Creates a key for a prescription type and the given owners; get finds a key
                 * again by its ID.
                 */
                Key create(Prescription.Type prescription, Key.Owner<V>... owners);

                Key get(Key.ID key);
            }

            class NotFound extends IllegalArgumentException {
            }

            class ByID implements Predicate<Key> {
                private final Key.ID id;

                static ByID byID(Key.ID id) {
                    return new ByID(id);
                }

                public ByID(Key.ID id) {
                    this.id = id;
                }

                @Override
                public boolean test(Key key) {
                    // Calls equals on the stored key's ID, so a key whose id() is null throws
                    // NullPointerException here.
                    return key.id().equals(id);
                }
            }
        }
    }

    public static class Factory {
        private final Cipher cipher;
        private final Encrypted.Timestamped.Extractor unmarshaller;

        public Factory(Cipher cipher, Encrypted.Timestamped.Extractor unmarshaller) {
            this.cipher = cipher;
            this.unmarshaller = unmarshaller;
        }

        public PlainText plain(byte[] bytes) {
            return new PlainText(bytes, cipher);
        }

        public Message.Encrypted encrypted(byte[] bytes) {
            return new Encrypted(bytes, cipher);
        }


        /**
         * Only timestamped messages use the extractor; plain and encrypted messages get the cipher
         * alone.
         */
        public Message.Encrypted.Timestamped timestamped(byte[] bytes) {
            return new Encrypted.Timestamped(bytes, cipher, unmarshaller);
        }
    }

    /**
     * Equality looks only at byte content: a PlainText and an Encrypted with identical bytes are
     * equal, and the cipher plays no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message)) return false;
        Message that = (Message) o;
        return Arrays.equals(bytes, that.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    public static class Encrypted extends Message {
        public Encrypted(byte[] bytes, Message.Cipher cipher) {
            super(cipher, bytes);
        }

        public PlainText decrypt(Cipher.Key key) {
            return decrypt(key, bytes);
        }

        private PlainText decrypt(Cipher.Key key, byte[] bytes) {
            // A null payload yields a PlainText with null bytes, without calling the cipher.
            return new PlainText(bytes == null ? null : cipher.decrypt(bytes, key), cipher);
        }

        public static class Timestamped extends Message.Encrypted {
            private final Timestamped.Extractor unmarshaller;

            public Timestamped(byte[] bytes, Message.Cipher cipher, Timestamped.Extractor unmarshaller) {
                super(bytes, cipher);
                this.unmarshaller = unmarshaller;
            }

            @Override
            public PlainText decrypt(Message.Cipher.Key key) {
                try {
                    // Example: if the extractor returns the encrypted section, only that section
                    // is decrypted; if it throws ExtractionFailed, the whole byte array is
                    // decrypted as it stands. Any other exception from extraction or decryption
                    // propagates.
                    return super.decrypt(key, unmarshaller.encrypted(bytes));
                } catch (Timestamped.ExtractionFailed e) {
                    return super.decrypt(key, bytes);
                }
            }

            public interface Compactor {
                byte[] compact(byte[] bytes);
            }

            public interface Extractor {
                byte[] encrypted(byte[] bytes);
            }

            /**
             * Groups Compactor and Extractor into one type for an implementation that offers both.
             */
            public interface Context extends Compactor, Extractor {
            }

            public static class ExtractionFailed extends IllegalArgumentException {
                public ExtractionFailed() {
                }

                public ExtractionFailed(Throwable cause) {
                    super(cause);
                }
            }
        }
    }

    public static class PlainText extends Message {
        public PlainText(byte[] bytes, Message.Cipher cipher) {
            super(cipher, bytes);
        }

        public Encrypted encipher(Cipher.Key key) {
            // Encrypts with the same cipher and passes it on, so the result carries the cipher
            // that its decrypt needs.
            return new Encrypted(cipher.encrypt(bytes, key), cipher);
        }

        @Override
        public String toString() {
            // Decodes the bytes as UTF-8 text.
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
