/*
 * An empty interface: it declares no methods, so implementing it adds no obligations.
 */
package be.jalnevia.api.text;

public interface LocalisedMessage {
}
