package com.hihonor.mcs.intelligence.vision.image.bean;

/**
 * 构图类的输出类
 *
 */

public class ImageCompositionInfo {

    /**
     * 图片构图的尺寸，通过ImageRatio类的getRatio方法拿到的字符串作为值来构造构图类
     */
    private String mScale = null;

    /**
     * 人脸框的位置，人脸位置 int[] = [rect_x, rect_y, rect_w, rect_h, index_x, index_y, index_w, index_h]，
     * 第一组矩形框为人脸框(未密化), 第二组矩形框为人脸构图系数框, 这是根据人脸框外扩得到的构图框(已密化)，人脸检测相关可以参考FaceDetectResult多个矩形框用int[]数组表示
     */
    private int[] mFaceRect = null;

    /**
     * Null until set; meant to hold an ImageScale string such as "4 3".
     */
    public String getScale() {
        return mScale;
    }

    public void setScale(String scale) {
        this.mScale = scale;
    }

    /**
     * Null until set; when filled, holds two rectangles of four ints each, eight values in all.
     */
    public int[] getFaceRect() {
        return mFaceRect;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show here.
     */
    public void setFaceRect(int[] faceRect) {
        this.mFaceRect = faceRect;
    }
}
