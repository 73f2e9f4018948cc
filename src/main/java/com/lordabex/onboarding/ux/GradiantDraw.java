package com.lordabex.onboarding.ux;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * Darkens the top of the camera preview, fading to clear halfway down, so the texts over it stay
 * readable.
 */
public class GradiantDraw extends View {

    private final Paint mPaint = new Paint();

    public GradiantDraw(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPaint.setShader(new LinearGradient(0, 0, 0, getHeight() / 2f, Color.argb(150, 0, 0, 0), Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
    }
}
