/*
 * Puts a face-alignment mask over a host Activity's screen in one of two modes: a drawn UXMaskView
 * sized from the display metrics and a ratio, or a pair of image drawables swapped in the mask
 * ImageView. Both constructors cast the context to an Activity, add an overlay layout to its
 * content and then look up the mask and middleView views from that Activity. Callers then switch
 * the mask between its wrong and right states, show or hide it, or replace it with a flat tint.
 * Each visible change is wrapped in runOnUiThread, while drawn-mode state changes run on the
 * calling thread before the redraw is posted.
 */
package com.lordabex.onboarding.ux;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordabex.onboarding.R;

public class UXFaceMaskView extends Activity {

    private View mViewOverlayout = null;
    private LayoutInflater mOverlayout = null;
    private static final int TIME_TO_WAIT = 100;
    /**
     * Black at alpha 180 of 255, about 70% opaque; hideMaskAndShowBackgraundColor paints
     * middleView with it unless setBackgroundMaskColor has replaced it.
     */
    private int mBackgroundMaskColor = Color.argb(180, 0, 0, 0);
    private Handler mHandler = new Handler();
    public UXMaskView mUXMaskView;

    private Context mContext;
    private ImageView mask;
    private View middleView;
    /**
     * False by default, which selects drawn mode; only the image constructor sets it true, and
     * every show, hide and switch method branches on it.
     */
    private boolean maskIsResource;
    private Drawable imageMaskRight;
    private Drawable imageMaskWrong;
    private int type_visibility;

    public UXFaceMaskView(Context context, float ratio) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The context must be an Activity or this cast throws ClassCastException; the filled
        // metrics give UXMaskView the display size to draw against.
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mContext = context;

        // Must exist before loadOverlayout runs, because that method adds it to the host content
        // whenever maskIsResource is false.
        mUXMaskView = new UXMaskView(context, metrics, ratio);

        loadOverlayout();

        // Looked up in the host Activity only after the overlay has been added to its content.
        mask = activity.findViewById(R.id.mask);
        middleView = activity.findViewById(R.id.middleView);

    }

    /**
     * Image mode. mUXMaskView is not set on this path.
     */
    public UXFaceMaskView(Context context, Drawable imageMaskWrong, Drawable imageMaskRight) {
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = (Activity) context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mContext = context;


        // Set before loadOverlayout so that method skips adding mUXMaskView, which stays null in
        // this mode.
        maskIsResource = true;
        this.imageMaskRight = imageMaskRight;
        this.imageMaskWrong = imageMaskWrong;
        loadOverlayout();
        mask = activity.findViewById(R.id.mask);
        middleView = activity.findViewById(R.id.middleView);
        // The mask starts on the wrong drawable and keeps it until setFaceMaskRight is called.
        mask.setImageDrawable(imageMaskWrong);

    }

    /**
     * Load the overlayout for drawing on the canvas (inside the stack)
     */

    public void loadOverlayout() {
        mOverlayout = LayoutInflater.from(mContext);
        // Inflated with no parent, then attached through addContentView at full size on top of the
        // existing content.
        mViewOverlayout = mOverlayout.inflate(R.layout.overlayout_mask, null);
        ((Activity) mContext).addContentView(mViewOverlayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

        if (!maskIsResource) {
            ((Activity) mContext).addContentView(mUXMaskView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
            mUXMaskView.invalidate();
        }
        // In drawn mode mUXMaskView is added after the overlay, so this lifts the overlay back
        // above it.
        mViewOverlayout.bringToFront();
    }

    public void setFaceMaskWrong() {

        if (maskIsResource) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mask.setImageDrawable(imageMaskWrong);
                }
            });
        } else {
            // The mask state changes on the calling thread; only the invalidate is posted, so the
            // redraw on the UI thread picks up the new state.
            mUXMaskView.setWrongMask();

            runOnUiThread(new Runnable() {
                public void run() {
                    mUXMaskView.invalidate();
                }
            });
        }
    }

    public void setFaceMaskRight() {

        if (maskIsResource) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mask.setImageDrawable(imageMaskRight);
                }
            });
        } else {
            mUXMaskView.setRightMask();
            runOnUiThread(new Runnable() {
                public void run() {
                    mUXMaskView.invalidate();
                }
            });
        }
    }

    public void makeAppearMask() {
        if (maskIsResource) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mask.setVisibility(View.VISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    mUXMaskView.setVisibility(View.VISIBLE);
                    mUXMaskView.invalidate();
                    // Records the last visibility applied to the drawn mask.
                    type_visibility = View.VISIBLE;
                }
            });
        }
    }

    /**
     * Replaces the drawn or image mask with a flat tint on middleView, using the latest colour from
     * setBackgroundMaskColor.
     */
    public void hideMaskAndShowBackgraundColor(){
        runOnUiThread(new Runnable() {
            public void run() {
                middleView.setBackgroundColor(mBackgroundMaskColor);
                (maskIsResource ? mask : mUXMaskView).setVisibility(View.INVISIBLE);
                type_visibility = View.INVISIBLE;
            }
        });
    }

    public void makeDissapearMask() {
        if (maskIsResource) {
            runOnUiThread(new Runnable() {
                public void run() {
                    mask.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    mUXMaskView.setVisibility(View.INVISIBLE);
                    type_visibility = View.INVISIBLE;
                }
            });
        }
    }

    /**
     * These delegates use mUXMaskView, which only the ratio constructor assigns, so they need
     * drawn mode.
     */
    public void setEdgeWrongMaskColor(int edgeWrongMaskColor) {
        mUXMaskView.setEdgeWrongMaskColor(edgeWrongMaskColor);
    }

    public void setEdgeRightMaskColor(int edgeRightMaskColor) {
        mUXMaskView.setEdgeRightMaskColor(edgeRightMaskColor);
    }

    public void setBackgroundMaskColor(int backgroundMaskColor) {
        // Kept locally for the tint in hideMaskAndShowBackgraundColor and also forwarded to the
        // drawn mask.
        this.mBackgroundMaskColor = backgroundMaskColor;
        mUXMaskView.setBackgroundMaskColor(backgroundMaskColor);
    }

}
