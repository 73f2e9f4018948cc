/*
 * Shows a live camera preview inside a caller-supplied FrameLayout, hands each preview frame to a
 * delegate, and can record MPEG-4 video while publishing recording events. Construction only
 * registers a layout listener; the delegate's onInitializedCamera must arrive before start is
 * called. start picks a camera, opens it on a dedicated handler thread, configures it and sizes
 * the view, after which the surface callbacks set the preview size and start frames flowing
 * through ProcessingFramesCallback. The open camera and the active camera type are static, so they
 * are shared by every instance and by the handler thread, and finish releases both the camera and
 * that thread.
 */
package com.lordabex.onboarding.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.lordabex.onboarding.events.Event;
import com.lordabex.onboarding.events.IEventPublisher;
import com.lordabex.onboarding.events.onboarding.MediaRecordedHasStarted;
import com.lordabex.onboarding.events.onboarding.MediaRecordedPrepareFailed;
import com.lordabex.onboarding.events.onboarding.MediaRecordedStartFailed;
import com.lordabex.onboarding.events.onboarding.OutputMediaFileFailed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Also the listener for the surface holder and for hardware face detection, so the same object
 * receives preview-surface lifecycle and face callbacks.
 */
public class AliceCaptureCamera extends SurfaceView implements SurfaceHolder.Callback, Camera.FaceDetectionListener {

    private static String TAG = "ALICE_CAPTURE_CAMERA";

    /**
     * Static so the static CameraHandlerThread can read it when it opens the camera.
     */
    private static CameraType mActiveCamera;
    private SurfaceHolder mHolder;
    /**
     * Static so the handler thread can assign it; null means no camera is open, which start and
     * finish both test.
     */
    private static Camera mCamera;
    private int mNumberOfCamerasAvailable;
    private ProcessingFramesCallback mFramesCallback;
    public FrameLayout mFrameLayoutCameraView;
    private AliceCaptureCameraDelegate mAliceCaptureCameraDelegate;

    private FrameLayout.LayoutParams mLayoutParams;
    private Context mContext;

    private AliceCameraUtils mAliceCameraUtils;
    private File mOutputFile;

    /**
     * Fixed encoding bit rate in bits per second (2.5 Mbit/s), used whatever camcorder profile is
     * chosen.
     */
    final int recordingBitRate = 2500000;
    private MediaRecorder mMediaRecorder;

    private boolean DEBUG = false;

    public int imageResolutionWidth = 0;
    public int imageResolutionHeight = 0;
    public double videoAspectRatio;

    private double screenAspectRatio;
    /**
     * Set once by the layout listener when the frame first has a non-zero size; start refuses to
     * run until then.
     */
    private boolean mIsInitializedCamera = false;

    private float mFactorResize = 1.0f;
    private Camera.Parameters mCameraParameters = null;
    private boolean mHidePreview = false;
    private boolean mReturnBitmap = true;

    /**
     * Starts at high resolution but may be lowered for good by the fallback in
     * checkIfResolutionIsInvalid.
     */
    private CameraResolution typeResolution = CameraResolution.HIGH_RESOLUTION;
    private IEventPublisher publisher = null;

    public AliceCaptureCamera(Context context, FrameLayout frameLayoutCameraView, AliceCaptureCameraDelegate aliceCaptureCameraDelegate, IEventPublisher publisher) {
        this(context, frameLayoutCameraView, aliceCaptureCameraDelegate, false, true, CameraResolution.HIGH_RESOLUTION,  publisher);
    }

    /**
     * Builds the views and the frame callback, but opens no camera; that waits for start.
     */
    public AliceCaptureCamera(Context context, FrameLayout frameLayoutCameraView, AliceCaptureCameraDelegate aliceCaptureCameraDelegate, boolean hidePreview, boolean returnBitmap, CameraResolution optionalCameraResolution, IEventPublisher publisher) {
        super(context);
        this.publisher = publisher;
        if(DEBUG) Log.i(TAG, "Constructor function");
        mContext = context;
        mAliceCaptureCameraDelegate = aliceCaptureCameraDelegate;
        mFrameLayoutCameraView = frameLayoutCameraView;
        mHidePreview = hidePreview;
        mReturnBitmap = returnBitmap;
        mAliceCameraUtils = new AliceCameraUtils();
        createViews();
        setupCamera();
    }

    /**
     * The listener runs on every global layout pass, so the delegate gets onInitializedCamera only
     * once, while a zero-sized frame reports WRONG_CAMERA_VIEW on each pass where it occurs.
     */
    private void createViews() {
        mFrameLayoutCameraView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mFrameLayoutCameraView.getHeight() > 0 && mFrameLayoutCameraView.getWidth() > 0) {
                    if(!mIsInitializedCamera) {
                        mIsInitializedCamera = true;
                        mAliceCaptureCameraDelegate.onInitializedCamera();
                    }
                } else {
                    mAliceCaptureCameraDelegate.onCameraError(AliceCaptureCameraDelegate.CameraError.WRONG_CAMERA_VIEW, "FrameLayout is not valid. Check if its width and its height are higher than zero!!");
                }
            }
        });
    }

    /**
     * Counts cameras once; selectCamera and switchCamera rely on that count. The frame callback
     * copies the returnBitmap flag now, so later changes to the field do not reach it.
     */
    private void setupCamera() {
        mNumberOfCamerasAvailable = Camera.getNumberOfCameras();
        if(DEBUG) Log.i(TAG, "Number of cameras: " + mNumberOfCamerasAvailable);
        mFramesCallback = new ProcessingFramesCallback(mAliceCaptureCameraDelegate, mContext, mReturnBitmap);
    }

    /**
     * Returns false without an error callback when a camera is already open. startCapture fills
     * the resolution fields before calculateLayoutParams reads them, so this order must be kept.
     * The holder callback added here leads to surfaceCreated and surfaceChanged, which start the
     * preview.
     */
    public boolean start(CameraType cameraType) {
        if(DEBUG) Log.i(TAG, "start function");
        if(mIsInitializedCamera) {
            selectCamera(cameraType);
            if(mCamera == null) {
                mCamera = startCapture();
                if(mCamera != null) {
                    // A hidden preview is still added to the frame, just invisible, so a surface
                    // exists for the camera to draw to.
                    if(mHidePreview) {
                        mFrameLayoutCameraView.setVisibility(View.INVISIBLE);
                        mFrameLayoutCameraView.addView(this);
                    } else {
                        calculateLayoutParams();
                        mFrameLayoutCameraView.addView(this, mLayoutParams);
                    }
                    mHolder = getHolder();
                    mHolder.addCallback(this);
                    return true;
                } else {
                    mAliceCaptureCameraDelegate.onCameraError(AliceCaptureCameraDelegate.CameraError.NULL_CAMERA_OBJECT, "Android SDK returns null camera object for this device. Please, check camera permission.");
                    return false;
                }
            } else {
                return false;
            }
        } else {
            mAliceCaptureCameraDelegate.onCameraError(AliceCaptureCameraDelegate.CameraError.CAMERA_NOT_INITIALIZED_YET, "Please, check if you have invoked camera.start() method after got onInitializedCamera confirmation.");
            return false;
        }
    }

    /**
     * A front camera request falls back to the back camera when the device reports fewer than two
     * cameras, for example a count of one.
     */
    private void selectCamera(CameraType cameraType) {
        if (cameraType == CameraType.FRONT_CAMERA && mNumberOfCamerasAvailable < 2) {
            mActiveCamera = CameraType.BACK_CAMERA;
        } else {
            mActiveCamera = cameraType;
        }
    }

    /**
     * Width comes straight from the resolution type; height is computed by the utilities from the
     * frame size and that width, with zero treated as no match and sent to the fallback.
     */
    private void calculateImageResolution() {
        int initHeightResolution =  mAliceCameraUtils.calculateHeightVideoSize(mCamera, mFrameLayoutCameraView.getHeight(), mFrameLayoutCameraView.getWidth(), typeResolution.width());
        initHeightResolution = checkIfResolutionIsInvalid(initHeightResolution);
        imageResolutionWidth = typeResolution.width();
        imageResolutionHeight = initHeightResolution;
        if(DEBUG) Log.v(TAG, "imageResolution: " + imageResolutionWidth + "x" + imageResolutionHeight);
    }

    /**
     * Sizes the view to the full frame width and a height that keeps the image's ratio, centred.
     * For example, a 720-wide, 1280-high image in a 1080-wide frame gives a ratio of about 1.78
     * and a view 1920 high.
     */
    private void calculateLayoutParams() {
        videoAspectRatio = (double) imageResolutionHeight/imageResolutionWidth;
        screenAspectRatio = (double) mFrameLayoutCameraView.getHeight()/mFrameLayoutCameraView.getWidth();
        double heightSurfaceViewFixed = mFrameLayoutCameraView.getWidth()*videoAspectRatio;
        mLayoutParams = new FrameLayout.LayoutParams(mFrameLayoutCameraView.getWidth(), (int) heightSurfaceViewFixed, Gravity.CENTER);
    }

    /**
     * Tries high, then standard, then low resolution, stopping at the first non-zero height. If
     * low also gives zero, zero is returned, and typeResolution stays at the last type tried.
     */
    private int checkIfResolutionIsInvalid(int initHeightResolution) {
        if(initHeightResolution == 0) {
            typeResolution = CameraResolution.STANDARD_RESOLUTION;
            initHeightResolution = mAliceCameraUtils.calculateHeightVideoSize(mCamera, mFrameLayoutCameraView.getHeight(), mFrameLayoutCameraView.getWidth(), typeResolution.width());
            if(initHeightResolution == 0) {
                typeResolution = CameraResolution.LOW_RESOLUTION;
                initHeightResolution = mAliceCameraUtils.calculateHeightVideoSize(mCamera, mFrameLayoutCameraView.getHeight(), mFrameLayoutCameraView.getWidth(), typeResolution.width());
            }
        }
        return initHeightResolution;
    }

    /**
     * Clearing the preview callback before stopping keeps frames from reaching the delegate during
     * teardown. Quitting the thread makes the next openCamera create a fresh one.
     */
    public void finish() {
        if(DEBUG) Log.i(TAG, "Finish function");
        if(mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mFrameLayoutCameraView.removeAllViews();
        }
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }
    }

    /**
     * Reads fresh parameters each call and needs an open camera; -1 means zoom is unsupported.
     */
    public int getCurrentZoom() {
        mCameraParameters = mCamera.getParameters();
        if (mCameraParameters.isZoomSupported()) {
            return mCameraParameters.getZoom();
        } else {
            return -1;
        }
    }

    /**
     * Same pattern as getCurrentZoom: -1 when zoom is unsupported, and an open camera is required.
     */
    public int getMaxZoom() {
        mCameraParameters = mCamera.getParameters();
        if (mCameraParameters.isZoomSupported()) {
            return mCameraParameters.getMaxZoom();
        } else {
            return -1;
        }
    }

    /**
     * Applies the level through a full setParameters call and returns false without change when
     * zoom is unsupported.
     */
    public boolean setZoom(int zoomLevel) {
        mCameraParameters = mCamera.getParameters();
        if (mCameraParameters.isZoomSupported()) {
            mCameraParameters.setZoom(zoomLevel);
            mCamera.setParameters(mCameraParameters);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does nothing without an open camera or with fewer than two cameras. Otherwise it flips the
     * type and restarts through finish and start; it returns true once the restart has been
     * attempted, whatever start returns.
     */
    public boolean switchCamera() {
        if(DEBUG) Log.i(TAG, "Switch function");
        if(mCamera == null)
            return false;
        if(mNumberOfCamerasAvailable < 2)
            return false;
        if(mActiveCamera == CameraType.BACK_CAMERA)
            mActiveCamera = CameraType.FRONT_CAMERA;
        else
            mActiveCamera = CameraType.BACK_CAMERA;
        finish();
        start(mActiveCamera);
        return true;
    }

    /**
     * Opening blocks until the handler thread has tried Camera.open. A RuntimeException from
     * configuration is only logged, so the caller learns of failure solely through a null return.
     */
    private Camera startCapture() {
        if(DEBUG) Log.i(TAG, "Start function [Id camera used: " + mActiveCamera + "]");
        try {
            openCamera();
            mCamera = mAliceCameraUtils.getCameraConfiguration(mActiveCamera, mContext, mCamera);
            calculateImageResolution();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return mCamera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if(DEBUG) Log.i(TAG, "Surface Created");
        try {
            mCamera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "Error setting camera preview: " + e.getMessage());
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        if(DEBUG) Log.i(TAG, "Surface Changed");
        // No camera is left after a failed surfaceCreated.
        if (mCamera == null) return;
        // Changes go into mCameraParameters, while params is a separate copy used only to read the
        // supported focus modes.
        mCameraParameters = mCamera.getParameters();
        // The computed height is passed as the preview width and the type width as the preview
        // height, the same order the frame callback uses to interpret frame data.
        mCameraParameters.setPreviewSize(imageResolutionHeight, imageResolutionWidth);

        if(DEBUG) mAliceCameraUtils.showCameraParametersDebug(mCameraParameters);

        Camera.Parameters params = mCamera.getParameters();

        if(mActiveCamera == CameraType.BACK_CAMERA) {
            setAutoFocus(params);
        }

        mCameraParameters.setPreviewFormat(ImageFormat.NV21);
        // The callback is attached before startPreview so the first frames are delivered too.
        mCamera.setPreviewCallback(this.mFramesCallback);
        mCamera.setParameters(mCameraParameters);
        mCamera.startPreview();
        // startFaceDetection is only called when the hardware reports face support, since the
        // platform rejects it otherwise. A detection still running from an earlier surface change
        // is stopped first, since starting it twice throws.
        if (mCamera.getParameters().getMaxNumDetectedFaces() > 0){
            mCamera.setFaceDetectionListener(this);
            mCamera.stopFaceDetection();
            mCamera.startFaceDetection();
        }
    }

    /**
     * Reads supported modes from the given copy but writes the mode into mCameraParameters, so it
     * only takes effect when surfaceChanged later applies that object.
     */
    private void setAutoFocus(Camera.Parameters params) {
        List<String> focusModes = params.getSupportedFocusModes();
        if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE )){
            mCameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if(DEBUG) Log.i(TAG, "Surface Destroyed");
    }

    /**
     * Chooses per frame between handing the raw NV21 bytes to onFrameCaptured and wrapping them in
     * an AliceImageData for onAliceImageDataCaptured.
     */
    private class ProcessingFramesCallback implements Camera.PreviewCallback {
        private AliceCaptureCameraDelegate mAliceCaptureCameraDelegate;
        private Context mContext;
        private boolean mReturnBitmap;

        ProcessingFramesCallback(AliceCaptureCameraDelegate listener, Context context, boolean returnBitmap) {
            mAliceCaptureCameraDelegate = listener;
            mContext = context;
            mReturnBitmap = returnBitmap;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if(DEBUG) Log.i(TAG, "Processing frames");
            if(mReturnBitmap) {
                // The frame is compressed to JPEG at quality 80 into a local stream; the delegate
                // receives the original byte array along with the hardware orientation.
                YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, imageResolutionHeight, imageResolutionWidth, null);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                yuvImage.compressToJpeg(new Rect(0, 0, imageResolutionHeight, imageResolutionWidth),
                        80,
                        byteArrayOutputStream);
                if (mAliceCaptureCameraDelegate != null) {
                    mAliceCaptureCameraDelegate.onFrameCaptured(data, camera, mAliceCameraUtils.getHardwareOrientation());
                }
            } else {
                // Only this branch skips null frame data; the delegate is not null-checked here.
                if(data != null) {
                    AliceImageData aliceImageData = getAliceImageData(data, camera);
                    mAliceCaptureCameraDelegate.onAliceImageDataCaptured(aliceImageData);
                }
            }
        }

        /**
         * Uses the current UI configuration at the moment the frame arrives, so frames before and
         * after a rotation can carry different orientations.
         */
        private AliceImageData getAliceImageData(byte[] data, Camera camera) {
            // Capturing instance orientation associated to the captured frames (PORTRAIT or LANDSCAPE)
            CaptureOrientationType captureOrientationType;
            switch (mContext.getResources().getConfiguration().orientation)
            {
                case Configuration.ORIENTATION_PORTRAIT:
                    captureOrientationType = CaptureOrientationType.PORTRAIT;
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    captureOrientationType = CaptureOrientationType.LANDSCAPE;
                    break;
                default:
                    // Any configuration value other than portrait or landscape maps to UNDEFINED.
                    captureOrientationType = CaptureOrientationType.UNDEFINED;
                    break;
            }

            // Hardware angle rotation of the device's hardware camera
            int hardwareRotationAngle = mAliceCameraUtils.getHardwareOrientation();

            // Width and height are passed in the same swapped order as the preview size.
            return new AliceImageData(data, imageResolutionHeight, imageResolutionWidth, mActiveCamera, captureOrientationType, hardwareRotationAngle);
        }
    }

    /**
     * Created on first open and reused for every later open, until finish() quits it.
     */
    private  CameraHandlerThread mThread = null;

    /**
     * Static so it holds no reference to the view; it reaches the static camera fields directly.
     */
    private static class CameraHandlerThread extends HandlerThread {
        Handler mHandler;

        CameraHandlerThread() {
            super("CameraHandlerThread");
            // The thread must be started before getLooper, which returns the looper only for a
            // started thread.
            start();
            mHandler = new Handler(getLooper());
        }

        /**
         * Synchronized because notify requires holding this thread's monitor.
         */
        synchronized void notifyCameraOpened() {
            notify();
        }

        /**
         * Runs Camera.open on the handler thread, so camera callbacks are delivered on its looper
         * rather than the UI thread. The caller already holds this monitor, and wait releases it,
         * so the posted task cannot notify before the wait begins.
         */
        void openCamera() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                try {
                    // The camera id is the enum's ordinal, so the declaration order of CameraType
                    // decides which hardware id each type opens.
                    mCamera = Camera.open(mActiveCamera.ordinal());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Notifies even after a failed open, so the waiting caller always resumes and
                // finds mCamera null.
                notifyCameraOpened();
                }
            });
            try {
                // An interrupt is only logged, so the caller can continue before the open has
                // finished.
                wait();
            }
            catch (InterruptedException e) {
                Log.w(TAG, "wait was interrupted");
            }
        }
    }

    /**
     * The synchronized block supplies the monitor that CameraHandlerThread.openCamera waits on.
     */
    private void openCamera() {
        if (null == mThread) {
            mThread = new CameraHandlerThread();
        }
        synchronized (mThread) {
            mThread.openCamera();
        }
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        Log.i(TAG,"Faces detected");
    }

    /**
     * Returns an empty string when stopping throws, otherwise the output path, or empty if no file
     * was set.
     */
    public String stopRecordVideo() {
        try {
            mMediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return mOutputFile == null ? "" : mOutputFile.getPath();

    }

    /**
     * Re-attaches the frame callback before restarting the preview; a RuntimeException, such as
     * having no open camera state, gives false.
     */
    public boolean startPreview() {
        try {
            mCamera.setPreviewCallback(mFramesCallback);
            mCamera.startPreview();
            return true;
        } catch (RuntimeException e)  {
            Log.i("AliceCaptureCamera: ", e.toString());
            return false;
        }
    }

    /**
     * Prefers 480p, then 720p, then the device's high and low profiles, and gives up with false if
     * none exists. Only the chosen profile's frame size is used; bit rate comes from
     * recordingBitRate.
     */
    public boolean startRecordVideo() {
        CamcorderProfile profile;
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        } else {
            return false;
        }

        // The camera must be unlocked before MediaRecorder can take it over; releaseMediaRecorder
        // locks it again.
        mCamera.unlock();

        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setCamera(mCamera);
        mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
        // Source, then output format, then encoder is the order MediaRecorder requires before
        // prepare.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setVideoEncodingBitRate(recordingBitRate);
        mMediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);

        mMediaRecorder.setOrientationHint(mAliceCameraUtils.getHardwareOrientation());

        mOutputFile = CameraHelper.getOutputMediaFile(2);
        // Each failure from here on publishes its own event and releases the recorder, which also
        // relocks the camera.
        if (mOutputFile == null) {
            publishEvent(new OutputMediaFileFailed());
            releaseMediaRecorder();
            return false;
        }
        mMediaRecorder.setOutputFile(mOutputFile.getPath());
        try {
            mMediaRecorder.prepare();
        } catch(IllegalStateException e) {
            publishEvent(new MediaRecordedPrepareFailed(e.toString()));
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        } catch (Exception e) {
            publishEvent(new MediaRecordedPrepareFailed(e.toString()));
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
        try {
            mMediaRecorder.start();
            publishEvent(new MediaRecordedHasStarted());
            return true;
        } catch(Exception e) {
            publishEvent(new MediaRecordedStartFailed(e.toString()));
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseMediaRecorder();
            return false;
        }
    }

    /**
     * A missing publisher makes publishing a silent no-op.
     */
    public void publishEvent(Event event) {
        if (publisher != null)
            publisher.publish(event);
    }

    /**
     * Does nothing when no recorder exists. Reset comes before release, and the camera is locked
     * back so this object can use it again; any exception is only logged.
     */
    public void releaseMediaRecorder() {
        try{
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
                mMediaRecorder.release();
                mMediaRecorder = null;
                mCamera.lock();
            }
        } catch (Exception ex) {
            Log.d(TAG, "Exception to release MediaRecorder: " + ex.getMessage());
        }
    }
}
