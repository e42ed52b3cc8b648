/*
 * Wraps a string as an SSIN; the private constructor leaves ssin as the only way in.
 */
package be.jalnevia.api;

import be.jalnevia.api.text.ExtendableString;

public class SSIN extends ExtendableString {
    private SSIN(String ssin) {
        super(ssin);
    }

    public static SSIN ssin(String ssin) {
        return construct(ssin, SSIN::new);
    }
}
