package com.lordabex.onboarding.ux;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.lordabex.onboarding.api.DocumentType;

/**
 * Draws the document mask as an overlay on the given activity: a frame of the document's
 * proportions centred on the screen.
 */
public class UXDocumentMaskView {

    public UXDocumentView mUXDocumentView;

    public UXDocumentMaskView(Activity activity, DocumentType documentType, String issuingCountry) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // ID-1 cards are 85.6 x 54 mm, passports 125 x 88 mm.
        float aspectRatio = documentType == DocumentType.PASSPORT ? 88f / 125f : 54f / 85.6f;
        mUXDocumentView = new UXDocumentView(activity, metrics, aspectRatio);
        activity.addContentView(mUXDocumentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void setBackgroundMaskColor(int backgroundMaskColor) {
        mUXDocumentView.colorBackgroundMask = backgroundMaskColor;
        mUXDocumentView.postInvalidate();
    }

    public void setFaceMaskRight() {
        mUXDocumentView.typeMask = true;
        mUXDocumentView.postInvalidate();
    }

    public void setFaceMaskWrong() {
        mUXDocumentView.typeMask = false;
        mUXDocumentView.postInvalidate();
    }
}
