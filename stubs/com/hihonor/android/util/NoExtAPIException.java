// Stand-in for the device framework's NoExtAPIException: thrown when a framework extension API is missing.
package com.hihonor.android.util;

public class NoExtAPIException extends RuntimeException {
    public NoExtAPIException(String message) {
        super(message);
    }
}
