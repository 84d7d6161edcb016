/*
 * Carries an HTTP status code and a resumeAt value inside an IOException whose message reads "HTTP
 * 503" for status 503.
 */
package app.ui;

import java.io.IOException;

/** Represents a non-success HTTP response. */
public final class HttpStatusException extends IOException {
    public final int responseCode;
    public final long resumeAt;

    public HttpStatusException(long resumeAt, int responseCode) {
        super("HTTP " + responseCode);
        this.responseCode = responseCode;
        this.resumeAt = resumeAt;
    }
}
