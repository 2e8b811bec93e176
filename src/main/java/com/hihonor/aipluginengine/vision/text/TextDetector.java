/*
 * Recognizes text in a single image through the vision engine, with the configured detect type
 * choosing the API and engine identifiers. The prepare override refreshes the supported language
 * list from the engine's reported abilities and rejects an unsupported configured language. detect
 * checks the image and runs prepare, then sends the bitmap, its original size and the detect mode
 * to getResult in a Bundle. Results reach the caller through a VisionCallback, or without one
 * through shared holders that the engine callback fills before signalling the VisionParam lock and
 * condition. stop asks the engine to halt only for some detect types and process modes.
 */
package com.hihonor.aipluginengine.vision.text;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;
import com.hihonor.aipluginengine.vision.common.IAIPluginVisionCallback;
import com.hihonor.aipluginengine.vision.common.InputImage;
import com.hihonor.aipluginengine.vision.common.VisionCallback;
import com.hihonor.aipluginengine.vision.common.VisionDetectBase;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionConfiguration;
import com.hihonor.aipluginengine.vision.visionkit.common.VisionParam;
import com.hihonor.aipluginengine.vision.visionkit.text.Text;
import com.hihonor.aipluginengine.vision.visionkit.text.config.TextConfiguration;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TextDetector extends VisionDetectBase {
    private static final String TAG = "TextDetector";

    // detect singleImage 10s timeout
    private static final int MAX_OCR_DETECT_TIME = 10000;

    /**
     * These size limits apply only when the detect type is 196609; other detect types accept any
     * image that passes checkInputImage.
     */
    private static final int DETECT_SCREEN_SHOT_MAXH = 15210;

    private static final int DETECT_SCREEN_SHOT_MAXW = 2200;

    /**
     * Starts as codes 0 through 10 and is replaced in prepare by the engine's list when that list
     * is non-empty; getSupportLanguageList returns this live list.
     */
    private ArrayList<Integer> mSupportLanguageList;

    private TextConfiguration mTextConfiguration;

    /**
     * Sent as textDetectMode in every request bundle; it is 0 unless setDetectMode is called.
     */
    private int detectMode = 0;

    public TextDetector() {
        mTextConfiguration = new TextConfiguration.Builder().build();
        mSupportLanguageList = new ArrayList<>();
        addDefaultLanguage();
    }

    public TextDetector(TextConfiguration configuration) {
        mTextConfiguration = configuration;
        mSupportLanguageList = new ArrayList<>();
        addDefaultLanguage();
    }

    @Override
    public int prepare() {
        // The base prepare must succeed before the language list is refreshed or checked.
        int resultStatus = super.prepare();
        if (resultStatus != 0) {
            return resultStatus;
        }
        // An absent or empty reported list keeps the previous contents, so the defaults remain
        // when the engine reports nothing.
        if (mAbility != null && mAbility.getIntegerArrayList("support_language_list") != null
                && mAbility.getIntegerArrayList("support_language_list").size() > 0) {
            mSupportLanguageList.clear();
            mSupportLanguageList.addAll(mAbility.getIntegerArrayList("support_language_list"));
        }

        if (mTextConfiguration == null) {
            return 200;
        }

        // A configured language missing from the list returns -2 even though the engine itself
        // prepared successfully.
        if (mSupportLanguageList == null || !mSupportLanguageList.contains(mTextConfiguration.getLanguage())) {
            return -2;
        }

        return resultStatus;
    }

    @Override
    protected int getAPIID() {
        // Detect type 196609 maps to 134145 and every other type to 134155; getEngineType returns
        // the detect type itself.
        if (mTextConfiguration.getDetectType() == 196609) {
            return 134145;
        } else {
            return 134155;
        }
    }

    @Override
    protected int getEngineType() {
        return mTextConfiguration.getDetectType();
    }

    @Override
    protected VisionConfiguration getConfiguration() {
        return mTextConfiguration;
    }

    public void setConfiguration(TextConfiguration configuration) {
        mTextConfiguration = configuration;
    }

    public ArrayList<Integer> getSupportLanguageList() {
        return mSupportLanguageList;
    }

    private void addDefaultLanguage() {
        // Resets the list to the eleven codes 0 through 10.
        mSupportLanguageList.clear();
        mSupportLanguageList.add(0);
        mSupportLanguageList.add(1);
        mSupportLanguageList.add(2);
        mSupportLanguageList.add(3);
        mSupportLanguageList.add(4);
        mSupportLanguageList.add(5);
        mSupportLanguageList.add(6);
        mSupportLanguageList.add(7);
        mSupportLanguageList.add(8);
        mSupportLanguageList.add(9);
        mSupportLanguageList.add(10);
    }

    /**
     * stop
     *
     * @return int
     */
    public int stop() {
        RunLog.d(TAG, "start stop text detect");
        if (mTextConfiguration == null || mReflect == null) {
            RunLog.d(TAG, "configuration is null or reflect is null");
            return 200;
        }
        // Stopping is refused with -2 for detect type 196609 or for process mode 1, before any
        // engine call.
        if ((mTextConfiguration.getDetectType() == 196609)
                || (mTextConfiguration.getProcessMode() == 1)) {
            return -2;
        }
        // Stays -1 if the reflective stopProcess call throws; otherwise it is the value that call
        // returns, cast to int.
        int stopCode = -1;
        try {
            stopCode = (int) mReflect.call("stopProcess").invoke();
        } catch (ReflectiveOperationException | IllegalArgumentException exception) {
            RunLog.e(TAG, "mix-built " + "release error: " + exception.getLocalizedMessage());
        }

        return stopCode;
    }

    /**
     * Requires checkInputImage to return 210; after that only detect type 196609 is size-limited,
     * so 1080 x 15210 passes and 2201 x 100 fails.
     */
    private boolean checkImage(InputImage inputImage) {
        int resultCode = checkInputImage(inputImage);
        if (resultCode != 210) {
            return false;
        }
        boolean checkResult = false;
        int inputH = inputImage.getBitmap().getHeight();
        int inputW = inputImage.getBitmap().getWidth();
        if (mTextConfiguration.getDetectType() != 196609) {
            checkResult = true;
        } else if (inputW <= DETECT_SCREEN_SHOT_MAXW && inputH <= DETECT_SCREEN_SHOT_MAXH) {
            checkResult = true;
        }
        return checkResult;
    }

    private IAIPluginVisionCallback getVisionCallback(boolean isAsync, final Text asyncResult,
            final VisionCallback<Text> visionCallBack, final VisionParam param, final int[] callBackResultCode) {
        return new IAIPluginVisionCallback.Stub() {
            @Override
            public void onResult(Bundle result) throws RemoteException {
                RunLog.d(TAG, "onResult");
                // Unlike the document callbacks, onResult always records success and leaves
                // parsing of the bundle to Text.fromBundle.
                callBackResultCode[0] = 0;
                Text text = Text.fromBundle(result);
                asyncResult.setText(text);

                if (isAsync) {
                    visionCallBack.onResult(asyncResult);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                RunLog.d(TAG, "onError");
                callBackResultCode[0] = errorCode;
                if (isAsync) {
                    visionCallBack.onError(errorCode);
                } else {
                    signal(param.getLock(), param.getCondition());
                }
            }
        };
    }

    private Bundle getBundle(InputImage inputImage) {
        Bundle bundle = new Bundle();
        // Width and height come from the caller's bitmap before getTargetBitmap is called, so the
        // engine receives the original size alongside the target bitmap.
        bundle.putInt("origin_width", inputImage.getBitmap().getWidth());
        bundle.putInt("origin_height", inputImage.getBitmap().getHeight());
        Bitmap image = getTargetBitmap(inputImage);
        bundle.putParcelable("bitmap_input", image);
        RunLog.d(TAG, "target bitmap is " + image.getWidth() + " * " + image.getHeight());
        bundle.putInt("textDetectMode", detectMode);
        return bundle;
    }

    /**
     * detect
     *
     * @param inputImage inputImage
     * @param textResult textResult
     * @param visionCallBack visionCallBack
     * @return int
     */
    public int detect(InputImage inputImage, Text textResult, VisionCallback<Text> visionCallBack) {
        RunLog.d(TAG, "detect text in plugin");
        if (textResult == null && visionCallBack == null) {
            return 200;
        }
        // check image and prepare engine
        boolean isAsync = visionCallBack != null;
        int resultCode = detectPrepare(inputImage, visionCallBack, isAsync);
        if (resultCode != 0) {
            return resultCode;
        }
        RunLog.d(TAG, "prepare result code = " + resultCode);

        // real detect
        final Text asyncResult = new Text();
        final int[] callBackResultCode = new int[1];
        // Unlike DocRefine, this VisionParam carries MAX_OCR_DETECT_TIME in milliseconds.
        final VisionParam param = new VisionParam(MAX_OCR_DETECT_TIME, TimeUnit.MILLISECONDS);
        IAIPluginVisionCallback callback = getVisionCallback(isAsync, asyncResult, visionCallBack, param,
                callBackResultCode);
        Bundle bundle = getBundle(inputImage);
        resultCode = getResult(isAsync, mTextConfiguration.getProcessMode(), bundle, callback, param);
        // request fail
        if (resultCode != 0) {
            return resultCode;
        }
        // call api fail
        if (callBackResultCode[0] != 0) {
            return callBackResultCode[0];
        }
        // text result is null
        if (textResult == null) {
            // The callback code was already checked to be 0, so an asynchronous call without an
            // output object ends here returning 0.
            RunLog.e(TAG, "detectImage: text is null");
            return callBackResultCode[0];
        }
        // Copies asyncResult into the caller's object; text results get no coordinate rescaling.
        textResult.setText(asyncResult);
        return 0;
    }

    /**
     * Returns 200 for an invalid image or a null configuration, and otherwise prepare's code,
     * which in asynchronous mode is also sent to onError. Because prepare is the override above,
     * an unsupported language surfaces here as -2.
     */
    private int detectPrepare(InputImage inputImage, VisionCallback<Text> visionCallBack, boolean isAsync) {
        if (!checkImage(inputImage) || mTextConfiguration == null) {
            if (isAsync) {
                visionCallBack.onError(200);
            }
            return 200;
        }
        int resultCode = prepare();
        if (resultCode != 0) {
            if (isAsync) {
                RunLog.e(TAG, "text detect can't start engine, try restart app, status " + resultCode);
                visionCallBack.onError(resultCode);
            }
            return resultCode;
        }
        return 0;
    }

    /**
     * Takes effect on the next detect call, since getBundle reads the field on every request.
     */
    public void setDetectMode(int mode) {
        this.detectMode = mode;
    }
}
