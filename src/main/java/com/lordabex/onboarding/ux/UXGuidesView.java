/*
 * Adds the capture guide overlay to a host Activity's screen: the constructor records the camera
 * preview size and the display size, then inflates an overlay into the host content. It stacks a
 * GradiantDraw and a UXReferenceGuidesView full size inside that overlay's boundingBox frame. The
 * host context must be an Activity.
 */
package com.lordabex.onboarding.ux;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lordabex.onboarding.R;

public class UXGuidesView extends Activity {

    private int color;
    private GradiantDraw mGradiantDrawView;

    private int height;
    private UXSize mImageResolution;
    private int width;

    private UXReferenceGuidesView mUXReferenceGuidesView;
    private FrameLayout boundingBoxPreview = null;
    private LayoutInflater mOverlayout = null;
    private View mViewOverlayout = null;
    private Context mContext;

    /**
     *  Initilize the self variable
     *
     * @param cameraPreviewSize {@link UXSize} the camera preview size
     * @param context {@link Context} the context from where is launched the mask
     */
    public UXGuidesView(UXSize cameraPreviewSize, Context context) {


        DisplayMetrics outMetrics = new DisplayMetrics();
        // The cast throws ClassCastException for a non-Activity context; the screen size in pixels
        // is stored from the default display.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        this.mImageResolution = cameraPreviewSize;
        this.mContext = context;

        this.height = outMetrics.heightPixels;
        this.width = outMetrics.widthPixels;

        loadOverLayoutUXGuidesView();
    }

    /**
     *  Load the overlayout of the view where is draw the canvas
     *
     * **/

    private void loadOverLayoutUXGuidesView(){

        mOverlayout = LayoutInflater.from(mContext);
        // Inflated with no parent, then attached full size on top of the host's existing content.
        mViewOverlayout = mOverlayout.inflate(R.layout.overlayout_bounding_box, null);
        ((Activity)mContext).addContentView(mViewOverlayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));

        // Found only after the overlay has been added, through the host Activity's view hierarchy.
        boundingBoxPreview = ((Activity)mContext).findViewById(R.id.boundingBox);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        mGradiantDrawView = new GradiantDraw(mContext);
        mUXReferenceGuidesView = new UXReferenceGuidesView(mContext);

        // Add order sets the stacking: the gradient sits below the reference guides, which draw on
        // top.
        boundingBoxPreview.addView(mGradiantDrawView, layoutParams);
        boundingBoxPreview.addView(mUXReferenceGuidesView, layoutParams);

        mUXReferenceGuidesView.invalidate();
        mUXReferenceGuidesView.animate();
    }




}
