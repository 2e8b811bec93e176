package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import com.hihonor.mcs.intelligence.visionkit.data.text.Text;

import java.util.List;

/**
 * 端云多模解析结果
 */
public class MultimodalResultParsed {
    /**
     * 标签
     */
    public static final String TAG = "MultimodalResult";
    /**
     * Despite the plural name, this holds one Scene object.
     */
    private Scene scenes;
    private List<Entity> entities;
    private List<ObjectEntity> objects;
    private CloudFace face;
    private String language;
    private Text ocrTexts;
    private PassBy passBy;

    /**
     * 构造方法
     *
     * @param rawResult 原始结果
     */
    public MultimodalResultParsed(MultimodalResult rawResult) {
        // Each field takes the reference returned by rawResult; a null rawResult throws here.
        this.entities = rawResult.getEntities();
        this.face = rawResult.getFace();
        this.scenes = rawResult.getScenes();
        this.objects = rawResult.getObjects();
        // ocrTexts is not taken from rawResult, so it stays null until setOcrTexts is called.
        this.language = rawResult.getLanguage();
        this.passBy = rawResult.getPassBy();
    }

    /**
     * 获取场景
     *
     * @return 场景
     */
    public Scene getScenes() {
        return scenes;
    }

    /**
     * 设置场景
     *
     * @param scenes 场景
     */
    public void setScenes(Scene scenes) {
        this.scenes = scenes;
    }

    /**
     * 获取实体
     *
     * @return 实体列表
     */
    public List<Entity> getEntities() {
        return entities;
    }

    /**
     * 设置实体
     *
     * @param entities 实体列表
     */
    public void setEntities(List<Entity> entities) {
        this.entities = entities;
    }

    /**
     * 获取对象
     *
     * @return 对象列表
     */
    public List<ObjectEntity> getObjects() {
        return objects;
    }

    /**
     * 设置对象
     *
     * @param objects 对象列表
     */
    public void setObjects(List<ObjectEntity> objects) {
        this.objects = objects;
    }

    /**
     * 获取人脸数据
     *
     * @return 人脸数据
     */
    public CloudFace getFace() {
        return face;
    }

    /**
     * 设置人脸数据
     *
     * @param faceData 人脸数据
     */
    public void setFace(CloudFace faceData) {
        this.face = faceData;
    }

    /**
     * 获取语言
     *
     * @return 语言
     */
    public String getLanguage() {
        return language;
    }

    /**
     * 设置语言
     *
     * @param language 语言
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 获取OCR文本
     *
     * @return OCR文本
     */
    public Text getOcrTexts() {
        return ocrTexts;
    }

    /**
     * 设置OCR文本
     *
     * @param ocrTexts OCR文本
     */
    public void setOcrTexts(Text ocrTexts) {
        this.ocrTexts = ocrTexts;
    }

    /**
     * 获取路人信息
     * @return 路人信息
     */
    public PassBy getPassBy() {
        return passBy;
    }

    /**
     * 设置路人信息
     * @param passBy 路人信息
     */
    public void setPassBy(PassBy passBy) {
        this.passBy = passBy;
    }
}
