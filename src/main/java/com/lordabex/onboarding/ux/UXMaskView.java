package com.lordabex.onboarding.ux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * This class creates the borders and covers the face detected of the mask.
 */
public class UXMaskView extends View {

    /**
     * Holds only the most recent Paint, since every draw pass creates new ones.
     */
    private Paint mPaint;

    // Edge stroke width.
    private int mStrokeWidth;

    // Whether the right mask (true) or the wrong mask (false) is drawn.
    private boolean typeMask = false;

    // Mask edge color.
    private int colorEdgeRightMask  = Color.argb(150, 140, 198, 63);
    /**
     * Packed ARGB ints; an alpha of 150 out of 255 lets the camera preview show through the edge.
     */
    private int colorEdgeWrongMask  = Color.argb(150, 255, 255, 255);

    // Mask background color.
    private int colorBackgroundMask = Color.argb(180, 0, 0, 0);

    // Face-shaped outline of this mask.
    private Path bezierPathOut = new Path();

    /**
     * Set the background mask color.
     *
     * @param colorBackgroundMask - color int, i.e. '#aaaaaa'
     */
    public void setColorBackgroundMask(int colorBackgroundMask) {

        // Takes effect on the next onDraw. No invalidate is issued here, so the view repaints only
        // when something else triggers a redraw.
        this.colorBackgroundMask = colorBackgroundMask;
    }
    /**
     * Set the right edge mask color.
     *
     * @param colorEdgeRightMask - color int, i.e. '#aaaaaa'
     */
    public void setColorEdgeRightMask(int colorEdgeRightMask) {

        this.colorEdgeRightMask = colorEdgeRightMask;
    }
    /**
     * Set the wrong edge mask color.
     *
     * @param colorEdgeWrongMask - color int, i.e. '#aaaaaa'
     */
    public void setColorEdgeWrongMask(int colorEdgeWrongMask) {

        this.colorEdgeWrongMask = colorEdgeWrongMask;
    }

    /**
     * Constructor.
     *
     * @param context              - context of the application.
     * @param mDisplayMetrics      - size of the device screen.
     * @param realScaleGroup       - scale value of the mask.
     */
    public UXMaskView(Context context, DisplayMetrics mDisplayMetrics, float realScaleGroup) {

        // The outline is built once, from the metrics passed in. Later size changes of the view do
        // not rebuild it.
        super(context);

        // Build the mask path.
        this.bezierPathMask(mDisplayMetrics, realScaleGroup);

        // Edge stroke width based on the screen density.
        mStrokeWidth = (int) (8.0f * mDisplayMetrics.density);
    }

    /**
     * Draw inside the canvas.
     *
     * @param canvas - canvas
     */
    @Override
    public void onDraw(Canvas canvas) {

        // typeMask starts false, so the wrong mask is drawn until setRightMask() is called.
        if (typeMask) {
            setRightMask(canvas);
        } else {
            setWrongMask(canvas);
        }
    }

    /**
     * Provide a masked preview image consistent with the instructed pose.
     *
     * @param canvas - canvas
     */
    private void setRightMask(Canvas canvas) {

        // Draw the border of the mask
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The hairline is drawn before clipPath so the exact boundary is not clipped away. Stroke
        // width 0 gives a one-pixel line at any density.
        mPaint.setColor(colorEdgeRightMask);
        mPaint.setStrokeWidth(0.0f);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(bezierPathOut, mPaint);

        // Draw the background of the mask
        canvas.clipPath(bezierPathOut, Region.Op.DIFFERENCE);
        // The DIFFERENCE clip limits this fill to the area outside the outline, so only the
        // surroundings of the face are darkened.
        canvas.drawColor(colorBackgroundMask);

        // Draw the border of the mask
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(colorEdgeRightMask);
        // The clip set above is still active and is never restored in this method. Only the outer
        // half of this stroke is visible: an 8 dp width shows about 4 dp outside the outline.
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(bezierPathOut, mPaint);
    }

    /**
     * Provide a masked preview image inconsistent with the instructed pose.
     *
     * @param canvas - canvas
     */
    private void setWrongMask(Canvas canvas) {

        // Draw the border of the mask
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Same layering as setRightMask: hairline, then clipped background, then wide stroke. Only
        // the edge color differs.
        mPaint.setColor(colorEdgeWrongMask);
        mPaint.setStrokeWidth(0.0f);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(bezierPathOut, mPaint);

        // Draw the background of the mask
        canvas.clipPath(bezierPathOut, Region.Op.DIFFERENCE);
        canvas.drawColor(colorBackgroundMask);

        // Draw the border of the mask
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(colorEdgeWrongMask);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(bezierPathOut, mPaint);
    }

    /**
     * Set the right mask.
     */
    public void setRightMask() {
        // Only flips the flag; the caller has to invalidate the view for the change to appear.
        this.typeMask = true;
    }

    /**
     * Set the wrong mask.
     */
    public void setWrongMask() {
        this.typeMask = false;
    }

    /**
     * Build the mask path.
     *
     * @param mDisplayMetrics - size of the device screen.
     * @param realScaleGroup  - scale value of the mask.
     */
    private void bezierPathMask(DisplayMetrics mDisplayMetrics, float realScaleGroup) {

        // Calc mask scales and posX and PosY
        float mScaleXSize = mDisplayMetrics.widthPixels * 3.4f / 1440.0f * realScaleGroup;
        // Both scales come from the screen width, so the outline's aspect ratio stays 3.4 : 3.2 on
        // any screen height. With width 1440 and realScaleGroup 1, the scales are 3.4 and 3.2.
        float mScaleYSize = mDisplayMetrics.widthPixels * 3.2f / 1440.0f * realScaleGroup;

        // Get the real width.
        float realMaskWidth = mScaleXSize * 196.0f;

        // widthPixels / 2 and heightPixels / 2 are integer divisions, so an odd width of 1081
        // gives 540. With width 1080 and scale 1: mScaleXSize = 2.55, and posX = -225.83 + 540 -
        // 98 = 216.17.
        float posX = -88.56f * mScaleXSize + mDisplayMetrics.widthPixels / 2 - 98.0f;
        float posY = -167.0f * mScaleYSize + mDisplayMetrics.heightPixels / 2 - 143.0f;

        // Center the scaled mask inside its 196 x 286 reference box.
        float initX = (float) (posX + (196.0f - realMaskWidth) * 0.5);
        // Continuing the 1080 example: realMaskWidth = 499.8, so initX = 216.17 - 151.9 = 64.27.
        // The outline then spans about x = 289 to 796 px, centred near the 540 px midline.
        float initY = (float) (posY + (286.0f - mScaleYSize * 286.0f) * 0.5);

        // Draw the Mask.
        bezierPathOut.moveTo(initX + mScaleXSize * 185.0f, initY + mScaleYSize * 167.0f);
        // Coordinates are reference units multiplied by the scale, plus the init offset. The
        // contour starts and ends at (185, 167), the top. It then runs right, down to the bottom
        // near (189, 455), left, and back up.
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 185.0f, initY + mScaleYSize * 167.0f,
                initX + mScaleXSize * 205.0f, initY + mScaleYSize * 167.0f,
                initX + mScaleXSize * 218.0f, initY + mScaleYSize * 170.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 231.0f, initY + mScaleYSize * 173.0f,
                initX + mScaleXSize * 237.0f, initY + mScaleYSize * 176.0f,
                initX + mScaleXSize * 248.0f, initY + mScaleYSize * 183.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 259.0f, initY + mScaleYSize * 190.0f,
                initX + mScaleXSize * 260.0f, initY + mScaleYSize * 193.0f,
                initX + mScaleXSize * 262.0f, initY + mScaleYSize * 195.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 264.0f, initY + mScaleYSize * 197.0f,
                initX + mScaleXSize * 269.0f, initY + mScaleYSize * 204.0f,
                initX + mScaleXSize * 272.0f, initY + mScaleYSize * 210.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 275.0f, initY + mScaleYSize * 216.0f,
                initX + mScaleXSize * 275.0f, initY + mScaleYSize * 216.0f,
                initX + mScaleXSize * 278.0f, initY + mScaleYSize * 228.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 281.0f, initY + mScaleYSize * 240.0f,
                initX + mScaleXSize * 283.25f, initY + mScaleYSize * 252.0f,
                initX + mScaleXSize * 285.0f, initY + mScaleYSize * 273.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 286.75f, initY + mScaleYSize * 294.0f,
                initX + mScaleXSize * 286.0f, initY + mScaleYSize * 297.0f,
                initX + mScaleXSize * 286.0f, initY + mScaleYSize * 297.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 286.0f, initY + mScaleYSize * 297.0f,
                initX + mScaleXSize * 287.0f, initY + mScaleYSize * 309.5f,
                initX + mScaleXSize * 286.0f, initY + mScaleYSize * 323.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 285.0f, initY + mScaleYSize * 336.5f,
                initX + mScaleXSize * 285.0f, initY + mScaleYSize * 333.0f,
                initX + mScaleXSize * 282.0f, initY + mScaleYSize * 351.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 279.0f, initY + mScaleYSize * 369.0f,
                initX + mScaleXSize * 276.0f, initY + mScaleYSize * 382.0f,
                initX + mScaleXSize * 272.0f, initY + mScaleYSize * 391.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 268.0f, initY + mScaleYSize * 400.0f,
                initX + mScaleXSize * 268.0f, initY + mScaleYSize * 401.0f,
                initX + mScaleXSize * 258.0f, initY + mScaleYSize * 415.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 248.0f, initY + mScaleYSize * 429.0f,
                initX + mScaleXSize * 227.0f, initY + mScaleYSize * 443.0f,
                initX + mScaleXSize * 227.0f, initY + mScaleYSize * 443.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 227.0f, initY + mScaleYSize * 443.0f,
                initX + mScaleXSize * 223.0f, initY + mScaleYSize * 446.0f,
                initX + mScaleXSize * 213.0f, initY + mScaleYSize * 450.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 203.0f, initY + mScaleYSize * 454.0f,
                initX + mScaleXSize * 196.0f, initY + mScaleYSize * 455.0f,
                initX + mScaleXSize * 189.0f, initY + mScaleYSize * 455.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 182.0f, initY + mScaleYSize * 455.0f,
                initX + mScaleXSize * 177.0f, initY + mScaleYSize * 454.0f,
                initX + mScaleXSize * 165.0f, initY + mScaleYSize * 450.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 153.0f, initY + mScaleYSize * 446.0f,
                initX + mScaleXSize * 144.0f, initY + mScaleYSize * 442.0f,
                initX + mScaleXSize * 137.0f, initY + mScaleYSize * 436.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 130.0f, initY + mScaleYSize * 430.0f,
                initX + mScaleXSize * 127.5f, initY + mScaleYSize * 428.75f,
                initX + mScaleXSize * 119.0f, initY + mScaleYSize * 418.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 110.5f, initY + mScaleYSize * 407.25f,
                initX + mScaleXSize * 106.0f, initY + mScaleYSize * 399.0f,
                initX + mScaleXSize * 102.0f, initY + mScaleYSize * 391.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 98.0f, initY + mScaleYSize * 383.0f,
                initX + mScaleXSize * 93.0f, initY + mScaleYSize * 365.0f,
                initX + mScaleXSize * 93.0f, initY + mScaleYSize * 365.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 93.0f, initY + mScaleYSize * 365.0f,
                initX + mScaleXSize * 90.0f, initY + mScaleYSize * 349.25f,
                initX + mScaleXSize * 89.0f, initY + mScaleYSize * 328.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 88.0f, initY + mScaleYSize * 306.75f,
                initX + mScaleXSize * 89.0f, initY + mScaleYSize * 273.0f,
                initX + mScaleXSize * 89.0f, initY + mScaleYSize * 273.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 89.0f, initY + mScaleYSize * 273.0f,
                initX + mScaleXSize * 90.0f, initY + mScaleYSize * 248.0f,
                initX + mScaleXSize * 93.0f, initY + mScaleYSize * 236.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 96.0f, initY + mScaleYSize * 224.0f,
                initX + mScaleXSize * 102.0f, initY + mScaleYSize * 210.0f,
                initX + mScaleXSize * 102.0f, initY + mScaleYSize * 210.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 102.0f, initY + mScaleYSize * 210.0f,
                initX + mScaleXSize * 107.0f, initY + mScaleYSize * 197.0f,
                initX + mScaleXSize * 119.0f, initY + mScaleYSize * 187.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 131.0f, initY + mScaleYSize * 177.0f,
                initX + mScaleXSize * 131.0f, initY + mScaleYSize * 178.0f,
                initX + mScaleXSize * 131.0f, initY + mScaleYSize * 178.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 131.0f, initY + mScaleYSize * 178.0f,
                initX + mScaleXSize * 136.0f, initY + mScaleYSize * 173.0f,
                initX + mScaleXSize * 149.0f, initY + mScaleYSize * 170.0f);
        bezierPathOut.cubicTo(
                initX + mScaleXSize * 162.0f, initY + mScaleYSize * 167.0f,
                initX + mScaleXSize * 185.0f, initY + mScaleYSize * 167.0f,
                initX + mScaleXSize * 185.0f, initY + mScaleYSize * 167.0f);

        // The last segment already ends at the start point, so close adds no visible line. It
        // marks the contour as closed for clipPath.
        bezierPathOut.close();
    }

    /**
     * Set the wrong color.
     *
     * @param colorWrongMask - color int, i.e. '#aaaaaa'
     */
    public void setEdgeWrongMaskColor(int colorWrongMask) {

        // Writes the same field as setColorEdgeWrongMask; whichever setter is called last wins.
        this.colorEdgeWrongMask = colorWrongMask;
    }

    /**
     * Set the right color.
     *
     * @param colorRightMask - color int, i.e. '#aaaaaa'
     */
    public void setEdgeRightMaskColor(int colorRightMask) {

        // Writes the same field as setColorEdgeRightMask; whichever setter is called last wins.
        this.colorEdgeRightMask = colorRightMask;
    }

    /**
     * Set the background mask color.
     *
     * @param colorBackgroundMask - color int, i.e. '#aaaaaa'
     */
    public void setBackgroundMaskColor(int colorBackgroundMask) {

        // Writes the same field as setColorBackgroundMask; whichever setter is called last wins.
        this.colorBackgroundMask = colorBackgroundMask;
    }
}
