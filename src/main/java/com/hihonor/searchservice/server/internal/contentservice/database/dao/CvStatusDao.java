package com.hihonor.searchservice.server.internal.contentservice.database.dao;

import com.hihonor.searchservice.server.databases.SearchDao;
import com.hihonor.searchservice.server.internal.contentservice.database.po.CvStatus;

import java.util.List;

/**
 * Data access for cv_status rows keyed by hash.
 */
public interface CvStatusDao extends SearchDao<CvStatus> {
    /**
     * insert cv status
     *
     * @param cvStatus cvStatus
     */
    void insertCvStatus(CvStatus cvStatus);

    /**
     * insert cv status with list
     *
     * @param cvStatuses cvStatuses
     */
    void insertCvStatusAll(List<CvStatus> cvStatuses);

    /**
     * delete cv status
     *
     * @param cvStatus cvStatus
     * @return the number of items deleted.
     */
    int delete(CvStatus cvStatus);

    /**
     * Deletes rows matching each entity's hash and returns the total count removed.
     */
    int deleteAll(List<CvStatus> cvStatuses);

    /**
     * Replaces every column of the row with the same hash; returns rows changed, 0 if none
     * matched.
     */
    int update(CvStatus cvStatus);

    /**
     * update ocr status
     *
     * @param ocrStatus ocr status
     * @param hash      hash
     * @return count
     */
    int updateOcrStatus(int ocrStatus, String hash);

    /**
     * update label status
     *
     * @param labelStatus label status
     * @param hash hash
     * @return count
     */
    int updateLabelStatus(int labelStatus, String hash);

    /**
     * query all
     *
     * @return List<CvStatus>
     */
    List<CvStatus> getAll();

    /**
     * query hash list by ocr status
     *
     * @param status ocr status
     * @return hash list
     */
    List<String> queryHashListByStatus(int status);

    /**
     * query hash list for incomplete label.
     *
     * @param labelStatus label status
     * @return hash list
     */
    List<String> queryHashListForIncompleteLabel(int labelStatus);

    /**
     * query a CvStatus po by hash.
     *
     * @param hash hash.
     * @return CvStatus
     */
    CvStatus queryByHash(String hash);

    /**
     * count all rows.
     *
     * @return all row count of cv_status table.
     */
    int queryAllCount();
}
