/*
 * Converts a face generation result (bitmap, repair type, reference id, message code, a
 * string-to-integer info map and a list of eye rectangles) to and from an Android Bundle.
 * convertToBundle writes each field under a fixed key, flattening the map into two index-matched
 * lists and each Rect into an int[4]. convertToVisionResult reads the same keys back into this
 * very instance and wraps it with the bundle's resultCode. The two methods must agree on every key
 * string and on how the map and the rectangles are flattened.
 */
package com.hihonor.mcs.intelligence.visionkit.data.facegenerate;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人像生成结果数据
 */
public class FaceGenerateData implements IDataProcessor<FaceGenerateData> {
    private static final String TAG = "FaceGenerateData";
    private Bitmap generateBitmap;
    private FaceGenerateType generateTypes;
    private String faceIdRef;
    private int message;
    /**
     * Carried in the Bundle as two parallel lists, keys and values, matched by position.
     */
    private Map<String, Integer> faceRefMessageInfo;
    /**
     * Each Rect travels as an int[4] in the order left, top, right, bottom.
     */
    private List<Rect> repairEyesRect;

    public Bitmap getGenerateBitmap() {
        return generateBitmap;
    }

    public void setGenerateBitmap(Bitmap generateBitmap) {
        this.generateBitmap = generateBitmap;
    }

    public FaceGenerateType getGenerateTypes() {
        return generateTypes;
    }

    public void setGenerateTypes(FaceGenerateType generateTypes) {
        this.generateTypes = generateTypes;
    }

    public String getFaceIdRef() {
        return faceIdRef;
    }

    public void setFaceIdRef(String faceIdRef) {
        this.faceIdRef = faceIdRef;
    }

    public int getMessage() {
        return message;
    }

    public void setMessage(int message) {
        this.message = message;
    }


    public Map<String, Integer> getFaceRefMessageInfo() {
        return faceRefMessageInfo;
    }

    public void setFaceRefMessageInfo(Map<String, Integer> faceRefMessageInfo) {
        this.faceRefMessageInfo = faceRefMessageInfo;
    }

    public List<Rect> getRepairEyesRect() {
        return repairEyesRect;
    }

    public void setRepairEyesRect(List<Rect> repairEyesRect) {
        this.repairEyesRect = repairEyesRect;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // The bitmap is written even when null, so the reader then gets null back.
        bundle.putParcelable("bundle_key_generate_data_bitmap", generateBitmap);
        // Stored by enum name(), such as AI_EYES, not by nativeValue, because the reader rebuilds
        // it with valueOf; when null the key is simply left out.
        if (generateTypes != null) {
            bundle.putString("bundle_key_generate_data_types", generateTypes.name());
        } else {
            VisionLog.error(TAG, "generateTypesStr is null");
        }
        bundle.putString("bundle_key_generate_data_face_id_ref", faceIdRef);
        bundle.putInt("bundle_key_generate_data_face_message", message);
        // An empty map writes no keys, so after a round trip it comes back as null rather than as
        // an empty map.
        if (faceRefMessageInfo != null && !faceRefMessageInfo.isEmpty()) {
            putFaceRefMessageInfoToBundle(bundle, faceRefMessageInfo);
        } else {
            VisionLog.error(TAG, "faceRefMessageInfo is null");
        }
        // A null or empty list writes no key; the reader then returns an empty list, not null.
        if (repairEyesRect == null || repairEyesRect.isEmpty()) {
            VisionLog.warn(TAG, "repairEyesRect is null");
        } else {
            putEyesRectListToBundle(bundle, repairEyesRect);
        }
        return bundle;
    }

    @Override
    public VisionResult<FaceGenerateData> convertToVisionResult(Bundle bundle) {
        // With no bundle, 101 is returned with no data and the fields of this object are not
        // touched.
        if (bundle == null) {
            return new VisionResult<>(101, null);
        }

        // convertToBundle never writes resultCode, so a bundle built only by it yields 101 here.
        int resultCode = bundle.getInt("resultCode", 101);
        // Each field of this instance is overwritten, and this same instance is returned as the
        // result data.
        generateBitmap = bundle.getParcelable("bundle_key_generate_data_bitmap");
        String generateTypesStr = bundle.getString("bundle_key_generate_data_types");
        if (generateTypesStr != null) {
            // valueOf throws IllegalArgumentException for a name that matches no constant.
            generateTypes = FaceGenerateType.valueOf(generateTypesStr);
        } else {
            VisionLog.error(TAG, "generateTypesStr is null or not present");
        }
        faceIdRef = bundle.getString("bundle_key_generate_data_face_id_ref");
        // A missing key reads as 0.
        message = bundle.getInt("bundle_key_generate_data_face_message");
        faceRefMessageInfo = getFaceRefMessageInfoFromBundle(bundle);
        repairEyesRect = getEyesRectFromBundle(bundle);
        return new VisionResult<>(resultCode, this);
    }


    private void putFaceRefMessageInfoToBundle(Bundle bundle, Map<String, Integer> faceRefMessInfomap) {
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Integer> values = new ArrayList<>();
        // Both lists are filled in one pass, so index i of keys always pairs with index i of
        // values.
        faceRefMessInfomap.forEach((key, value) -> {
            keys.add(key);
            values.add(value);
        });
        bundle.putStringArrayList("bundle_key_generate_data_ref_mess_info_key", keys);
        bundle.putIntegerArrayList("bundle_key_generate_data_ref_mess_info_value", values);
    }

    private void putEyesRectListToBundle(Bundle bundle, List<Rect> repairEyesRect) {
        // ArrayList of int arrays is Serializable, which putSerializable needs; for example
        // Rect(10, 20, 30, 40) becomes {10, 20, 30, 40}.
        ArrayList<int[]> eyesLists = new ArrayList<>();
        for (Rect eyesRect : repairEyesRect) {
            // Null entries are dropped, so the list read back can be shorter than the one written.
            if (eyesRect == null) {
                VisionLog.warn(TAG, "eyesRect is null");
                continue;
            }
            int[] eyesList = new int[4];
            eyesList[0] = eyesRect.left;
            eyesList[1] = eyesRect.top;
            eyesList[2] = eyesRect.right;
            eyesList[3] = eyesRect.bottom;
            eyesLists.add(eyesList);
        }
        bundle.putSerializable("bundle_key_generate_data_eyes_rect", eyesLists);
    }

    private Map<String, Integer> getFaceRefMessageInfoFromBundle(Bundle bundle) {
        ArrayList<String> keys = bundle.getStringArrayList("bundle_key_generate_data_ref_mess_info_key");
        ArrayList<Integer> values = bundle.getIntegerArrayList("bundle_key_generate_data_ref_mess_info_value");
        // A length mismatch is treated like a missing list and drops every pair; when a key
        // repeats, its last value wins in the HashMap.
        if (keys == null || values == null || keys.size() != values.size()) {
            VisionLog.error(TAG, "getFaceRefMessageInfoFromBundle failed, keys or values is null");
            return null;
        }
        Map<String, Integer> faceRefMessInfomap = new HashMap<>();
        for (int index = 0; index < keys.size(); ++index) {
            faceRefMessInfomap.put(keys.get(index), values.get(index));
        }
        return faceRefMessInfomap;
    }

    /**
     * Unlike the map reader, this never returns null; an array whose length is not 4 is skipped
     * rather than failing the whole list.
     */
    private List<Rect> getEyesRectFromBundle(Bundle bundle) {
        List<Rect> eyesRects = new ArrayList<>();
        ArrayList<int[]> eyesArrayList = (ArrayList<int[]>) bundle.getSerializable("bundle_key_generate_data_eyes_rect");
        if (eyesArrayList == null) {
            VisionLog.error(TAG, "getSerializable eyesArrayList is null");
            return eyesRects;
        }
        for (int[] eyesRect : eyesArrayList) {
            if (eyesRect == null || eyesRect.length != 4) {
                VisionLog.error(TAG, "eyesRect is null or size illegal");
                continue;
            }
            Rect rectEyes = new Rect(eyesRect[0], eyesRect[1], eyesRect[2], eyesRect[3]);
            eyesRects.add(rectEyes);
        }
        return eyesRects;
    }
}
