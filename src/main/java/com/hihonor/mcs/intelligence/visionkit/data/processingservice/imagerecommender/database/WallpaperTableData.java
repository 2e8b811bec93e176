package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 壁纸分析表的一行数据
 */
@Entity(tableName = "WallPaper",indices = {@Index(value = {"localId"},unique = true)})
public class WallpaperTableData {

    /**
     * 媒资库id
     */
    public int mLibraryId;

    /**
     * 本地id
     */
    @NonNull
    public String localId;

    /**
     * 主键hash
     */
    @PrimaryKey @NonNull
    public String hash;

    /**
     * 路径
     */
    public String path;

    /**
     * wallpaperItem width
     */
    public int width;

    /**
     * wallpaperItem height
     */
    public int height;

    /**
     * clarity 清晰度
     */
    public float clarity;

    /**
     * aesthetics score 美学评分
     */
    public float aestheticScore;

    /**
     * Category
     */
    public String categoryIds;

    /**
     * subLabelIds
     */
    public String subLabelIds;

    /**
     * transformation抓图模式
     */
    public int transformation;

    /**
     * 是否被标记为不合适
     */
    public boolean isFiltered;

    /**
     * 布尔型,是否完成分析
     */
    public boolean isAnalysisComplete;

    /**
     * 长整型,分析完成的时间
     */
    public long analysisTimeStamp;

    /**
     * 引擎版本
     */
    public int engineVersion;

    /**
     * filter配置校验和
     */
    public String filterConfigCheckSum;

    /**
     * comp配置校验和
     */
    public String compConfigCheckSum;

    /**
     * Dof primary score
     */
    public String dofCompResultInFoldState;

    /**
     * Dof label
     */
    public String dofCompLabelInFoldState;

    /**
     * Dof clip index
     */
    public String dofCompClipVtrInFoldState;

    /**
     * Dof primary score
     */
    public String dofCompResultInUnFoldState;

    /**
     * Dof label
     */
    public String dofCompLabelInUnFoldState;

    /**
     * Dof clip index
     */
    public String dofCompClipVtrInUnFoldState;

    /**
     * N-Dof primary score
     */
    public String nDofCompResultInFoldState;

    /**
     * N-Dof label
     */
    public String nDofCompLabelInFoldState;

    /**
     * N-Dof clip index
     */
    public String nDofCompClipVtrInFoldState;

    /**
     * N-Dof primary score
     */
    public String nDofCompResultInUnFoldState;

    /**
     * N-Dof label
     */
    public String nDofCompLabelInUnFoldState;

    /**
     * N-Dof clip index
     */
    public String nDofCompClipVtrInUnFoldState;


    /**
     * 预留的文本存储字段
     */
    public String reserve1;

    /**
     * 预留的文本存储字段
     */
    public String reserve2;

    /**
     * 预留的文本存储字段
     */
    public String reserve3;


}
