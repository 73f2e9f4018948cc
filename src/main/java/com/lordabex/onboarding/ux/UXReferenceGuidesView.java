package com.lordabex.onboarding.ux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Reference rectangle to help the user with the face detection.
 */
public class UXReferenceGuidesView extends View {

	private RectF mRectBig;
	private RectF mRectLittle;

	private Paint mPaint;
	
	/**
	 * Constructor.
	 * @param context Current context
	 */
	public UXReferenceGuidesView(Context context) {
        super(context);
        
    }
	
	/**
	 * Set the big reference rect.
	 * 
	 * @param mRectBig
	 */
	public void setBigRectF(RectF mRectBig) {
        // Keeps the caller's RectF reference rather than a copy. No invalidate is issued, so the
        // new rect appears only after the next redraw.
        this.mRectBig = mRectBig;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Setup paint settings
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        // Stroke width is in raw pixels, not scaled by density like the UXMaskView edge.
        mPaint.setStrokeWidth(4);
        mPaint.setStyle(Paint.Style.STROKE);

        // Setup paint settings
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
        mPaint.setStyle(Paint.Style.STROKE);
        
    }
        
}
