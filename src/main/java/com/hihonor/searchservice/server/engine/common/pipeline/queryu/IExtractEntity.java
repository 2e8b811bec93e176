package com.hihonor.searchservice.server.engine.common.pipeline.queryu;

import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;

/**
 * IExtractEntity.
 *
 * @param <T> 实体类
 */
public interface IExtractEntity<T> {
    /**
     * parseEntity.
     *
     * @param nluParams params
     * @return 实体类
     */
    T parseEntity(GalleryIntentionResult.Params nluParams);
}
