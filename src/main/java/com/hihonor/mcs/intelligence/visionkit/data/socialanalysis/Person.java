/*
 * Write-only record of one person of the person graph, filled through setters with face count,
 * gender, age, city and hour distributions and a relation string. No getter is declared, so
 * nothing in this class reads the fields back.
 */
package com.hihonor.mcs.intelligence.visionkit.data.socialanalysis;

import java.util.Map;

/**
 * A person of the person graph, with the statistics of their faces.
 */
public class Person {
    private String tagId;
    private int totalNum;
    /**
     * The arrays and the map are stored by reference, so later changes by the caller show in this
     * object.
     */
    private int[] gender;
    private float age;
    private long ageUpdateTime;
    private Map<String, Integer> cityDistribution;
    private int[] hourDistribution;
    private String relation;

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setGender(int[] gender) {
        this.gender = gender;
    }

    public void setAge(float age) {
        this.age = age;
    }

    public void setAgeUpdateTime(long ageUpdateTime) {
        this.ageUpdateTime = ageUpdateTime;
    }

    public void setCityDistribution(Map<String, Integer> cityDistribution) {
        this.cityDistribution = cityDistribution;
    }

    public void setHourDistribution(int[] hourDistribution) {
        this.hourDistribution = hourDistribution;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
