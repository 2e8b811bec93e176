/*
 * Plain record of one wallpaper candidate with public, directly writable fields and no methods.
 * Besides identity, size and scores, it holds a CompositionResult and a LabelResult for each of
 * the four combinations of dof or nDof with the fold or unfold state.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender;

import com.hihonor.mcs.intelligence.visionkit.data.composition.CompositionResult;
import com.hihonor.mcs.intelligence.visionkit.data.imagelabel.LabelResult;

/**
 * A wallpaper candidate read back from the wallpaper table.
 */
public class WallpaperCandidateData {

    public int mLibraryId;

    public String localId;

    public String hash;

    public String path;

    public int width;

    public int height;

    public float clarity;

    public float aestheticScore;

    public String categoryIds;

    public String subLabelIds;

    public int transformation;

    public long analyzedTimeStamp;

    /**
     * The eight fields below form four result and label pairs; a caller must read the pair
     * matching the current prefix and fold state.
     */
    public CompositionResult dofCompResultInFoldState;

    public LabelResult dofCompLabelInFoldState;

    public CompositionResult dofCompResultInUnFoldState;

    public LabelResult dofCompLabelInUnFoldState;

    public CompositionResult nDofCompResultInFoldState;

    public LabelResult nDofCompLabelInFoldState;

    public CompositionResult nDofCompResultInUnFoldState;

    public LabelResult nDofCompLabelInUnFoldState;
}
