/*
 * Declares an empty public class with no fields or methods.
 */
package pl.fenlenor.lab;

public class TabsActivity_$$ExternalSynthetic0 {
}
