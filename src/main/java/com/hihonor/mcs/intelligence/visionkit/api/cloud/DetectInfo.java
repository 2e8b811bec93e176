/*
 * Outcome of a language detection, held as four strings; of these, only the language can be read
 * back through a getter.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud;

/**
 * The outcome of a language detection.
 */
public class DetectInfo {
    private String code;
    private String message;
    private String language;
    private String json;

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
