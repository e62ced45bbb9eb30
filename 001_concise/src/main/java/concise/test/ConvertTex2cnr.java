/*
 * Declares an empty public class with no fields or methods.
 */
package concise.test;

public class ConvertTex2cnr {
}
