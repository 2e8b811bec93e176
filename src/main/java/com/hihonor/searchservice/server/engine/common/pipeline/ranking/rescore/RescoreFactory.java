/*
 * Maps a rescore type name to a new Rescorer instance for the lucene-side factory it extends. The
 * photo, global and personal types share the semantic image rescorer.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.ranking.rescore;

import com.hihonor.searchservice.server.engine.gallery.pipeline.ranking.rescore.RescorerTest;
import com.hihonor.searchservice.server.engine.gallery.pipeline.ranking.rescore.SemanticImageRescorer;
import com.hihonor.searchservice.server.engine.videogenerate.VideoGenerateRescorer;
import com.hihonor.smartsearch.search.rescore.Rescorer;

public class RescoreFactory extends com.hihonor.smartsearch.lucene.RescoreFactory {
    private static final String TAG = "RescoreFactory";

    @Override
    public Rescorer getRescore(String rescoreType) {
        // Any name not listed returns null, so the caller must handle the case where no rescorer
        // exists for a type.
        switch (rescoreType) {
            case "photoRescore":
            case "globalRescore":
            case "personalRescore":
                return new SemanticImageRescorer();
            case "onlyTest":
                return new RescorerTest();
            case "videoGenerateRescore":
                return new VideoGenerateRescorer();
            default:
                return null;
        }
    }

}
