/*
 * Mutable container for a social graph: a list of Person entries, a list of PersonConcurrent
 * pairings and an int total. The list setters keep the caller's list, and the two single-item
 * adders append into whichever list was set.
 */
package com.hihonor.mcs.intelligence.visionkit.data.socialanalysis;

import java.util.List;

/**
 * 人物关系图信息
 * <p>
 */
public class PersonGraph {
    /**
     * 人物信息
     */
    private List<Person> personList;

    /**
     * 人物同框信息
     */
    private List<PersonConcurrent> concurrentList;

    /**
     * 图库总数量
     */
    private int totalNum;

    public List<Person> getPersonList() {
        return personList;
    }

    public void setPersonList(List<Person> personList) {
        this.personList = personList;
    }

    /**
     * 增加人物信息
     *
     * @param person 人物信息
     */
    public void setPerson(Person person) {
        // No list is created here, so setPersonList must first supply a modifiable list.
        this.personList.add(person);
    }

    public List<PersonConcurrent> getConcurrentList() {
        return concurrentList;
    }

    public void setConcurrentList(List<PersonConcurrent> concurrentList) {
        this.concurrentList = concurrentList;
    }

    /**
     * 增加同框人物信息
     *
     * @param personConcurrent 同框人物信息
     */
    public void setConcurrent(PersonConcurrent personConcurrent) {
        // Like setPerson, this only appends; setConcurrentList must first supply a modifiable
        // list.
        this.concurrentList.add(personConcurrent);
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }
}
