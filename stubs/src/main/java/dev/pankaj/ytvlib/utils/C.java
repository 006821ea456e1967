/*
 * Stand-in for dev.pankaj.ytvlib.utils.C from a provider's library that is not served.
 * It decodes nothing: dec returns its input, so the y-tv pages here are plain JSON.
 */
package dev.pankaj.ytvlib.utils;

public class C {

    public String dec(String data, String key) {
        return data;
    }
}
