package com.hihonor.systemserver.searchservice.util;

/**
 * Which copies of an app an event or index entry concerns. The option is the launcher's
 * "isCloneApp" value as a numeric string.
 */
public enum AppOption {
    /**
     * The strings must match the launcher's isCloneApp values exactly. CLONE_AND_NOT_CLONE_APP
     * covers both copies.
     */
    NOT_CLONE_APP("0"),
    CLONE_APP("1"),
    CLONE_AND_NOT_CLONE_APP("2");

    private final String option;

    AppOption(String option) {
        this.option = option;
    }

    public String getOption() {
        return option;
    }
}
