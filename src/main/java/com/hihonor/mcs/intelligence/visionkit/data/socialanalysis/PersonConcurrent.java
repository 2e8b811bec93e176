/*
 * Plain mutable record of one pair of people, source and target, with a count, an int array, a
 * float and a map of string keys to integer counts. Each setter stores the given reference and
 * each getter returns it, so the array and map are shared with whoever passed or fetched them, not
 * copied.
 */
package com.hihonor.mcs.intelligence.visionkit.data.socialanalysis;

import java.util.Map;

/**
 * 人物同框信息
 * <p>
 */
public class PersonConcurrent {
    private String sourcePerson;

    private String targetPerson;

    private int concurrentNum;

    /**
     * Held by reference, so writing through the array returned by getHourDistribution changes this
     * object's state.
     */
    private int[] hourDistribution;

    private float faceDistance;

    private Map<String, Integer> cityDistribution;

    public String getSourcePerson() {
        return sourcePerson;
    }

    public void setSourcePerson(String sourcePerson) {
        this.sourcePerson = sourcePerson;
    }

    public String getTargetPerson() {
        return targetPerson;
    }

    public void setTargetPerson(String targetPerson) {
        this.targetPerson = targetPerson;
    }

    public int getConcurrentNum() {
        return concurrentNum;
    }

    public void setConcurrentNum(int concurrentNum) {
        this.concurrentNum = concurrentNum;
    }

    public int[] getHourDistribution() {
        return hourDistribution;
    }

    public void setHourDistribution(int[] hourDistribution) {
        this.hourDistribution = hourDistribution;
    }

    public float getFaceDistance() {
        return faceDistance;
    }

    public void setFaceDistance(float faceDistance) {
        this.faceDistance = faceDistance;
    }

    public Map<String, Integer> getCityDistribution() {
        return cityDistribution;
    }

    public void setCityDistribution(Map<String, Integer> cityDistribution) {
        this.cityDistribution = cityDistribution;
    }
}
