/*
 * Runs Hibernate Validator through the Bean Validation API over the project's requests and a local
 * bean, and compares the set of violated property paths with the expected one. The paths are
 * gathered into a TreeSet, so the results are sorted and duplicate paths merge. The tests cover
 * the ssin check, required fields, numeric and length bounds, the status and feature constraints,
 * and how a ValidationReport that holds a violation throws Rejected.
 */
package be.jalnevia.api.constraints;

import be.jalnevia.api.ExecutorProfile;
import be.jalnevia.api.Prescription;
import be.jalnevia.api.executor.FulfillReservation;
import be.jalnevia.api.executor.ListPrescriptions;
import be.jalnevia.api.prescriber.CreatePrescription;
import be.jalnevia.api.reservation.Reservation;
import be.jalnevia.api.series.Window;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.hibernate.validator.messageinterpolation.ParameterMessageInterpolator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import static be.jalnevia.api.Prescription.RID.prescriptionID;
import static be.jalnevia.api.patient.Patient.ID.patientID;
import static java.util.Collections.emptySet;
import static java.util.Collections.singleton;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The project's constraints under Hibernate Validator; each check names the violated properties.
 */
public class ValidationTest {
    /**
     * ParameterMessageInterpolator fills in message parameters without Expression Language, so no
     * EL implementation is needed; the messages are never asserted, only the paths.
     */
    private final Validator validator = Validation.byDefaultProvider().configure()
            .messageInterpolator(new ParameterMessageInterpolator()).buildValidatorFactory().getValidator();

    /**
     * Carries the constraints that sit on no request of the project.
     */
    static class Bean {
        @Prescription.Status.ShouldBe(status = Prescription.Status.InProcess)
        Prescription.Status shouldBe;
        @Prescription.Status.ShouldNotBe(status = {Prescription.Status.Delivered, Prescription.Status.Revoked})
        Prescription.Status shouldNotBe;
        @Reservation.Status.ShouldBeOneOf(status = {Reservation.Status.REQUESTED, Reservation.Status.ACCEPTED})
        Reservation.Status shouldBeOneOf;
        @ExecutorProfile.ReservationFeature.Equals(expected = ExecutorProfile.ReservationFeature.enabled)
        ExecutorProfile.ReservationFeature equals;

        /**
         * Setting all four fields in one constructor lets a single instance meet or break any mix
         * of the constraints.
         */
        Bean(Prescription.Status shouldBe, Prescription.Status shouldNotBe, Reservation.Status shouldBeOneOf, ExecutorProfile.ReservationFeature equals) {
            this.shouldBe = shouldBe;
            this.shouldNotBe = shouldNotBe;
            this.shouldBeOneOf = shouldBeOneOf;
            this.equals = equals;
        }
    }

    @Test
    public void ssin() {
        // Both values pass; changing the last digit of the first from 8 to 9 is flagged on
        // patient.
        assertEquals(emptySet(), violated(ListPrescriptions.list(patientID("85073003328"))));
        assertEquals(emptySet(), violated(ListPrescriptions.list(patientID("01010100126"))));
        assertEquals(singleton("patient"), violated(ListPrescriptions.list(patientID("85073003329"))));
        // The patient is valid, so the only violation comes from the letter in the mandate
        // holder's value.
        assertEquals(singleton("mandateHolder"), violated(ListPrescriptions.list(patientID("85073003328")).mandateHolder(patientID("8507300332x"))));
    }

    @Test
    public void requiredFields() {
        // An executor list with no patient breaks only the patient constraint.
        assertEquals(singleton("patient"), violated(new ListPrescriptions()));
        // The empty encrypted specification is validated through CreatePrescription, so each path
        // starts with customizations; these five fields are required.
        assertEquals(paths("customizations.encryptedContent", "customizations.encryptionKeyId", "customizations.expirationDate", "customizations.patient", "customizations.type"),
                violated(new CreatePrescription<>(new Prescription.Encrypted.Specification())));
    }

    @Test
    public void bounds() {
        ListPrescriptions executorList = ListPrescriptions.list(patientID("85073003328"));
        // An index of -1 and a size of 0 are each flagged: index may not be negative and size may
        // not be zero.
        executorList.page.index = -1;
        executorList.page.size = 0;
        assertEquals(paths("page.index", "page.size"), violated(executorList));

        be.jalnevia.api.prescriber.ListPrescriptions prescriberList = new be.jalnevia.api.prescriber.ListPrescriptions();
        prescriberList.patient = patientID("85073003328");
        // Window.offset(-1) gives a negative offset, flagged at window.offset.
        prescriberList.window = Window.offset(-1);
        assertEquals(singleton("window.offset"), violated(prescriberList));

        // A 500-character message passes and a 501-character one is flagged, so the limit is 500
        // characters.
        char[] message = new char[500];
        Arrays.fill(message, 'm');
        assertEquals(emptySet(), violated(FulfillReservation.of(prescriptionID("p"), new String(message))));
        assertEquals(singleton("message"), violated(FulfillReservation.of(prescriptionID("p"), new String(message) + "m")));
    }

    @Test
    public void statusAndFeatureConstraints() {
        // Every constraint is met: InProcess as required, NotDelivered outside Delivered and
        // Revoked, ACCEPTED among the allowed pair, and enabled.
        assertEquals(emptySet(), violated(new Bean(Prescription.Status.InProcess, Prescription.Status.NotDelivered,
                Reservation.Status.ACCEPTED, ExecutorProfile.ReservationFeature.enabled)));
        // All four fail: NotDelivered is not InProcess, Revoked is excluded, REJECTED is outside
        // REQUESTED and ACCEPTED, and disabled is not enabled.
        assertEquals(paths("equals", "shouldBe", "shouldBeOneOf", "shouldNotBe"), violated(new Bean(Prescription.Status.NotDelivered,
                Prescription.Status.Revoked, Reservation.Status.REJECTED, ExecutorProfile.ReservationFeature.disabled)));
        // With all nulls, ShouldBe and Equals report violations, but ShouldNotBe and ShouldBeOneOf
        // do not.
        assertEquals(paths("equals", "shouldBe"), violated(new Bean(null, null, null, null)));
    }

    @Test
    public void ifRejectedThrow() {
        // A report holding one required violation on patient counts as rejected.
        final ValidationReport rejected = ValidationReport.Simple.from(Violation.Simple.violation(Constraint.required).on("patient"));
        Rejected thrown = assertThrows(Rejected.class, new Executable() {
            @Override
            public void execute() {
                rejected.ifRejectedThrow();
            }
        });
        // The thrown Rejected carries the very report that threw it.
        assertSame(rejected, thrown.report());

        ValidationReport accepted = ValidationReport.Simple.empty();
        // An empty report does not throw, and ifRejectedThrow returns that same report, so calls
        // can be chained.
        assertSame(accepted, accepted.ifRejectedThrow());
    }

    /**
     * Turns each violation into its property path string, such as page.index, and collects them
     * sorted.
     */
    private Set<String> violated(Object bean) {
        Set<String> paths = new TreeSet<>();
        for (ConstraintViolation<Object> violation : validator.validate(bean)) {
            paths.add(violation.getPropertyPath().toString());
        }
        return paths;
    }

    /**
     * Set equality ignores the implementation, so the TreeSet from violated also equals the
     * emptySet() and singleton() values used above.
     */
    private static Set<String> paths(String... paths) {
        return new TreeSet<>(Arrays.asList(paths));
    }
}
