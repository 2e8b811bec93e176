/*
 * Acts as the aggregator of a parallel task step, collecting what earlier tasks placed in the
 * TaskContext into a single MultimodalQueryContext. That context is created once in the
 * constructor, so every aggregate call updates and returns the same instance. The call copies the
 * texts, the text type, the NLU params and the time, address, tag and people entities. It then
 * derives image and video restrictions, lets VectorSubPhase process the entities and applies the
 * contacts global switch. The build step reads the result later.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryu;

import com.hihonor.searchservice.basic.server.controller.search.global.data.GlobalSwitch;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.AddressEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.PeopleEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TagEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TimeEntity;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.ParallelTaskStep;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskVars;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.VectorSubPhase;
import com.hihonor.smartsearch.dev.querydsl.MultimodalQuery;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import lombok.Getter;

public class MultimodalQueryContextConvertor extends ParallelTaskStep.Aggregator<MultimodalQueryContext> {
    private static final String TAG = "MultimodalQueryContextConvertor";

    private static final String IMAGE_WORD = "图片";

    private static final String VIDEO_WORD = "视频";

    @Getter
    private final MultimodalQueryContext semanticQueryInfo;
    @Getter
    private final QueryParseContext queryParseContext;

    public MultimodalQueryContextConvertor(MultimodalQuery multimodalQuery,
                                           QueryParseContext queryParseContext) {
        this.semanticQueryInfo = new MultimodalQueryContext(multimodalQuery, queryParseContext);
        this.queryParseContext = queryParseContext;
    }

    @Override
    protected MultimodalQueryContext aggregate(TaskVars outPuts, TaskContext context) {
        String synonymText = context.getVar("synonymText");
        String processedText = context.getVar("processedText");
        String textType = context.getVar("textType");
        // A text type of exactly ftClip marks the context as an ftClip query; any other value, or
        // none, leaves that flag as it was.
        if (!TextUtils.isEmpty(textType) && textType.equals("ftClip")) {
            semanticQueryInfo.setFtClipQuery(true);
        }

        semanticQueryInfo.setNluParams(context.getVar("nluParams"));

        String originText = context.getVar("originText");
        semanticQueryInfo.setOriginText(originText);

        semanticQueryInfo.setProcessedText(processedText);

        // 进行image媒体意图的判断
        if (!TextUtils.isEmpty(synonymText) && synonymText.contains(IMAGE_WORD)
                && !TextUtils.isEmpty(processedText)
                && !processedText.contains(IMAGE_WORD)) {
            semanticQueryInfo.setImageRestricted(true);
        }

        // 进行video媒体意图的判断
        if (!TextUtils.isEmpty(synonymText) && synonymText.contains(VIDEO_WORD)
                && !TextUtils.isEmpty(processedText)
                && !processedText.contains(VIDEO_WORD)) {
            semanticQueryInfo.setVideoRestricted(true);
        }
        semanticQueryInfo.setProcessedText(processedText);

        if (!TextUtils.isEmpty(textType) && textType.equals("ftClip")) {
            semanticQueryInfo.setFtClipQuery(true);
        }

        // 抽象time实体
        TimeEntity timeEntity = context.getVar("timeEntity");
        semanticQueryInfo.setTimeEntity(timeEntity);

        // 抽象address实体
        AddressEntity addressEntity = context.getVar("addressEntity");
        semanticQueryInfo.setAddressEntity(addressEntity);

        // 抽象tag实体
        TagEntity tagEntity = context.getVar("tagEntity");
        semanticQueryInfo.setTagEntity(tagEntity);

        // 抽象people实体
        PeopleEntity peopleEntity = context.getVar("peopleEntity");
        semanticQueryInfo.setPeopleEntity(peopleEntity);

        // Entity processing runs only after all four entities have been set on the context.
        VectorSubPhase vectorSubPhase = new VectorSubPhase(semanticQueryInfo, false);
        vectorSubPhase.processEntities();

        GlobalSwitch contactsSwitch = context.getVar("contactsMatch");
        // A switch with semantics enabled raises topK to 100, and a switch that also needs change
        // lowers the boost to 0.0001, which the build step uses to wrap its query.
        if (contactsSwitch != null && contactsSwitch.isSemanticEnabled()) {
            DSLog.it(TAG, "global entity: " + contactsSwitch.toString());
            semanticQueryInfo.setTopK(100);
            if (contactsSwitch.isNeedChange()) {
                semanticQueryInfo.setBoost(0.0001F);
            }
        }
        // The switch is stored even when it is null, and the build step treats a null switch as
        // semantics enabled.
        semanticQueryInfo.setGlobalSwitch(contactsSwitch);
        return semanticQueryInfo;
    }
}
