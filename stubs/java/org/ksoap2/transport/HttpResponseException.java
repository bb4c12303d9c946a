// Stand-in for ksoap2-android, written for this project (the real library is in no Maven
// registry). Only what src/main/java uses.
package org.ksoap2.transport;

import java.io.IOException;

/** The server answered with a non-2xx HTTP status. */
public class HttpResponseException extends IOException {

    private static final long serialVersionUID = 1L;

    public HttpResponseException(String message) {
        super(message);
    }
}
