package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonDb;

import java.util.List;

/**
 * Data access for stored persons; the methods carry no annotations, so their SQL and ordering are
 * set by the implementing class.
 */
public interface PersonDao {
    /**
     * 插入人物
     *
     * @param personDb 人物
     */
    void insertPerson(PersonDb personDb);

    /**
     * 删除人物
     *
     * @param personDb 人物
     */
    void deletePerson(PersonDb personDb);

    /**
     * 删除所有
     */
    void deleteAll();

    /**
     * 查询人物并返回人物信息
     *
     * @param personId 人物ID
     * @return PersonDb
     */
    PersonDb queryPerson(String personId);

    /**
     * 查询所有人物并返回集合
     *
     * @return List<PersonDb>
     */
    List<PersonDb> getAll();

    /**
     * 获取排在前面的若干个人物
     *
     * @return List<PersonDb>
     */
    List<PersonDb> getTopPersons();

    /**
     * 获取排序后的人物集合
     *
     * @return List<PersonDb>
     */
    List<PersonDb> sortPersonDb();
}
