/*
 * Keeps prescription encryption keys in memory, each tied to a list of owners whose identity
 * strings both derive the secret and decide who may fetch the key. create puts the database's own
 * owner first, turns each owner into strings such as patient:<id> through a new
 * DefaultKeyProcessor, joins them into one byte string and hands that to the secret function. get
 * searches the stored keys for one with the matching ID whose owners share a string with the
 * requester's strings. For the requester, ProvidedOwnerProcessor widens an executor ID to
 * executor:all and adds a prescriber's type. The owner field must be set before create or get,
 * since both process it.
 */
package be.jalnevia.api.crypto;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.executor.Executor;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.Prescriber;
import be.jalnevia.api.prescriber.PrescriberType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.function.Predicates;
import java8.util.function.Supplier;
import java8.util.stream.Collectors;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

import javax.crypto.SecretKey;

public class InmemKeyDB implements Message.Cipher.Key.DB<Prescription.OnContent> {
    /**
     * Numbers keys per instance: the first key created gets the ID key-1, the next key-2.
     */
    private final AtomicInteger sequence = new AtomicInteger();
    private final List<Key> keys = new ArrayList<>();
    /**
     * Turns the joined owner bytes into the secret, so keys created for the same owners in the
     * same order share one secret.
     */
    private final Function<byte[], SecretKey> secret;
    public Message.Cipher.Key.Owner<Prescription.OnContent> owner;

    public InmemKeyDB(Function<byte[], SecretKey> secret) {
        this.secret = secret;
    }

    @Override
    @SafeVarargs
    public final Key create(Prescription.Type prescription, Message.Cipher.Key.Owner<Prescription.OnContent>... owners) {
        // Concatenates a one-element stream holding the database owner with the given owners; the
        // identity function in flatMap only merges the two streams.
        final List<Message.Cipher.Key.Owner<Prescription.OnContent>> totalOwners = StreamSupport.stream(Arrays.asList(
                StreamSupport.stream(Collections.singleton(owner)),
                StreamSupport.stream(Arrays.asList(owners)))).flatMap(new Function<Stream<Message.Cipher.Key.Owner<Prescription.OnContent>>, Stream<Message.Cipher.Key.Owner<Prescription.OnContent>>>() {
            @Override
            public Stream<Message.Cipher.Key.Owner<Prescription.OnContent>> apply(Stream<Message.Cipher.Key.Owner<Prescription.OnContent>> it) {
                return it;
            }
        }).collect(Collectors.<Message.Cipher.Key.Owner<Prescription.OnContent>>toList());
        // Example: owners that normalise to patient:p1 and executor:all give the secret input
        // patient:p1executor:all in UTF-8. Owner.Simple values add nothing, because their process
        // method is empty.
        Key key = Key.key(Message.Cipher.Key.ID.keyID("key-" + sequence.incrementAndGet()), secret.apply(StreamSupport.stream(totalOwners).flatMap(normalize()).collect(Collectors.joining()).getBytes(StandardCharsets.UTF_8)), totalOwners.toArray(new Message.Cipher.Key.Owner[0]));
        keys.add(key);
        return key;
    }

    private static Stream<String> normalize(Message.Cipher.Key.Owner<Prescription.OnContent> owner) {
        return normalize(owner, new DefaultKeyProcessor());
    }

    private static Function<Message.Cipher.Key.Owner<Prescription.OnContent>, Stream<String>> normalize() {
        return new Function<Message.Cipher.Key.Owner<Prescription.OnContent>, Stream<String>>() {
            @Override
            public Stream<String> apply(Message.Cipher.Key.Owner<Prescription.OnContent> owner) {
                return normalize(owner);
            }
        };
    }

    private static Stream<String> normalize(Message.Cipher.Key.Owner<Prescription.OnContent> owner, DefaultKeyProcessor processor) {
        owner.process(processor);
        return processor.owners();
    }

    @Override
    public Key get(Message.Cipher.Key.ID id) {
        return get(id, owner);
    }

    public Key get(Message.Cipher.Key.ID id, Message.Cipher.Key.Owner<Prescription.OnContent> owner) {
        // The owner overlap and the ID must both hold. The first such key in creation order wins,
        // and no match throws NotFound.
        return StreamSupport.stream(keys).filter(Predicates.<Key>and(Key.byOwner(owner), Message.Cipher.Key.ByID.byID(id))).findFirst().orElseThrow(new Supplier<Message.Cipher.Key.NotFound>() {
            @Override
            public Message.Cipher.Key.NotFound get() {
                return new Message.Cipher.Key.NotFound();
            }
        });
    }

    static class Key extends Message.Cipher.Key.Simple {
        private final List<Message.Cipher.Key.Owner<Prescription.OnContent>> owners;

        @SafeVarargs
        public Key(Message.Cipher.Key.ID id, SecretKey spec, Message.Cipher.Key.Owner<Prescription.OnContent>... owner) {
            super(id, spec);
            this.owners = Arrays.asList(owner);
        }

        @SafeVarargs
        static Key key(Message.Cipher.Key.ID id, SecretKey spec, Message.Cipher.Key.Owner<Prescription.OnContent>... owner) {
            return new Key(id, spec, owner);
        }

        static ByOwner byOwner(Message.Cipher.Key.Owner<Prescription.OnContent> owner) {
            return new ByOwner(owner);
        }

        private static class ByOwner implements Predicate<Key> {
            private final Message.Cipher.Key.Owner<Prescription.OnContent> owner;

            public ByOwner(Message.Cipher.Key.Owner<Prescription.OnContent> owner) {
                this.owner = owner;
            }

            @Override
            public boolean test(Key key) {
                return key.contains(owner);
            }
        }

        private boolean contains(final Message.Cipher.Key.Owner<Prescription.OnContent> owner) {
            // Stored owners are flattened with the plain processor and the requester with the
            // widening one. So a key created for executor:all admits any executor, and a key
            // listing a prescriber type admits any prescriber of that type.
            final List<String> actuals = StreamSupport.stream(owners).flatMap(normalize()).collect(Collectors.<String>toList());
            final List<String> expected = normalize(owner, new ProvidedOwnerProcessor()).collect(Collectors.<String>toList());
            // One shared string is enough: a requester giving patient:p1 matches a key owned by
            // patient:p1 and prescriber:d7.
            return StreamSupport.stream(expected).anyMatch(new Predicate<String>() {
                @Override
                public boolean test(String t) {
                    return actuals.contains(t);
                }
            });
        }
    }

    private static class ProvidedOwnerProcessor extends DefaultKeyProcessor {
        /**
         * Replaces the specific executor with the all-executors marker, so the requester's own
         * executor ID is never compared.
         */
        @Override
        public void process(Executor.ID executor) {
            super.process(Executor.All.all());
        }

        @Override
        public void process(Prescriber prescriber) {
            super.process(prescriber);
            super.process(prescriber.type());
        }
    }

    private static class DefaultKeyProcessor implements Prescription.OnContent {
        /**
         * The list grows across calls, so each owner is normalised with a new processor to keep
         * the strings of different owners apart.
         */
        private final List<String> owners = new ArrayList<>();

        @Override
        public void process(Patient.ID patient) {
            owners.add("patient:" + patient.toString());
        }

        @Override
        public void process(Executor.ID executor) {
            owners.add("executor:" + executor.toString());
        }

        @Override
        public void process(Executor.All all) {
            owners.add("executor:all");
        }

        @Override
        public void process(PrescriberType type) {
            // Type names are added bare, with no prefix, unlike every other entry.
            owners.add(type.name());
        }

        @Override
        public void process(Prescriber prescriber) {
            owners.add("prescriber:" + prescriber.id().toString());
        }

        public Stream<String> owners() {
            return StreamSupport.stream(owners);
        }
    }
}
