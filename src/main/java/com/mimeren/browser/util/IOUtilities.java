package com.mimeren.browser.util;

import java.io.Closeable;
import java.io.IOException;

public class IOUtilities {

    /**
     * Closes the stream if there is one; a failure to close is only printed.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
