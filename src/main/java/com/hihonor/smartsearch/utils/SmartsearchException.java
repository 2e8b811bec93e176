package com.hihonor.smartsearch.utils;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Base of the engine's unchecked exceptions. A message with args is formatted like
 * String.format, e.g. ("time out : %d ms", 500) gives "time out : 500 ms".
 */
public class SmartsearchException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SmartsearchException(String message, Object... args) {
        super(format(message, args));
    }

    public SmartsearchException(String message, Throwable cause, Object... args) {
        super(format(message, args), cause);
    }

    private static String format(String message, Object... args) {
        // Without args the message is used as is, so a lone % in it is not read as a format.
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        try {
            // Locale.ROOT formats numbers the same whatever the default locale is.
            return String.format(Locale.ROOT, message, args);
        } catch (IllegalFormatException e) {
            // A bad format never throws while the exception is being built. The args are appended
            // instead, e.g. ("%d", "x") gives "%d [x]".
            return message + " " + Arrays.toString(args);
        }
    }
}
