/*
 * Declares an empty public class with no fields or methods.
 */
package pl.fenlenor.sdk;

public class FenlenorAiModelVector {
}
