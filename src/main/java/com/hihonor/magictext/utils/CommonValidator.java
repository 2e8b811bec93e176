package com.hihonor.magictext.utils;

/**
 * Argument checks of the magic text kit.
 */
public final class CommonValidator {
    private CommonValidator() {
    }

    /**
     * Returns true, and logs which parameter of which method it was, when value is null.
     */
    public static boolean isParameterNull(String tag, String method, String name, Object value) {
        // Only null fails, so an empty string or an empty collection passes.
        if (value == null) {
            MagicTextLog.w(tag, method + ": parameter " + name + " is null");
            return true;
        }
        return false;
    }
}
