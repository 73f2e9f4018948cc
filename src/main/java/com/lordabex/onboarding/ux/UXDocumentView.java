package com.lordabex.onboarding.ux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Covers the screen outside the document frame and draws the frame's edge, in the right colour
 * while the document is well placed and in the wrong colour otherwise.
 */
public class UXDocumentView extends View {

    /**
     * The screen, and the frame inside it, in display pixels.
     */
    public UXSize canvasSize;
    public Rect guidesRect;

    boolean typeMask = false;
    int colorBackgroundMask = Color.argb(180, 0, 0, 0);
    private final int colorEdgeRightMask = Color.argb(220, 46, 125, 50);
    private final int colorEdgeWrongMask = Color.argb(220, 198, 40, 40);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UXDocumentView(Context context, DisplayMetrics metrics, float aspectRatio) {
        super(context);
        canvasSize = new UXSize(metrics.widthPixels, metrics.heightPixels);
        // The frame takes 90% of the screen width.
        int width = (int) (metrics.widthPixels * 0.9f);
        int height = (int) (width * aspectRatio);
        int left = (metrics.widthPixels - width) / 2;
        int top = (metrics.heightPixels - height) / 2;
        guidesRect = new Rect(left, top, left + width, top + height);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4.0f * metrics.density);
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(guidesRect, Region.Op.DIFFERENCE);
        canvas.drawColor(colorBackgroundMask);
        canvas.restore();
        mPaint.setColor(typeMask ? colorEdgeRightMask : colorEdgeWrongMask);
        canvas.drawRect(guidesRect, mPaint);
    }
}
