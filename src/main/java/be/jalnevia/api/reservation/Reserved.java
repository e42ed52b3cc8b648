/*
 * Declares a two-valued yes/no enumeration with no other behavior.
 */
package be.jalnevia.api.reservation;

public enum Reserved {
    yes, no
}
