/*
 * The three visibility values a prescription response reports through visionOtherPrescribers().
 */
package be.jalnevia.api.prescriber;

public enum VisionOtherPrescribers {
    OPEN, LOCKED, GMD_PRESCRIBER
}
