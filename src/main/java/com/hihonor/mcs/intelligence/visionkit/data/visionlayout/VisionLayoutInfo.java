/*
 * Holds layout data: a list of chat blocks, a list of screen blocks and one VisionLayoutCategory.
 * convertToBundle flattens it into a Bundle under private keys, with the category stored as its
 * int code. convertToVisionResult reads a reply Bundle; it prefers a parcelled VisionLayoutInfo,
 * otherwise it rebuilds the fields from those same keys, then wraps this object with the reply's
 * result code. Parcel writing and reading also encode the category as its int and map it back
 * through getVisionLayoutCategory.
 */
package com.hihonor.mcs.intelligence.visionkit.data.visionlayout;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Vision layout info.
 *
 */
public class VisionLayoutInfo implements IDataProcessor<VisionLayoutInfo>, Parcelable {
    public static final Creator<VisionLayoutInfo> CREATOR = new Creator<VisionLayoutInfo>() {
        @Override
        public VisionLayoutInfo createFromParcel(Parcel in) {
            return new VisionLayoutInfo(in);
        }

        @Override
        public VisionLayoutInfo[] newArray(int size) {
            return new VisionLayoutInfo[size];
        }
    };
    private static final int DEFAULT_VALUE = -1;
    /**
     * These keys are shared by convertToBundle and the fallback branch of convertToVisionResult,
     * so the two must stay identical.
     */
    private static final String BUNDLE_KEY_CHAT_BLOCKS = "key_chat_blocks";
    private static final String BUNDLE_KEY_SCREEN_BLOCKS = "key_screen_blocks";
    private static final String BUNDLE_KEY_IMAGE_CATEGORY = "key_image_category";

    /**
     * Chat block information.
     */
    @SerializedName("chatBlocks")
    private List<VisionLayoutBlock> chatBlocks;

    /**
     * Screen block information.
     */
    @SerializedName("screenBlocks")
    private List<VisionLayoutBlock> screenBlocks;

    /**
     * Image category.
     */
    @SerializedName("imageCategory")
    private VisionLayoutCategory imageCategory;

    /**
     * Constructor.
     */
    public VisionLayoutInfo() {
        // The lists start empty but mutable, because the Bundle fallback in convertToVisionResult
        // appends decoded blocks into them.
        imageCategory = VisionLayoutCategory.ORIGINAL;
        chatBlocks = new ArrayList<>(0);
        screenBlocks = new ArrayList<>(0);
    }

    /**
     * Constructor.
     *
     * @param chatList   chat blocks.
     * @param screenList screen blocks.
     * @param category   image category.
     */
    public VisionLayoutInfo(List<VisionLayoutBlock> chatList, List<VisionLayoutBlock> screenList,
                            VisionLayoutCategory category) {
        // Lists are stored as given, with no copy, and null is accepted.
        this.chatBlocks = chatList;
        this.screenBlocks = screenList;
        this.imageCategory = category;
    }

    /**
     * VisionLayoutInfo constructor with the Parcel to parse information.
     *
     * @param in Parcel
     */
    protected VisionLayoutInfo(Parcel in) {
        // Reads in writeToParcel order. Any category code outside 0 to 9 comes back as
        // INVALID_CATEGORY.
        chatBlocks = in.createTypedArrayList(VisionLayoutBlock.CREATOR);
        screenBlocks = in.createTypedArrayList(VisionLayoutBlock.CREATOR);
        imageCategory = VisionLayoutCategory.getVisionLayoutCategory(in.readInt());
    }

    /**
     * set vision layout info.
     *
     * @param visionLayoutInfo vision layout info
     */
    public void setVisionLayoutInfo(VisionLayoutInfo visionLayoutInfo) {
        // Adopts the other object's list references rather than copying them; a null argument
        // leaves this object unchanged.
        if (visionLayoutInfo != null) {
            this.chatBlocks = visionLayoutInfo.getChatBlocks();
            this.screenBlocks = visionLayoutInfo.getScreenBlocks();
            this.imageCategory = visionLayoutInfo.getImageCategory();
        }
    }

    public List<VisionLayoutBlock> getChatBlocks() {
        return chatBlocks;
    }

    public void setChatBlocks(List<VisionLayoutBlock> chatBlocks) {
        this.chatBlocks = chatBlocks;
    }

    public List<VisionLayoutBlock> getScreenBlocks() {
        return screenBlocks;
    }

    public void setScreenBlocks(List<VisionLayoutBlock> screenBlocks) {
        this.screenBlocks = screenBlocks;
    }

    public VisionLayoutCategory getImageCategory() {
        return imageCategory;
    }

    public void setImageCategory(VisionLayoutCategory imageCategory) {
        this.imageCategory = imageCategory;
    }

    @Override
    public Bundle convertToBundle() {
        // Each block becomes its own Bundle; for example, two chat blocks become a list of two
        // Bundles under key_chat_blocks. A null list omits its key.
        Bundle bundle = new Bundle();
        if (this.chatBlocks != null) {
            ArrayList<Bundle> chatBlocksList = new ArrayList<>(this.chatBlocks.size());
            for (VisionLayoutBlock chatBlock : this.chatBlocks) {
                chatBlocksList.add(chatBlock.toBundle());
            }
            bundle.putParcelableArrayList(BUNDLE_KEY_CHAT_BLOCKS, chatBlocksList);
        }

        if (this.screenBlocks != null) {
            ArrayList<Bundle> screenBlocksList = new ArrayList<>(this.screenBlocks.size());
            for (VisionLayoutBlock screenBlock : this.screenBlocks) {
                screenBlocksList.add(screenBlock.toBundle());
            }
            bundle.putParcelableArrayList(BUNDLE_KEY_SCREEN_BLOCKS, screenBlocksList);
        }

        // The category goes in as its code; for example, HOTELS is stored as 4.
        bundle.putInt(BUNDLE_KEY_IMAGE_CATEGORY, imageCategory.getImageCategory());
        return bundle;
    }

    @Override
    public VisionResult<VisionLayoutInfo> convertToVisionResult(Bundle bundle) {
        // 101 is returned only when no bundle arrives at all; a bundle without resultCode gives 0
        // through getInt.
        int resultCode = 101;
        if (bundle != null) {
            // The bundle needs this class loader to unmarshal the VisionLayoutInfo parcelable
            // stored under vision_layout_result.
            bundle.setClassLoader(VisionLayoutInfo.class.getClassLoader());
            resultCode = bundle.getInt("resultCode");
            Parcelable parcelable = bundle.getParcelable("vision_layout_result");
            if (parcelable instanceof VisionLayoutInfo) {
                // Takes over the parcelled object's lists directly, replacing whatever this object
                // held.
                VisionLayoutInfo visionLayoutInfo = (VisionLayoutInfo) parcelable;
                this.chatBlocks = visionLayoutInfo.getChatBlocks();
                this.screenBlocks = visionLayoutInfo.getScreenBlocks();
                this.imageCategory = visionLayoutInfo.getImageCategory();
            } else {
                // No parcelable result, read the plain bundle fields instead
                ArrayList<Parcelable> chatBlocksArrayList = bundle.getParcelableArrayList(BUNDLE_KEY_CHAT_BLOCKS);
                // Decoded blocks are appended to the current lists, so entries already in
                // chatBlocks stay ahead of them.
                if (chatBlocksArrayList != null && chatBlocksArrayList.size() > 0) {
                    for (Parcelable chatBlockParcelable : chatBlocksArrayList) {
                        Bundle chatBlock = chatBlockParcelable instanceof Bundle ? (Bundle) chatBlockParcelable : null;
                        chatBlocks.add(VisionLayoutBlock.fromBundle(chatBlock));
                    }

                }
                ArrayList<Parcelable> screenBlocksArrayList = bundle.getParcelableArrayList(BUNDLE_KEY_SCREEN_BLOCKS);
                if (screenBlocksArrayList != null && screenBlocksArrayList.size() > 0) {
                    for (Parcelable screenBlockParcelable : screenBlocksArrayList) {
                        Bundle screenBlock = screenBlockParcelable instanceof Bundle
                            ? (Bundle) screenBlockParcelable : null;
                        screenBlocks.add(VisionLayoutBlock.fromBundle(screenBlock));
                    }
                }
                // A missing key defaults to 10, which maps to INVALID_CATEGORY, as does any code
                // outside 0 to 9; for example, 4 gives HOTELS.
                imageCategory = VisionLayoutCategory.getVisionLayoutCategory(
                    bundle.getInt(BUNDLE_KEY_IMAGE_CATEGORY, VisionLayoutCategory.INVALID_CATEGORY.getImageCategory()));
            }
        }
        // Wraps this object itself, now updated, rather than a copy.
        return new VisionResult<>(resultCode, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: chat list, screen list, then the category code.
        dest.writeTypedList(chatBlocks);
        dest.writeTypedList(screenBlocks);
        dest.writeInt(imageCategory.getImageCategory());
    }
}
