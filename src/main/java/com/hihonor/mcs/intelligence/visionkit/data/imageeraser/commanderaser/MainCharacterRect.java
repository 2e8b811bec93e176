package com.hihonor.mcs.intelligence.visionkit.data.imageeraser.commanderaser;

import android.os.Bundle;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * 指令图像擦除主体识别结果坐标结构类
 */
public class MainCharacterRect {
    private static final String TAG = "MainCharacterRect";

    // 宽度
    private static final String WIDTH = "width";

    // 高度
    private static final String HEIGHT = "height";

    // 主体识别X轴
    private static final String POSITION_X = "position_x";

    // 主体识别Y轴
    private static final String POSITION_Y = "position_y";

    // 主体识别的X轴
    private int x;

    // 主体识别的Y轴
    private int y;

    // 主体识别的宽度
    private int width;

    // 主体识别的高度
    private int height;

    /**
     * All fields default to 0.
     */
    public MainCharacterRect() {

    }

    /**
     * get x
     *
     * @return x
     */
    public int getX() {
        return x;
    }

    /**
     * set x
     *
     * @param x x
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * get y
     *
     * @return y
     */
    public int getY() {
        return y;
    }

    /**
     * set y
     *
     * @param y y
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * get width
     *
     * @return width
     */
    public int getWidth() {
        return width;
    }

    /**
     * set width
     *
     * @param width width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * get height
     *
     * @return height
     */
    public int getHeight() {
        return height;
    }

    /**
     * set height
     *
     * @param height height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * converToBundle
     *
     * @return Bundle Bundle from this
     */
    public Bundle converToBundle() {
        // Keys must stay in step with fromBundle and with the names CommandEraserInputParam relies
        // on for each rectangle.
        Bundle bundle = new Bundle();
        bundle.putInt(WIDTH, this.width);
        bundle.putInt(HEIGHT, this.height);
        bundle.putInt(POSITION_X, this.x);
        bundle.putInt(POSITION_Y, this.y);
        return bundle;
    }

    /**
     * fromBundle
     *
     * @param bundle bundle
     * @return MainCharacterRect
     */
    public MainCharacterRect fromBundle(Bundle bundle) {
        // CommandEraserInputParam skips null Bundles before calling, so this null return does not
        // reach its list.
        if (bundle == null) {
            VisionLog.error(TAG, "bundle is empty");
            return null;
        }
        MainCharacterRect rect = new MainCharacterRect();
        // Missing keys read as 0, so a partial Bundle gives a zero-sized rectangle instead of an
        // error.
        rect.setHeight(bundle.getInt(HEIGHT));
        rect.setWidth(bundle.getInt(WIDTH));
        rect.setX(bundle.getInt(POSITION_X));
        rect.setY(bundle.getInt(POSITION_Y));
        return rect;
    }
}
