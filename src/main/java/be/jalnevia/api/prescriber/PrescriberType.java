/*
 * Lists the prescriber kinds; each constant, as a key owner, passes itself to the given processor,
 * so the processor's handling follows the prescriber type.
 */
package be.jalnevia.api.prescriber;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.crypto.Message;

public enum PrescriberType implements Message.Cipher.Key.Owner<Prescription.OnContent> {
    DOCTOR, DENTIST, PHYSIOTHERAPIST, NURSE, MIDWIFE, HOSPITAL;

    @Override
    public void process(Prescription.OnContent processor) {
        processor.process(this);
    }
}
