/*
 * Read-only holder for the parts of a multimodal answer: scene, entities, objects, face, language,
 * OCR texts and pass-by data. With no setters or defaults, a part missing from the parsed answer
 * stays null, so check each getter's result.
 */
package com.hihonor.mcs.intelligence.visionkit.api.cloud.response;

import java.util.List;

/**
 * The data of a multimodal understanding answer.
 */
public class MultimodalResult {
    private Scene scenes;
    private List<Entity> entities;
    private List<ObjectEntity> objects;
    private CloudFace face;
    private String language;
    private List<String> ocrTexts;
    private PassBy passBy;

    public Scene getScenes() {
        return scenes;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public List<ObjectEntity> getObjects() {
        return objects;
    }

    public CloudFace getFace() {
        return face;
    }

    public String getLanguage() {
        return language;
    }

    public List<String> getOcrTexts() {
        return ocrTexts;
    }

    public PassBy getPassBy() {
        return passBy;
    }
}
