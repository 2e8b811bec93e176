package com.hihonor.searchservice.server.internal.contentservice.database.dao;

import com.hihonor.searchservice.server.databases.SearchDao;
import com.hihonor.searchservice.server.internal.contentservice.database.po.ImageCollection;

import java.util.List;

/**
 * Data access for image collection rows, queried by category id or hash.
 */
public interface ImageCollectionDao extends SearchDao<ImageCollection> {
    /**
     * insert a row into the imageCollection
     *
     * @param imageCollection imageCollection
     * @return long
     */
    long insertIcInfo(ImageCollection imageCollection);

    /**
     * delete image collections by entity
     *
     * @param imageCollections imageCollections
     * @return int
     */
    int deleteAll(List<ImageCollection> imageCollections);

    /**
     * query all
     *
     * @return List<ImageCollection>
     */
    List<ImageCollection> getAll();

    /**
     * query imageCollection by category id
     *
     * @param categoryId categoryId
     * @return ImageCollection
     */
    ImageCollection queryByCategoryId(String categoryId);

    /**
     * query imageCollection by hash
     *
     * @param hash hash
     * @return ImageCollection
     */
    ImageCollection queryByHash(String hash);

    /**
     * count all image collections
     *
     * @return total of the image collection
     */
    int queryAllCount();
}
