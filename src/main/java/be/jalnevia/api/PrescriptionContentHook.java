/*
 * Switches the static PrescriptionContent.useLegacyOwners flag on or off for all callers.
 */
package be.jalnevia.api;

public class PrescriptionContentHook {

    public static void withSpeccedOwners() {
        PrescriptionContent.useLegacyOwners = false;
    }

    public static void withLegacyOwners() {
        PrescriptionContent.useLegacyOwners = true;
    }

}
