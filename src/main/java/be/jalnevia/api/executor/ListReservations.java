/*
 * Executor-side query for a page of reservations. The Request carries the page and an ordered
 * array of sort orders, and list returns a PartialResult of Response entries. Each Response joins
 * reservation data (status, timestamps, contact details) with the encrypted listing entry of the
 * reserved prescription. Simple holds these values in public fields, Simple.response adapts a
 * Reservation through ReservationWrapper, and Wrapper forwards every call to another Response.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.Registered;
import be.jalnevia.api.reservation.ContactPreference;
import be.jalnevia.api.reservation.Reservation;
import be.jalnevia.api.series.Page;
import be.jalnevia.api.series.PartialResult;
import be.jalnevia.api.series.SortedBy;

import java.util.Arrays;
import java.util.Collections;

import java8.util.function.Function;
import java8.util.stream.Collectors;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.threeten.bp.LocalDateTime;

public interface ListReservations<R extends ListReservations.Request> {

    PartialResult<ListReservations.Response> list(R request);

    class Request {

        @Valid
        @NotNull(message = "required")
        public Page page = Page.first();

        /**
         * Null until sortedBy is first called. Each call replaces this array with a new, longer
         * one rather than changing it in place.
         */
        public SortedBy<Reservation.Attribute>[] sortedBy;

        public static Request request() {
            return new Request();
        }

        // Puts the given sort order in front of the ones already set.
        public Request sortedBy(SortedBy<Reservation.Attribute> sortedBy) {
            // Builds two streams, a singleton of the new order and the current array (an empty
            // stream while the array is null), concatenates them and collects them into a fresh
            // array. So sortedBy(a) then sortedBy(b) leaves [b, a]. The result is collected
            // through a raw SortedBy[0] because Java cannot create a generic array.
            this.sortedBy = StreamSupport.stream(Arrays.asList(
                    StreamSupport.stream(Collections.singleton(sortedBy)),
                    this.sortedBy == null
                            ? StreamSupport.stream(Collections.<SortedBy<Reservation.Attribute>>emptyList())
                            : StreamSupport.stream(Arrays.asList(this.sortedBy))))
                    .flatMap(new Function<Stream<SortedBy<Reservation.Attribute>>, Stream<SortedBy<Reservation.Attribute>>>() {
                        // Identity mapping: flatMap only concatenates the two streams, keeping the
                        // new order first.
                        @Override
                        public Stream<SortedBy<Reservation.Attribute>> apply(Stream<SortedBy<Reservation.Attribute>> s) {
                            return s;
                        }
                    }).collect(Collectors.<SortedBy<Reservation.Attribute>>toList()).toArray(new SortedBy[0]);
            return this;
        }

    }

    interface Response extends Registered {

        ExecutorViewer visibleTo();

        Reservation.Status status();

        LocalDateTime createdOn();

        LocalDateTime updatedOn();

        String email();

        String phoneNumber();

        ContactPreference contactPreference();

        ListPrescriptions.Response.Encrypted prescription();

        /**
         * Field-backed entry. Note that status() reads the field reservationStatus, so that is the
         * field to set.
         */
        class Simple implements ListReservations.Response {

            public Prescription.RID rid;
            public ExecutorViewer visibleTo;
            public ListPrescriptions.Response.Encrypted prescription;
            public Reservation.Status reservationStatus;
            public LocalDateTime createdOn;
            public LocalDateTime updatedOn;
            public String email;
            public String phoneNumber;
            public ContactPreference contactPreference;

            /**
             * Returns a ReservationWrapper, not a Simple, so values are read from the reservation
             * on each call rather than copied.
             */
            public static ListReservations.Response response(Reservation target) {
                return new ReservationWrapper(target);
            }

            @Override
            public Prescription.RID rid() {
                return rid;
            }

            @Override
            public ExecutorViewer visibleTo() {
                return visibleTo;
            }

            @Override
            public Reservation.Status status() {
                return reservationStatus;
            }

            @Override
            public LocalDateTime createdOn() {
                return createdOn;
            }

            @Override
            public LocalDateTime updatedOn() {
                return updatedOn;
            }

            @Override
            public String email() {
                return email;
            }

            @Override
            public String phoneNumber() {
                return phoneNumber;
            }

            @Override
            public ContactPreference contactPreference() {
                return contactPreference;
            }

            @Override
            public ListPrescriptions.Response.Encrypted prescription() {
                return prescription;
            }

        }

        /**
         * Forwards each accessor to target. The constructor is protected, so outside code gets one
         * through response(target), and subclasses can override single accessors.
         */
        class Wrapper implements ListReservations.Response {

            private final ListReservations.Response target;

            public static ListReservations.Response response(ListReservations.Response target) {
                return new Wrapper(target);
            }

            protected Wrapper(ListReservations.Response target) {
                this.target = target;
            }

            @Override
            public Prescription.RID rid() {
                return target.rid();
            }

            @Override
            public ExecutorViewer visibleTo() {
                return target.visibleTo();
            }

            @Override
            public Reservation.Status status() {
                return target.status();
            }

            @Override
            public LocalDateTime createdOn() {
                return target.createdOn();
            }

            @Override
            public LocalDateTime updatedOn() {
                return target.updatedOn();
            }

            @Override
            public String email() {
                return target.email();
            }

            @Override
            public String phoneNumber() {
                return target.phoneNumber();
            }

            @Override
            public ContactPreference contactPreference() {
                return target.contactPreference();
            }

            @Override
            public ListPrescriptions.Response.Encrypted prescription() {
                return target.prescription();
            }

        }
    }

}
