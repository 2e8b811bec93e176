/*
 * Removes photos that show more named people or relationships than the count the query gives, and
 * acts only when the query states that count explicitly. Photos already flagged as matching are
 * kept. For other photos with neither names nor relations loaded, both are first read from the
 * index and then counted. If every photo would be removed, the removed photos are returned
 * instead, so the result is never emptied.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.filter;

import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.PeopleEntity;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.search.rescore.RescoreContext;
import com.hihonor.smartsearch.search.rescore.RescorerFilter;
import com.hihonor.smartsearch.utils.IndexDataConvert;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PeopleNumFilter extends RescorerFilter<PhotoBean> {
    private static final String TAG = "PeopleNumFilter";

    private Set<String> imageFields;

    private boolean isExplicitPeopleNum;

    private int peopleNum;

    public PeopleNumFilter(MultimodalQueryContext queryContext, RescoreContext rescoreContext) {
        super(rescoreContext);
        this.isExplicitPeopleNum = queryContext.isExplicitPeopleNum();
        PeopleEntity peopleEntity = queryContext.getPeopleEntity();
        // Without a people entity the limit is 0, so any photo with a name or a relation exceeds
        // it.
        this.peopleNum = (peopleEntity != null ? peopleEntity.getPeopleNum() : 0);
        this.imageFields = new HashSet<>();
        this.imageFields.add("relationship");
        this.imageFields.add("people_name");
    }

    @Override
    public List<PhotoBean> doFilter(List<PhotoBean> data) {
        if (!isExplicitPeopleNum) {
            DSLog.it(TAG, "not explicit peopleNum, skip filter.");
            return data;
        }
        List<PhotoBean> invalidItems = new ArrayList<>();
        for (PhotoBean photoBean : data) {
            if (photoBean.isPeopleNumMatch()) {
                continue;
            }
            if (photoBean.getPeopleName() == null && photoBean.getRelation() == null) {
                setAppellationInfo(photoBean);
            }
            List<String> peopleName = photoBean.getPeopleName();
            int peopleNameCount = (peopleName == null ? 0 : peopleName.size());
            List<String> relations = photoBean.getRelation();
            int relationCount = (relations == null ? 0 : relations.size());
            // Both counts must be within the limit; with peopleNum 2, a photo with 3 names and 1
            // relation is removed.
            if (peopleNameCount <= peopleNum && relationCount <= peopleNum) {
                continue;
            }
            invalidItems.add(photoBean);
        }
        // Removal goes by equality and takes out the first matching occurrence for each invalid
        // item.
        invalidItems.forEach(item -> data.remove(item));
        // At this point data has been emptied, so the rejected photos serve as the fallback
        // result.
        if (data.size() == 0) {
            DSLog.it(TAG, "PeopleNum Filter: use default images");
            return invalidItems;
        }
        DSLog.it(TAG, "PeopleNum Filter: removed image size:%s, remaining:%s",
                invalidItems.size(), data.size());
        return data;
    }

    /**
     * Fills names and relationship from the index, storing empty strings for absent fields; a
     * failed read leaves both null, so the photo counts zero of each and is kept whenever
     * peopleNum is not negative.
     */
    private void setAppellationInfo(PhotoBean photoBean) {
        if (imageFields.isEmpty() || rescoreContext == null || photoBean == null) {
            return;
        }
        // The timeout is checked before each index read, which can abort the loop in doFilter
        // midway.
        rescoreContext.throwIfTimeout();
        try {
            IndexData doc = IndexDataConvert.toIndexData(photoBean.getDocId(),
                    rescoreContext.getSearchContext().searcher().getIndexReader(),
                    rescoreContext.getSearchContext().fetchFieldContext().indexFormMap(),
                    imageFields);
            photoBean.setPeopleName(doc != null && doc.containsKey("people_name") ? doc.getAsString("people_name") : "");
            photoBean.setRelation(doc != null && doc.containsKey("relationship") ? doc.getAsString("relationship") : "");
        } catch (IOException e) {
            DSLog.wt(TAG, "failed to get index");
        }
    }
}
