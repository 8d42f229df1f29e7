/*
 * Declares an empty public class with no fields or methods.
 */
package rs.evvinor.nabavka;

public class NabavkaGradientUtil {
}
