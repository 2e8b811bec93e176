// Stand-in for the VoiceKit SDK's DetectRequest: the text whose language is asked for.
package com.hihonor.intelligent.translate.request;

public class DetectRequest {
    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
