/*
 * Constant codes for kinds of validation failure, each a lowercase dotted word such as not.found.
 */
package be.jalnevia.api.constraints;

public interface Constraint {
    String valid = "valid";
    String required = "required";
    String not_found = "not.found";
    String not_blank = "not.blank";
    String known = "known";
    String not_true = "not.true";
    String illegal_access = "illegal.access";
    String unique = "unique";
}
