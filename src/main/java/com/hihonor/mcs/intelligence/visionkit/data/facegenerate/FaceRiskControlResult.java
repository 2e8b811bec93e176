/*
 * Plain holder for a risk control check: a code string and a list of label strings, with no
 * conversion logic; toString quotes the code and prints the labels with the list's own toString.
 */
package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

import java.util.List;

/**
 * 风控检测的结果
 */
public class FaceRiskControlResult {
    private String identifyCode;
    private List<String> identifyLabels;

    public FaceRiskControlResult() {
    }

    public String getIdentifyCode() {
        return identifyCode;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    public List<String> getIdentifyLabels() {
        return identifyLabels;
    }

    public void setIdentifyLabels(List<String> identifyLabels) {
        this.identifyLabels = identifyLabels;
    }

    @Override
    public String toString() {
        return "FaceRiskControlResult{" +
                "identifyCode='" + identifyCode + '\'' +
                ", identifyLabels=" + identifyLabels +
                '}';
    }
}
