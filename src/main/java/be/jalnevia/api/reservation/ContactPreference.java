package be.jalnevia.api.reservation;

/**
 * The channel a patient wants to be contacted on, named as in
 * ExecutorProfile.CommunicationChannelSpecification.
 */
public enum ContactPreference {
    EMAIL, PHONE_NUMBER
}
