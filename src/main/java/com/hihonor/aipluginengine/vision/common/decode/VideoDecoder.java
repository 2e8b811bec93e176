package com.hihonor.aipluginengine.vision.common.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RSInvalidStateException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import com.hihonor.aipluginengine.pdk.utils.log.RunLog;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Decodes the video track of one file into FrameData objects, either on the caller's thread or on
 * a pool thread that fills mFrameBuffer. Call setFile and the set* options before prepare; prepare
 * reads them once, and stop releases the codec, the extractor and every RenderScript context.
 */
public class VideoDecoder {
    private static final String TAG = "VideoDecoder";

    /**
     * single thread
     */
    public static final int RUN_MODE_SINGLE_THREAD = 0;

    /**
     * multi threads
     */
    public static final int RUN_MODE_MULTI_THREAD = 1;

    private static final float DEFAULT_FRAME_RATE = 30f;

    private static final double DOUBLE_VALUE = 1.25;

    private static final int BITS_PER_BYTE = 8;

    private static final int DECODE_MODE_SKIP = 0;

    private static final int DECODE_MODE_REQUEST = 1;

    private static final int DECODE_MODE_IFRAME = 2;

    private static final int DECODER_THREAD = 0;

    private static final int ROTATOR_SCALER_THREAD = 1;

    private static final int THREAD_POOL_SIZE = 2;

    private static final int WORK_QUEUE_CAP_CAPACITY = 8;

    private static final int AWAIT_TIME = 3;

    private static final int DEFAULT_VALUE = -1;

    private static final long DEFAULT_LONG_VALUE = -1;

    private static final long DEFAULT_TIMEOUT_US = 10000;

    private static final int TIME_MS_IN_ONE_SECOND = 1000;

    private static final int TIME_US_IN_ONE_SECOND = 1000000;

    private static final int FRAME_INTERVAL = 1000000;

    private static final int ORIENTATION_MIN = 90;

    private static final int ORIENTATION_MAX = 270;

    private static final int FRAME_TIME_STAMP = 1000;

    private static final int SR_BYTES = 4;

    private static final int WIDTH_STEP = 4;

    private static final int PLANES = 2;

    private static final int FORMAT_YUV420_888 = 1;

    private static final int FORMAT_NV21 = 2;

    private static final int TIME_VALUE = 120 * 60;

    private static final int PROGRESS_MAX = 100;

    private MediaExtractor mExtractor = new MediaExtractor();

    private MediaCodec mMediaCodec;

    private MediaFormat mMediaFormat = null;

    private float mOrgFrameRate;

    private float mFrameRate;

    private int mOrientation;

    private int mWidth;

    private int mHeight;

    private float mScale;

    private int mProgress;

    private long mDuration;

    private Context mContext;

    private String mFilePath;

    private boolean isSawInputEos = false;

    private boolean isSawOutputEos = false;

    private boolean isKeyFrameRateAva = false;

    private int mOutputFrameCount = 0;

    private int mFrameNumber = 0;

    private long mFrameTimestamp = 0;

    private Set<Long> mRequestedFrames = new TreeSet<>();

    private Iterator<Long> mRequestedFrameIterator;

    private long mNextRequestedFrame = 0;

    private int mFrameIntervalUs = FRAME_INTERVAL;

    private float mTargetOutputFrameRate = -1;

    private int mMaxOutputSize = -1;

    private int mSkipStep = 1;

    private int mDecodeMode = DECODE_MODE_SKIP;

    private int mRunMode = RUN_MODE_MULTI_THREAD;

    private boolean isStopFlag = false;

    private boolean isNeedCallback;

    private FrameDataBuffer mOriFrameBuffer = new FrameDataBuffer("OriFrameBuffer");

    private FrameDataBuffer mFrameBuffer = new FrameDataBuffer("FrameBuffer");

    private Paint mPaint = new Paint();

    private HashMap<Integer, Long> mFrameTimestamps;

    private ExecutorService mExecutor;

    private int mMaxDuration = -1389934592;

    private List<Long> mIFrameTimes = new ArrayList<>();

    private Set<Long> mDecodeFrameTimes = new HashSet<>();

    private RenderScript mRs;

    private ScriptIntrinsicYuvToRGB mYuvToRgbIntrinsic;

    private Allocation mAllocationIn;

    private Allocation mAllocationOut;

    private byte[] mOutBytes;

    private byte[] mRowDatas;

    private byte[] mNv21Bytes;

    /**
     * ctor
     *
     * @param context context
     */
    public VideoDecoder(Context context) {
        mContext = context;
    }

    /**
     * find video track in extractor
     *
     * @param extractor MediaExtractor
     * @return int
     */
    private static int getVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                RunLog.d(TAG, "Extractor selected track " + i + " (" + mime + "): " + format);
                return i;
            }
        }
        // -1 means the file has no track whose MIME type starts with "video/".
        return DEFAULT_VALUE;
    }

    /**
     * check whether image format can be supported
     *
     * @param image Image
     * @return boolean
     */
    private static boolean isImageFormatSupported(Image image) {
        int format = image.getFormat();
        switch (format) {
            case ImageFormat.YUV_420_888:
            case ImageFormat.NV21:
            case ImageFormat.YV12:
                return true;
            default:
                RunLog.d(TAG, "unsupported image format: " + format);
                return false;
        }
    }

    private boolean isSupportInternal(String path) throws IOException {
        boolean isSuccess = false;
        // Content URIs are opened through the resolver and handed to the extractor as a
        // descriptor. The descriptor is closed once setDataSource returns.
        if (path.startsWith("content://")) {
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                parcelFileDescriptor = mContext.getContentResolver()
                        .openFileDescriptor(Uri.parse(path), "r");
                if (parcelFileDescriptor == null) {
                    RunLog.w(TAG, "openFileDescriptor error.");
                    return false;
                }
                FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                mExtractor.setDataSource(fd);
                isSuccess = true;
            } finally {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            }
        } else {
            mExtractor.setDataSource(path);
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * check whether current video can be supported
     *
     * @param path file path
     * @return true means supported, false means not support
     */
    public boolean isSupport(String path) {
        RunLog.d(TAG, "file path=" + path);
        try {
            if (!isSupportInternal(path)) {
                return false;
            }
            int trackIndex = getVideoTrack(mExtractor);
            if (trackIndex < 0) {
                RunLog.w(TAG, "no video track in file");
                return false;
            }
        } catch (IOException e) {
            RunLog.e(TAG, "isSupport exception occur!");
            return false;
        }
        return true;
    }

    /**
     * set the request frames which want to be decoded
     *
     * @param frames set
     */
    public void setRequestFrames(Set<Long> frames) {
        // A null set keeps the previous request times but still switches to request mode.
        if (frames != null) {
            mRequestedFrames.clear();
            mRequestedFrames.addAll(frames);
            mRequestedFrameIterator = mRequestedFrames.iterator();
            if (mRequestedFrameIterator.hasNext()) {
                mNextRequestedFrame = mRequestedFrameIterator.next();
                RunLog.d(TAG, "next request frame is: " + mNextRequestedFrame);
            }
            RunLog.d(TAG, "requested frames " + mRequestedFrames);
        }
        // Request mode is set even when no frames are given. The first request time stays at its
        // previous value, 0 by default.
        mDecodeMode = DECODE_MODE_REQUEST;
    }

    /**
     * if only decode iframes
     *
     * @param isIFrameDecode boolean
     */
    public void setIFrameDecode(boolean isIFrameDecode) {
        // Passing false does not leave I-frame mode once it is set.
        if (isIFrameDecode) {
            mDecodeMode = DECODE_MODE_IFRAME;
        }
    }

    /**
     * set file path
     *
     * @param path file path
     */
    public void setFile(String path) {
        mFilePath = path;
    }

    /**
     * show supported color format by codec
     *
     * @param caps MediaCodecInfo.CodecCapabilities
     */
    private void showSupportedColorFormat(MediaCodecInfo.CodecCapabilities caps) {
        RunLog.d(TAG, "supported color format: ");
        int[] formatList = caps.colorFormats;
        for (int format : formatList) {
            RunLog.d(TAG, format + "\t");
        }
    }

    /**
     * check whether color format can be supported
     *
     * @param colorFormat format
     * @param caps MediaCodecInfo.CodecCapabilities
     * @return boolean
     */
    private boolean isColorFormatSupported(int colorFormat, MediaCodecInfo.CodecCapabilities caps) {
        int[] formatList = caps.colorFormats;
        for (int format : formatList) {
            if (format == colorFormat) {
                return true;
            }
        }
        return false;
    }

    /**
     * stop decoder
     */
    public void stop() {
        // The flag is set and the frame buffer stopped before the executor shuts down, so the
        // decoder loop can leave and any blocked buffer call can return within the wait.
        isStopFlag = true;
        mFrameBuffer.stop();
        if (mExecutor != null) {
            mExecutor.shutdown();
            try {
                if (!mExecutor.awaitTermination(AWAIT_TIME, TimeUnit.SECONDS)) {
                    RunLog.e(TAG, "executor termination failed");
                }
            } catch (InterruptedException e) {
                RunLog.e(TAG, "executor termination failed: " + e);
            }
            mExecutor = null;
        }
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } catch (MediaCodec.CodecException e) {
                RunLog.e(TAG, "mediacode stop failed !!!");
            } catch (IllegalStateException e) {
                RunLog.e(TAG, "mediacode stop failed, catch the IllegalStateException !!!");
            } finally {
                try {
                    mMediaCodec.release();
                    mMediaCodec = null;
                } catch (MediaCodec.CodecException e) {
                    RunLog.e(TAG, "mediacode release failed !!!");
                } catch (IllegalStateException e) {
                    RunLog.e(TAG, "mediacode release failed, catch the IllegalStateException !!!");
                }
            }
        }
        // The extractor is nulled here, so an instance cannot be prepared again after stop.
        if (mExtractor != null) {
            mExtractor.release();
            mExtractor = null;
        }
        if (mFrameTimestamps != null) {
            mFrameTimestamps.clear();
        }
        if (mRequestedFrames != null) {
            mRequestedFrames.clear();
        }
        if (mIFrameTimes != null) {
            mIFrameTimes.clear();
        }
        if (mDecodeFrameTimes != null) {
            mDecodeFrameTimes.clear();
        }
        // This releases every RenderScript context in the process, not only mRs.
        RenderScript.releaseAllContexts();
    }

    /**
     * prepare decoder
     *
     * @return true means ok, false means error
     */
    public boolean prepare() {
        if (mFilePath == null) {
            RunLog.e(TAG, "file is not set");
            return false;
        }
        mFrameNumber = 0;
        mFrameTimestamp = DEFAULT_LONG_VALUE;
        mFrameTimestamps = new HashMap<>();
        try {
            if (!prepareFile()) {
                RunLog.i(TAG, "prepareFileResult");
                return false;
            }
            isSawInputEos = false;
            isSawOutputEos = false;
            mOutputFrameCount = 0;
            // Output properties must be computed before configure. calculateTargetFrameTime relies
            // on the frame rate and skip step set here.
            if (!calculateOutputProperty() || !prepareRs()) {
                RunLog.i(TAG, "calculateOutputProperty");
                return false;
            }
            mMediaCodec.configure(mMediaFormat, null, null, 0);
            mMediaCodec.start();
        } catch (IllegalArgumentException | IllegalStateException | MediaCodec.CryptoException e) {
            RunLog.e(TAG, "configure or start error: get Exception error,  " + e.getMessage());
            return false;
        }
        return prepareMultiThread();
    }

    private boolean prepareMultiThread() {
        if (mRunMode == RUN_MODE_MULTI_THREAD) {
            // Both core and maximum are two threads, with a bounded queue of 8. Only the decoder
            // task is submitted here.
            mExecutor = new ThreadPoolExecutor(
                    THREAD_POOL_SIZE,
                    THREAD_POOL_SIZE,
                    0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(WORK_QUEUE_CAP_CAPACITY));
            // The flag is cleared before the decoder task starts so that its loop runs.
            isStopFlag = false;
            Runnable decode = getRunnable(DECODER_THREAD);
            if (decode == null) {
                RunLog.e(TAG, "unable to run decoder thread");
                return false;
            }
            mExecutor.execute(decode);
            RunLog.i(TAG, "run multi threads");
        } else {
            mExecutor = null;
            RunLog.i(TAG, "run single thread");
        }
        return true;
    }

    private boolean prepareFile() {
        try {
            if (mFilePath.startsWith("content://")) {
                ParcelFileDescriptor parcelFileDescriptor = null;
                try {
                    parcelFileDescriptor = mContext.getContentResolver()
                            .openFileDescriptor(Uri.parse(mFilePath), "r");
                    if (parcelFileDescriptor == null) {
                        RunLog.w(TAG, "openFileDescriptor error.");
                        return false;
                    }
                    FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
                    mExtractor.setDataSource(fd);
                } catch (SecurityException e) {
                    RunLog.e(TAG, "Video Path is not exported!");
                    return false;
                } finally {
                    if (parcelFileDescriptor != null) {
                        parcelFileDescriptor.close();
                    }
                }
            } else {
                mExtractor.setDataSource(mFilePath);
            }
            int trackIndex = getVideoTrack(mExtractor);
            if (trackIndex < 0) {
                RunLog.w(TAG, "no video track in file: " + mFilePath);
                return false;
            }
            mExtractor.selectTrack(trackIndex);
            mMediaFormat = mExtractor.getTrackFormat(trackIndex);
            if (mMediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                mDuration = mMediaFormat.getLong(MediaFormat.KEY_DURATION);
                // mDuration is in microseconds, and dividing by 1000 gives milliseconds before
                // comparing with mMaxDuration. The extractor is released here and set to null only
                // by stop.
                if (mDuration / TIME_MS_IN_ONE_SECOND > mMaxDuration) {
                    mExtractor.release();
                    RunLog.i(TAG, "Video length is " + mDuration
                            + "us larger than " + mMaxDuration + "us");
                    return false;
                }
            }
            String mime = mMediaFormat.getString(MediaFormat.KEY_MIME);
            mMediaCodec = MediaCodec.createDecoderByType(mime);
            showSupportedColorFormat(mMediaCodec.getCodecInfo().getCapabilitiesForType(mime));
            // Output must be YUV420 flexible so getOutputImage returns planes that
            // getDataFromImage can convert. Decoders without it are refused.
            if (isColorFormatSupported(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,
                    mMediaCodec.getCodecInfo().getCapabilitiesForType(mime))) {
                mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                        MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
                RunLog.i(TAG, "set decode color format YUV420Flexible to type ");
                return true;
            }
            RunLog.w(TAG, "unable to set decode color format YUV420Flexible, it is not supported");
            return false;
        } catch (IOException | IllegalArgumentException e) {
            RunLog.e(TAG, "prepare error: Exception, " + e.getMessage());
            return false;
        }
    }

    private boolean calculateOutputProperty() {
        if (mMediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            isKeyFrameRateAva = true;
            mOrgFrameRate = mMediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
            if ((mTargetOutputFrameRate <= 0) || (mOrgFrameRate <= mTargetOutputFrameRate)) {
                mSkipStep = 1;
                mFrameRate = mOrgFrameRate;
            } else {
                // The skip step is truncated, so the real output rate can be above the target. For
                // example, 30 fps with a target of 12 gives a step of 2 and 15 fps.
                mSkipStep = (int) (mOrgFrameRate / mTargetOutputFrameRate);
                mFrameRate = mOrgFrameRate / mSkipStep;
            }
        } else {
            RunLog.e(TAG, "frame rate error");
            mSkipStep = 1;
            mFrameRate = DEFAULT_FRAME_RATE;
        }
        if (mMediaFormat.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
            mFrameIntervalUs = mMediaFormat.getInteger(
                    MediaFormat.KEY_I_FRAME_INTERVAL) * TIME_US_IN_ONE_SECOND;
        } else {
            RunLog.e(TAG, "get frame interval error");
            mFrameIntervalUs = FRAME_INTERVAL;
        }
        if (mMediaFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            mOrientation = mMediaFormat.getInteger(MediaFormat.KEY_ROTATION);
        } else {
            RunLog.e(TAG, "get orientation error");
            mOrientation = 0;
        }
        calculateOutputPropertyScale();
        calculateTargetFrameTime();
        RunLog.d(TAG, "mSkipStep: " + mSkipStep + ", mFrameRate: " + mFrameRate + ", mOrientation: "
                + mOrientation + ", mScale: " + mScale + ", mWidth: " + mWidth + ", mHeight: "
                + mHeight);
        return true;
    }

    private void calculateOutputPropertyScale() {
        try {
            // For 90 and 270 degree rotation the output is portrait relative to the coded frame,
            // so width and height swap before scaling.
            if (mOrientation == ORIENTATION_MIN || mOrientation == ORIENTATION_MAX) {
                mWidth = mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                mHeight = mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            } else {
                mWidth = mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                mHeight = mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
            }
            int min = mWidth > mHeight ? mHeight : mWidth;
            if (mMaxOutputSize <= 0 || mWidth <= 0 || mHeight <= 0) {
                mScale = 1f;
            } else {
                // The scale makes the shorter side fit mMaxOutputSize and never enlarges. The
                // width is then truncated to a multiple of 4 and the scale recomputed from it. For
                // example, 1920x1080 with a maximum of 720 gives a scale of 0.667, a width of 1280
                // and a height of 720.
                mScale = ((float) mMaxOutputSize) / min;
                if (mScale >= 1f) {
                    mScale = 1f;
                } else {
                    // keep the output width a multiple of WIDTH_STEP
                    int width = ((int) (((float) mWidth) * mScale) / WIDTH_STEP) * WIDTH_STEP;
                    mScale = ((float) width) / mWidth;
                    mWidth = width;
                    mHeight = ((int) (mHeight * mScale));
                }
            }
        } catch (ClassCastException e) {
            RunLog.e(TAG, "get w/h error");
            // -1 width and height mark that the track size could not be read; the scale stays 1.
            mWidth = DEFAULT_VALUE;
            mHeight = DEFAULT_VALUE;
            mScale = 1f;
        }
    }

    private void calculateTargetFrameTime() {
        // Only I-frame mode replaces the request set here. Request mode keeps the times given to
        // setRequestFrames.
        if (mDecodeMode != DECODE_MODE_IFRAME) {
            return;
        }
        if (mRequestedFrames == null) {
            return;
        }
        if (!mRequestedFrames.isEmpty()) {
            mRequestedFrames.clear();
        }
        float orgFrameRate = DEFAULT_FRAME_RATE;
        int averageFrameRate = 30;
        if (mOrgFrameRate > 0) {
            orgFrameRate = mOrgFrameRate;
            averageFrameRate = (int) mOrgFrameRate;
        }

        int skipStep = averageFrameRate;
        if (mSkipStep > 1) {
            skipStep = mSkipStep;
        }
        long currentFrameTime = 0L;
        // The frame period is in microseconds, matching mDuration and the extractor sample times.
        long interval = (long) (TIME_US_IN_ONE_SECOND / orgFrameRate);
        int i = 0;
        // This builds target times every skipStep frames from 0 up to the duration, and always
        // adds the duration itself. For example, at 30 fps with no skip, the interval is 33333 us,
        // so the targets are 0, 999990, 1999980 and so on, about one per second.
        while (currentFrameTime < mDuration) {
            mRequestedFrames.add(currentFrameTime);
            i++;
            currentFrameTime = skipStep * interval * i;
        }
        mRequestedFrames.add(mDuration);
        mRequestedFrameIterator = mRequestedFrames.iterator();
        if (mRequestedFrameIterator.hasNext()) {
            mNextRequestedFrame = mRequestedFrameIterator.next();
            RunLog.d(TAG, "next request frame is: " + mNextRequestedFrame);
        }
    }

    /**
     * prepare rs
     *
     * @return true or false.
     */
    public boolean prepareRs() {
        int width;
        int height;
        try {
            // The RenderScript allocations use the coded size from the track format, not the
            // rotated and scaled mWidth and mHeight. convertYuvtoBitmap input must match this
            // size.
            width = mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            height = mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        } catch (ClassCastException e) {
            RunLog.e(TAG, "get w/h error");
            return false;
        }
        mRs = RenderScript.create(mContext);
        if (mRs == null) {
            RunLog.e(TAG, "RenderScript create fail");
            return false;
        }
        mYuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(mRs, Element.RGBA_8888(mRs));

        Type.Builder yuv = new Type.Builder(mRs, Element.U8(mRs))
                .setX(width).setY(height).setYuvFormat(ImageFormat.NV21);
        mAllocationIn = Allocation.createTyped(mRs, yuv.create(), Allocation.USAGE_SCRIPT);

        Type.Builder rgba = new Type.Builder(mRs, Element.RGBA_8888(mRs))
                .setX(width).setY(height);
        mAllocationOut = Allocation.createTyped(mRs, rgba.create(), Allocation.USAGE_SCRIPT);

        // Four bytes per RGBA pixel; the constant shares its value with WIDTH_STEP.
        mOutBytes = new byte[width * height * WIDTH_STEP];
        mNv21Bytes = null;
        return true;
    }

    /**
     * get runnable
     *
     * @param id token
     * @return result
     */
    protected Runnable getRunnable(int id) {
        Runnable runnable = null;
        switch (id) {
            case DECODER_THREAD:
                runnable = new DecoderRunnable();
                break;
            case ROTATOR_SCALER_THREAD:
                runnable = new RotatorAndScalerRunnable();
                break;
            default:
                break;
        }
        return runnable;
    }

    /**
     * set expected output frame rate, used to skip some frames
     *
     * @param targetOutputFrameRate float
     */
    public void setTargetOutputFrameRate(float targetOutputFrameRate) {
        this.mTargetOutputFrameRate = targetOutputFrameRate;
    }

    /**
     * @param maxOutputSize output size
     */
    public void setMaxOutputSize(int maxOutputSize) {
        this.mMaxOutputSize = maxOutputSize;
    }

    /**
     * set run mode
     *
     * @param runMode run mode
     */
    public void setRunMode(int runMode) {
        this.mRunMode = runMode;
    }

    /**
     * get frame width
     *
     * @return frame width
     */
    public int getWidth() {
        return mWidth;
    }

    /**
     * get frame height
     *
     * @return frame height
     */
    public int getHeight() {
        return mHeight;
    }

    /**
     * get duration
     *
     * @return duration
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * map frame number to frame timestamp(us), start with 0.
     *
     * @return frame number -> timestamp(us)
     */
    public Map<Integer, Long> getFrameTimestamp() {
        return mFrameTimestamps;
    }

    /**
     * get frame rate
     *
     * @return frame rate
     */
    public float getFrameRate() {
        return mFrameRate;
    }

    /**
     * set frame rate
     *
     * @param frameRate frame rate
     */
    public void setFrameRate(float frameRate) {
        this.mFrameRate = frameRate;
    }

    /**
     * get skip step
     *
     * @return skip step
     */
    public int getSkipStep() {
        return mSkipStep;
    }

    /**
     * set skip step
     *
     * @param skipStep skip step
     */
    public void setSkipStep(int skipStep) {
        this.mSkipStep = skipStep;
    }

    /**
     * get frame scale factor
     *
     * @return scale factor
     */
    public float getScale() {
        return mScale;
    }

    /**
     * get max duration
     *
     * @return max duration
     */
    public int getMaxDuration() {
        return mMaxDuration;
    }

    /**
     * set max duration
     *
     * @param duration max duration
     */
    public void setMaxDuration(int duration) {
        mMaxDuration = duration;
    }

    /**
     * get next decoded frame data
     *
     * @return next frame data
     */
    public FrameData getNextFrameData() {
        FrameData frameData = null;
        try {
            // In multi-thread mode the frame comes from the buffer filled by DecoderRunnable.
            // Otherwise decoding runs here, on the caller's thread.
            if (mRunMode == RUN_MODE_MULTI_THREAD) {
                frameData = mFrameBuffer.getFrameData();
            } else {
                if (mDecodeMode == DECODE_MODE_IFRAME) {
                    // In single-thread mode this seek runs on every call, not only the first.
                    seekToFirstIFrame();
                }
                // This loops until one output frame or EOS arrives. Each pass queues at most one
                // input buffer and waits up to 10 ms for output.
                while (frameData == null && !isEnd()) {
                    frameData = getFrameData();
                }
                if (frameData != null && frameData.isValid()) {
                    // Only valid frames get a frame number, so numbers stay consecutive over
                    // delivered frames.
                    mFrameTimestamps.put(mFrameNumber, mFrameTimestamp);
                    mFrameNumber++;
                }
            }
        } catch (IllegalStateException | MediaCodec.CryptoException e) {
            RunLog.e(TAG, "getNextFrameData error : MediaCodec report CryptoException state!");
        }
        return frameData;
    }

    private FrameData getFrameData() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            if (!isSawOutputEos && mMediaCodec != null) {
                sawInputEos();
                int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(info, DEFAULT_TIMEOUT_US);
                if (outputBufferIndex >= 0) {
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        isSawOutputEos = true;
                    }
                    // Buffers with size 0 are not converted. They are not released here either.
                    boolean isDoRender = (info.size != 0);
                    if (isDoRender) {
                        return getFrameDataById(outputBufferIndex);
                    }
                }
            }
        } catch (IllegalStateException | MediaCodec.CryptoException e) {
            RunLog.e(TAG, "framedata error : report Exception state, " + e.getMessage());
            // Any codec error ends decoding by faking output EOS, so callers' loops on isEnd stop.
            isSawOutputEos = true;
        }
        return null;
    }

    private void sawInputEos() {
        if (isSawInputEos) {
            return;
        }
        try {
            int bufferIndex = mMediaCodec.dequeueInputBuffer(DEFAULT_TIMEOUT_US);
            if (bufferIndex < 0) {
                return;
            }
            if (mDecodeMode == DECODE_MODE_REQUEST) {
                seekIfNeed();
            }
            ByteBuffer buffer = mMediaCodec.getInputBuffer(bufferIndex);
            if (buffer == null) {
                RunLog.d(TAG, "inputBuffer is null in sawInputEos()");
                return;
            }
            // A negative sample size means the extractor has no more samples. An empty buffer
            // flagged EOS is queued so the codec flushes its remaining output.
            int sampleSize = mExtractor.readSampleData(buffer, 0);
            if (sampleSize < 0) {
                mMediaCodec.queueInputBuffer(bufferIndex, 0, 0, 0,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                isSawInputEos = true;
            } else {
                long presentationTimeUs = mExtractor.getSampleTime();
                mMediaCodec.queueInputBuffer(bufferIndex, 0, sampleSize, presentationTimeUs, 0);
                mExtractor.advance();
            }
        } catch (MediaCodec.CodecException e) {
            RunLog.e(TAG, "sawInputEOS error : Mediacodec report CodecException state !");
        } catch (IllegalStateException | IllegalArgumentException | MediaCodec.CryptoException
                e) {
            RunLog.e(TAG, "sawInputEOS error : Mediacodec report Exception state !");
        }
    }

    private FrameData getFrameDataById(int outputBufferIndex) {
        FrameData frameData = null;
        // In skip mode only every mSkipStep-th output buffer is converted. For example, with a
        // step of 3, buffers 0, 3, 6 and so on are kept. Skipped buffers must still be released
        // and counted, or the codec runs out of output buffers and the modulo drifts.
        if ((mDecodeMode == DECODE_MODE_SKIP) && (mOutputFrameCount % mSkipStep != 0)) {
            mMediaCodec.releaseOutputBuffer(outputBufferIndex, true);
            mOutputFrameCount++;
            return null;
        }
        Image image = mMediaCodec.getOutputImage(outputBufferIndex);
        if (image == null) {
            return null;
        }
        // Image timestamps are in nanoseconds. Dividing by 1000 yields microseconds, the unit used
        // by the extractor, mDuration and the requested frame set.
        mFrameTimestamp = image.getTimestamp() / FRAME_TIME_STAMP;
        frameData = new FrameData();
        frameData.setTimestamp(mFrameTimestamp);
        boolean isValid = checkValid(mFrameTimestamp);
        frameData.setValid(isValid);
        if (isValid) {
            byte[] data = getDataFromImage(image, FORMAT_NV21);
            // An empty conversion result means an image format that cannot be converted. Decoding
            // is ended by marking output EOS instead of looping on frames that cannot be produced.
            if (data == null || data.length <= 0) {
                isSawOutputEos = true;
                frameData = null;
            } else {
                frameData.setYuvByte(data);
                frameData.setWidth(image.getCropRect().width());
                frameData.setHeight(image.getCropRect().height());
                mDecodeFrameTimes.add(mFrameTimestamp);
            }
        }
        // In I-frame mode, after each output the extractor jumps to the sync frame before the next
        // target time. If the input is already at or past the target, no seek is needed and the
        // frame is returned at once.
        if (mDecodeMode == DECODE_MODE_IFRAME) {
            if (mRequestedFrameIterator.hasNext()) {
                mNextRequestedFrame = mRequestedFrameIterator.next();
                long sampleTime = mExtractor.getSampleTime();
                if (sampleTime >= mNextRequestedFrame) {
                    image.close();
                    mMediaCodec.releaseOutputBuffer(outputBufferIndex, true);
                    mOutputFrameCount++;
                    return frameData;
                }
                mExtractor.seekTo(mNextRequestedFrame, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                long seekTime = mExtractor.getSampleTime();
                // advance until the seek lands on a sync frame past the current position
                while (seekTime <= sampleTime && mRequestedFrameIterator.hasNext()) {
                    mNextRequestedFrame = mRequestedFrameIterator.next();
                    mExtractor.seekTo(mNextRequestedFrame, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    seekTime = mExtractor.getSampleTime();
                }
                // The sync frame time landed on is recorded so that checkValid accepts the decoded
                // frame carrying exactly that timestamp.
                mIFrameTimes.add(seekTime);
            } else {
                // -1 marks that no requested times remain. seekIfNeed and seekToFirstIFrame test
                // for a value of zero or more before seeking.
                mNextRequestedFrame = -1;
            }
        }
        image.close();
        mMediaCodec.releaseOutputBuffer(outputBufferIndex, true);
        mOutputFrameCount++;
        return frameData;
    }

    private void seekIfNeed() {
        // This advances to the next requested time only once the last output has reached the
        // current one. Input is fed ahead of output, so this runs a few frames late; the seek goes
        // to the previous sync frame.
        if ((mFrameTimestamp >= mNextRequestedFrame) && (mNextRequestedFrame >= 0)) {
            if (mRequestedFrameIterator.hasNext()) {
                mNextRequestedFrame = mRequestedFrameIterator.next();
                long sampleTime = mExtractor.getSampleTime();
                // A seek happens only when the current sample lies before the I-frame interval
                // boundary at or below the target. Targets within the current interval are reached
                // by decoding forward instead. For example, with a 1 s interval and a 2.5 s
                // target, the code seeks only if the sample is before 2.0 s.
                if (sampleTime < (mNextRequestedFrame / mFrameIntervalUs) * mFrameIntervalUs) {
                    mExtractor.seekTo(mNextRequestedFrame, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    RunLog.d(TAG, "seekTo: " + mExtractor.getSampleTime());
                }
            } else {
                mNextRequestedFrame = -1;
            }
        }
    }

    private void seekToFirstIFrame() {
        if (mNextRequestedFrame >= 0) {
            mExtractor.seekTo(mNextRequestedFrame, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long sampleTime = mExtractor.getSampleTime();
            if (!mIFrameTimes.contains(sampleTime)) {
                mIFrameTimes.add(sampleTime);
            }
        }
    }

    private boolean checkValid(long frameTime) {
        if (mDecodeMode == DECODE_MODE_REQUEST) {
            return mRequestedFrames.contains(frameTime);
        }
        if (mDecodeMode == DECODE_MODE_IFRAME) {
            // Seeks can make the codec emit the same timestamp twice. Times already delivered are
            // rejected so each I-frame is returned once.
            if (mDecodeFrameTimes.contains(frameTime)) {
                return false;
            }
            return mIFrameTimes.contains(frameTime);
        }
        return true;
    }

    private Bitmap rotateAndScaleBitmap(Bitmap bitmap, int orientation, float scale) {
        if (bitmap == null) {
            RunLog.w(TAG, "the rotated bimap is null");
            return bitmap;
        }
        if ((orientation == 0) && (scale >= 1.0)) {
            return bitmap;
        }
        float pivotX = bitmap.getWidth() / 2.0f;
        float pivotY = bitmap.getHeight() / 2.0f;
        Matrix matrix = new Matrix();
        matrix.setRotate(orientation, pivotX, pivotY);
        int outWidth = (int) (bitmap.getWidth() * scale);
        int outHeight = (int) (bitmap.getHeight() * scale);
        if (orientation == ORIENTATION_MIN || orientation == ORIENTATION_MAX) {
            // Rotating by 90 or 270 degrees about the centre leaves the image offset by half the
            // size difference. This translation moves it back inside the swapped output bounds.
            int offset = (bitmap.getWidth() - bitmap.getHeight()) / 2;
            matrix.postTranslate(-offset, offset);
            outWidth = (int) (bitmap.getHeight() * scale);
            outHeight = (int) (bitmap.getWidth() * scale);
        }
        matrix.postScale(scale, scale);
        Bitmap outputBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(bitmap, matrix, mPaint);
        // The input bitmap is recycled once the output is drawn, so callers must not use it after
        // this call.
        if ((outputBitmap != bitmap) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return outputBitmap;
    }

    /**
     * get the end flag
     *
     * @return end flag
     */
    public boolean isEnd() {
        return isSawOutputEos;
    }

    private byte[] getDataFromImage(Image image, int colorFormat) {
        RunLog.d(TAG, "will getDataFromImage()");
        if (!isImageFormatSupported(image)) {
            RunLog.d(TAG, "can't convert Image to byte array, format " + image.getFormat());
            return new byte[0];
        }
        Rect crop = image.getCropRect();
        int format = image.getFormat();
        int width = crop.width();
        int height = crop.height();
        Image.Plane[] planes = image.getPlanes();
        // Output size is taken from the format's bits per pixel. For a 12-bit YUV 4:2:0 frame of
        // 640x480, that is 640 * 480 * 12 / 8 = 460800 bytes. The array is allocated fresh per
        // frame, so the returned array is not overwritten by the next frame.
        mNv21Bytes = new byte[width * height * ImageFormat.getBitsPerPixel(format) / BITS_PER_BYTE];
        // The row scratch buffer is sized to the luma row stride and is reused while that stride
        // stays the same. Chroma rows read through it never exceed this length for 4:2:0 data.
        if ((mRowDatas == null) || (mRowDatas.length != planes[0].getRowStride())) {
            mRowDatas = new byte[planes[0].getRowStride()];
        }
        return getNv21Bytes(planes, width, height, colorFormat, crop);
    }

    private byte[] getNv21Bytes(Image.Plane[] planes, int width, int height, int colorFormat,
            Rect crop) {
        int channelOffset = 0;
        int outputStride = 1;
        for (int i = 0; i < planes.length; i++) {
            switch (i) {
                case 0:
                    channelOffset = 0;
                    outputStride = 1;
                    break;
                case 1:
                    if (colorFormat == FORMAT_YUV420_888) {
                        channelOffset = width * height;
                        outputStride = 1;
                    } else if (colorFormat == FORMAT_NV21) {
                        // In the NV21 layout, V and U interleave after the Y block, with V first.
                        // Plane 1 (U) therefore starts one byte in (width * height + 1) and plane
                        // 2 (V) starts at width * height, each written at every second byte.
                        channelOffset = width * height + 1;
                        outputStride = 2;
                    }
                    break;
                case PLANES:
                    if (colorFormat == FORMAT_YUV420_888) {
                        // In planar I420 order, V follows Y and U. For a 4x4 frame that is 16 + 4
                        // = 20 bytes, which is width * height * 1.25.
                        channelOffset = (int) (width * height * DOUBLE_VALUE);
                        outputStride = 1;
                    } else if (colorFormat == FORMAT_NV21) {
                        channelOffset = width * height;
                        outputStride = PLANES;
                    }
                    break;
                default:
                    RunLog.w(TAG, "illegal plane " + i);
                    break;
            }
            channelOffset = getChannelOffset(planes[i], width, height, crop, channelOffset,
                    outputStride, i);
        }
        return mNv21Bytes;
    }

    private int getChannelOffset(Image.Plane plane, int width, int height, Rect crop,
            int channelOffset, int outputStride, int planeIndex) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        int shift = planeIndex == 0 ? 0 : 1;
        int widthIn = width >> shift;
        int heightIn = height >> shift;
        // Chroma planes are half size in both directions, so the crop origin is halved too. For
        // example, a crop starting at (10, 20) begins the U and V reads at column 5, row 10.
        buffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
        for (int row = 0; row < heightIn; row++) {
            int length;
            if (pixelStride == 1 && outputStride == 1) {
                length = widthIn;
                buffer.get(mNv21Bytes, channelOffset, length);
                channelOffset += length;
            } else {
                // With an interleaved plane (pixelStride 2), one row of widthIn samples spans
                // (widthIn - 1) * 2 + 1 bytes. The last row of a plane may not be padded to the
                // full stride, so reading rowStride bytes could run past the buffer.
                length = (widthIn - 1) * pixelStride + 1;
                buffer.get(mRowDatas, 0, length);
                for (int col = 0; col < widthIn; col++) {
                    mNv21Bytes[channelOffset] = mRowDatas[col * pixelStride];
                    channelOffset += outputStride;
                }
            }
            // The skip to the next row is done only between rows. After the last row the position
            // may already be at the end of the buffer, and moving past it would throw.
            if (row < heightIn - 1) {
                buffer.position(buffer.position() + rowStride - length);
            }
        }
        return channelOffset;
    }

    /**
     * convert yuv to bitmap.
     *
     * @param src    src array.
     * @param format image format.
     * @param width  width
     * @param height height
     * @return bitmap
     */
    public Bitmap convertYuvtoBitmap(byte[] src, int format, int width, int height) {
        if (src == null) {
            RunLog.e(TAG, "convertYuvtoBitmap the src data is null");
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try {
            // src must be NV21 data of the size given to prepareRs. width and height only size the
            // returned bitmap.
            mAllocationIn.copyFrom(src);
            mYuvToRgbIntrinsic.setInput(mAllocationIn);
            mYuvToRgbIntrinsic.forEach(mAllocationOut);
            mAllocationOut.copyTo(mOutBytes);
            mAllocationOut.copyTo(bitmap);
        } catch (RSInvalidStateException | RSIllegalArgumentException e) {
            RunLog.e(TAG, "convertYuvtoBitmap error, width: " + width + "height: " + height);
            return null;
        }
        return bitmap;
    }

    /**
     * get output frame count.
     *
     * @return frame count of output
     */
    public int getOutputFrameCount() {
        return mOutputFrameCount;
    }

    /**
     * get original frame rate.
     *
     * @return float
     */
    public float getOrgFrameRate() {
        return mOrgFrameRate;
    }

    /**
     * get isKeyFrameRateAva.
     *
     * @return boolean
     */
    public boolean getIsKeyFrameRateAva() {
        return isKeyFrameRateAva;
    }

    private class DecoderRunnable implements Runnable {
        @Override
        public void run() {
            FrameData frameData;
            if (mDecodeMode == DECODE_MODE_IFRAME) {
                seekToFirstIFrame();
            }
            while (!isStopFlag) {
                frameData = null;
                while (frameData == null && !isEnd()) {
                    frameData = getFrameData();
                }
                // A null frame here means output EOS. This sets the end flag so the consumer of
                // mFrameBuffer stops waiting.
                if (frameData == null) {
                    mFrameBuffer.setEndFlag();
                    RunLog.d(TAG, "decode end");
                    break;
                }
                if (mDuration > 0 && isNeedCallback) {
                    // Progress is a percentage of the duration, in microseconds on both sides, and
                    // only ever increases.
                    int progress = (int) ((frameData.getTimestamp() * PROGRESS_MAX) / mDuration);
                    if (progress > mProgress) {
                        mProgress = progress;
                    }
                }
                if (frameData.isValid()) {
                    mFrameTimestamps.put(mFrameNumber, mFrameTimestamp);
                    mFrameNumber++;
                    mFrameBuffer.setFrameData(frameData);
                } else {
                    RunLog.d(TAG, "frameData is not valid in DecoderRunnable()");
                }
            }
        }
    }

    private class RotatorAndScalerRunnable implements Runnable {
        @Override
        public void run() {
            FrameData frameData;
            while (!isStopFlag) {
                // A null frame ends this loop and marks the end of mFrameBuffer. An invalid frame
                // ends it without marking the end.
                frameData = mOriFrameBuffer.getFrameData();
                if (frameData == null) {
                    mFrameBuffer.setEndFlag();
                    RunLog.d(TAG, "rotate and scale frame end");
                    break;
                } else if (!frameData.isValid()) {
                    RunLog.d(TAG, "frameData is not valid");
                    break;
                } else {
                    frameData.setBitmap(
                            rotateAndScaleBitmap(frameData.getBitmap(), mOrientation, mScale));
                    mFrameBuffer.setFrameData(frameData);
                }
            }
        }
    }

}
