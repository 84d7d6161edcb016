/*
 * An IOException whose message is the key string the caller passes in.
 */
package app.ui;

import java.io.IOException;

public final class CsvException extends IOException {
    public CsvException(String key) {
        super(key);
    }
}
