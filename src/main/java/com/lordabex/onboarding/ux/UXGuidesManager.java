/*
 * Judges camera frames against guide rectangles and returns a UXRectGuidesReference telling the
 * capture flow what the user should correct. The size constructor builds two nested selfie guides,
 * and evaluateFaceResult checks device inclination, the face box and the yaw against them. The
 * Rect constructor takes a document guide and records whether the document type and country are
 * expected to show a face on the back. evaluateFrontDocument and evaluateBackDocument read that
 * guide against face and text boxes. Both constructors start a UXDevicePositionManager, and
 * releaseUXGuidesManager stops its listener.
 */
package com.lordabex.onboarding.ux;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.lordabex.onboarding.SelfieCaptureConfig;
import com.lordabex.onboarding.api.DocumentType;
import com.lordabex.onboarding.facedetection.FaceResult;
import com.lordabex.onboarding.facedetection.TextResult;
import com.google.firebase.ml.vision.text.FirebaseVisionText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class UXGuidesManager {


    private Rect rectDocumentGuide;
    private Rect rectBigGuide;
    private Rect rectLittleGuide;
    private UXDevicePositionManager mUXDevicePositionManager;
    /**
     * The back side passes only with more than this many text lines fully inside the guide, so at
     * least 5 with the value 4.
     */
    private int thresholdWordsInMask = 4;
    /**
     * On the front, the union of detected boxes must exceed this percentage of the guide height or
     * of its width; either one is enough.
     */
    private int thresholdHeigthPercentage = 75;
    private int thresholdWithPercentage = 75;
    /**
     * A fraction, not a percentage: face height divided by guide height, used only for documents
     * in docsWithFaceInBack.
     */
    private float thresholdFaceHeigthPercentageInBack = 0.2f;
    private boolean docHasFaceInBack = false;
    /**
     * Keys are documentType and country code joined by an underscore in lower case; a listed key
     * lets evaluateBackDocument tolerate a small face on the back.
     */
    private Set<String> docsWithFaceInBack = new HashSet<>(Arrays.asList("idcard_ago", "idcard_pol",
            "idcard_fin", "idcard_cub", "idcard_ukr", "idcard_ita", "idcard_geo",
            "idcard_vnm", "idcard_lva", "idcard_swe", "idcard_pry", "idcard_cyp", "idcard_ken",
            "idcard_lux", "residencepermit_gbr", "residencepermit_prt", "residencepermit_fin",
            "residencepermit_deu", "residencepermit_deu", "residencepermit_grc",
            "residencepermit_ltu", "residencepermit_lva", "residencepermit_cyp",
            "residencepermit_est", "residencepermit_lux", "driverlicense_slv", "driverlicense_tgo",
            "driverlicense_dza"));

    public UXGuidesManager(Rect rect, Context mContext, DocumentType documentType, String countryCode) {

        this.mUXDevicePositionManager = new UXDevicePositionManager(mContext);
        this.rectDocumentGuide = rect;

        // For example, a documentType whose string form is IDCARD with countryCode Pol gives
        // idcard_pol, which matches; Locale.ROOT keeps the lower-casing independent of the device
        // language.
        if(docsWithFaceInBack.contains(String.format("%s_%s",documentType, countryCode).toLowerCase(Locale.ROOT))){
            docHasFaceInBack = true;
        }
    }
    /**
     *  Calculate positions and calculate guides
     **/

    public UXGuidesManager(UXSize size,Context mContext){

        // For a 1000x2000 size the big guide is (150,500,850,1500), 700 wide, and the little one
        // is (275,550,725,1450), 450 wide.
        int left1 = (int) (size.getWidth() * 0.15);
        int right1 = (int) (size.getWidth() * 0.85);
        int top1 = (int) (size.getHeight() * 0.25);
        int bottom1 = (int) (size.getHeight() * 0.75);


        int left2 = (int) (size.getWidth() * 0.275);
        int right2 = (int) (size.getWidth() * 0.725);
        int top2 = (int) (size.getHeight() * 0.275);
        int bottom2 = (int) (size.getHeight() * 0.725);

        rectBigGuide = new Rect(left1,top1,right1,bottom1);
        rectLittleGuide =  new Rect(left2,top2,right2,bottom2);

        this.mUXDevicePositionManager = new UXDevicePositionManager(mContext);
    }

    /**
     *  Check if the rect corresponds with one of the rects
     *
     * @param facePreviewResult {@link FaceResult} instance of FaceResult
     * **/

    public UXRectGuidesReference evaluateFaceResult(FaceResult facePreviewResult){


        // Inclination is checked first and returns early, so face position and yaw are ignored
        // while the device is tilted.
        if (!mUXDevicePositionManager.isCorrectInclination()){
            return UXRectGuidesReference.UX_INCORRECT_INCLINATION;
        }
        else {

            UXRectGuidesReference boundingBoxEvaluated;

            // Rect.contains means fully inside with edges allowed to touch; a face inside the
            // little guide is too small and therefore too far away.
            if (rectLittleGuide.contains(facePreviewResult.getBoundingBox())){
                boundingBoxEvaluated = UXRectGuidesReference.UX_RECT_TOO_FAR;
            }
            else if (!rectBigGuide.contains(facePreviewResult.getBoundingBox())){
                // Outside the big guide, a face wider than that guide is too close; a narrower one
                // has only drifted out of the mask.
                if (facePreviewResult.getBoundingBox().width() > rectBigGuide.width()){
                    boundingBoxEvaluated = UXRectGuidesReference.UX_RECT_TOO_CLOSE;
                }
                else {
                    boundingBoxEvaluated = UXRectGuidesReference.UX_RECT_OUT_OF_THE_MASK;
                }
            }
            else {
                // With the 1000x2000 example, a face inside the big guide but not the little one
                // is OK only if its height exceeds 450, the little guide's width.
                if (facePreviewResult.getBoundingBox().height() > rectLittleGuide.width()){
                    boundingBoxEvaluated = UXRectGuidesReference.UX_RECT_OK;
                }
                else {
                    boundingBoxEvaluated = UXRectGuidesReference.UX_RECT_TOO_FAR;
                }
            }

            // The yaw test runs last and overrides any bounding result; the bounds are strict, so
            // with a required value of 10 a yaw of 9.9 passes and 10 fails.
            if(facePreviewResult.getYawAngle() > -SelfieCaptureConfig.Companion.getYawRequiredValueForStartRecording() && facePreviewResult.getYawAngle() < SelfieCaptureConfig.Companion.getYawRequiredValueForStartRecording()){
                return boundingBoxEvaluated;
            }else{
                return UXRectGuidesReference.UX_WRONG_YAW_ANGLE;
            }



        }
    }

    /**
     * Evaluate the document position by the face and the text
     *
     * @param faceList {@link FaceResult} the face list in the image
     * @param text {@link TextResult} the text list in the image
     * **/

    public UXRectGuidesReference evaluateFrontDocument(FaceResult faceList, TextResult text) {

        // rectDocumentGuide is set only by the Rect constructor, so front and back evaluation need
        // that constructor, and evaluateFaceResult needs the size one.
        ArrayList<Rect> rectArrayList = new ArrayList<>();

        // The face flag depends on the face count alone, not on whether the face box lies inside
        // the guide.
        int face = faceList.getNumberOfFaces();
        boolean facePassGuid = false;
        if (face > 0) {
            facePassGuid = true;
            rectArrayList.add(faceList.getBoundingBox());
        }

        // With no text blocks this returns before the face is considered.
        if(text.getResult().getTextBlocks().size() == 0) return UXRectGuidesReference.UX_NO_TEXT_DETECTED;
        for (FirebaseVisionText.TextBlock block : text.getResult().getTextBlocks()) {
            rectArrayList.add(block.getBoundingBox());
        }

        // Sentinel start values for the union of boxes inside the guide; if none are inside, right
        // minus left stays negative, both percentages go negative and the lower branch is taken.
        int right = 0;
        int left = 100000000;
        int top = 100000000;
        int bottom = 0;

        for (Rect rect : rectArrayList) {
            if (rectDocumentGuide.contains(rect)) {
                if (right < rect.right) {
                    right = rect.right;
                }
                if (left > rect.left) {
                    left = rect.left;
                }

                if (bottom < rect.bottom) {
                    bottom = rect.bottom;
                }
                if (top > rect.top) {
                    top = rect.top;
                }

            }
        }

        Rect rectBounding = new Rect(left, top, right, bottom);
        // For example, a 1000x600 guide and a union of 800x300 give a height of 50% and a width of
        // 80%, and the width alone passes the 75 threshold.
        float heigth = ((float) (rectBounding.bottom - rectBounding.top) / (float) (rectDocumentGuide.bottom - rectDocumentGuide.top)) * 100;
        float with = ((float) (rectBounding.right - rectBounding.left) / (float) (rectDocumentGuide.right - rectDocumentGuide.left)) * 100;


        // Without a face the result is always UX_TEXT_WITHOUT_FACE, whatever the text covers.
        if (heigth > thresholdHeigthPercentage || with > thresholdWithPercentage) {
            if (facePassGuid) {
                return UXRectGuidesReference.UX_RECT_OK;
            } else {
                return UXRectGuidesReference.UX_TEXT_WITHOUT_FACE;
            }
        } else {
            if (facePassGuid) {
                return UXRectGuidesReference.UX_RECT_OUT_OF_THE_MASK;
            } else {
                return UXRectGuidesReference.UX_TEXT_WITHOUT_FACE;
            }
        }

    }

    /**
     * Evaluate the document position by the face and the text
     *
     * @param face {@link FaceResult} the face list in the image
     * @param text {@link TextResult} the text list in the image
     * **/

    public UXRectGuidesReference evaluateBackDocument(FaceResult face, TextResult text) {

        if(face.getNumberOfFaces() > 0){

            if(!docHasFaceInBack){
                // For documents not expected to carry a face on the back, any face means the front
                // is still shown.
                return UXRectGuidesReference.UX_FACE_DETECTED;
            }else{
                // For example, with a guide 600 tall a 150-pixel face gives 0.25 and is reported,
                // while a 100-pixel face gives about 0.167 and falls through to the text check.
                float percentageFace = (float) (face.getBoundingBox().bottom - face.getBoundingBox().top) / (float) (rectDocumentGuide.height());
                if(percentageFace > thresholdFaceHeigthPercentageInBack){
                    return UXRectGuidesReference.UX_FACE_DETECTED;
                }
            }
        }

        int wordInMask = 0;
        ArrayList<Rect> rectArrayList = new ArrayList<>();

        if (text.getResult().getTextBlocks().size() == 0) {
            return UXRectGuidesReference.UX_NO_TEXT_DETECTED;
        }

        // Counts text lines, not blocks, so one block with several lines adds several entries.
        for (FirebaseVisionText.TextBlock block : text.getResult().getTextBlocks()) {
            for (FirebaseVisionText.Line line : block.getLines()) {
                rectArrayList.add(line.getBoundingBox());
            }
        }

        for (Rect rect : rectArrayList) {
            if (rectDocumentGuide.contains(rect)) {
                wordInMask = wordInMask + 1;
            }
        }

        // Logs the total number of lines, not the number found inside the guide.
        Log.i("Text //////: ", String.valueOf(rectArrayList.size()));

        if (wordInMask > thresholdWordsInMask) {
            return UXRectGuidesReference.UX_RECT_OK;
        } else {
            return UXRectGuidesReference.UX_RECT_OUT_OF_THE_MASK;
        }
    }


    /**
     *
     *  Stop the Listener required in UxGuidesManager
     *
     * **/
    public void releaseUXGuidesManager(){
        // Call when evaluation ends so the device position listener started by the constructor
        // stops.
        this.mUXDevicePositionManager.releaseUXDevicePositionManager();
    }

}
