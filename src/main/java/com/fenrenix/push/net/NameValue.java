package com.fenrenix.push.net;

/**
 * One request parameter; a name may appear more than once in a request.
 */
public class NameValue {
    public final String name;
    /**
     * value may be null; HttpRequest2 sends it as an empty value.
     */
    public final String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
