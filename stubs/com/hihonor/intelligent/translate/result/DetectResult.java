// Stand-in for the VoiceKit SDK's DetectResult: result code, message and detected language.
package com.hihonor.intelligent.translate.result;

public class DetectResult {
    private String code;

    private String message;

    private String language;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getLanguage() {
        return language;
    }
}
