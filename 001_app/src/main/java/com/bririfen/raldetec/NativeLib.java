/*
 * Carries a name and a url as plain mutable public fields.
 */
package com.bririfen.raldetec;

public class NativeLib {
    public String name;
    public String url;
}
