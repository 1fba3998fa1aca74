/*
 * Holds a loaded configuration's text as one immutable string that getString returns unchanged.
 */
package io.rollout.networking;

/** A loaded configuration's text. */
public class Response {
    private final String string;

    public Response(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }
}
