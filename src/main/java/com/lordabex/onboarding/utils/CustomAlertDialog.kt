/*
 * Wraps an AlertDialog that the user cannot cancel and gives it a styled title, a message and up
 * to three buttons. The setters only change the wrapped dialog, so callers set the title, message
 * and buttons first and call show last. Buttons exist as views only after the dialog is shown, so
 * show colors them and centers them after alertDialog.show().
 */
package com.lordabex.onboarding.utils

import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lordabex.onboarding.R

internal class CustomAlertDialog(val context: Context) {

    var alertDialog: AlertDialog

    init {
        alertDialog = AlertDialog.Builder(context).create()
        // With cancelable off, the back key and taps outside do not close the dialog, so it closes
        // only through one of its buttons.
        alertDialog.setCancelable(false)
    }

    fun setTittle(title: String) {
        val dialogTitle = TextView(context)
        dialogTitle.textSize = 17f
        dialogTitle.setTextColor(ContextCompat.getColor(context, R.color.customAlertDialogTitleColor))
        dialogTitle.setTypeface(null, Typeface.BOLD)
        // These paddings are raw pixels, not dp, so the spacing looks different on screens of
        // different density.
        dialogTitle.setPadding(30, 40, 30, 0)
        dialogTitle.gravity = Gravity.CENTER
        dialogTitle.text = title
        alertDialog.setCustomTitle(dialogTitle)
    }

    fun setMessage(message: String) {
        val dialogMessage = TextView(context)
        dialogMessage.textSize = 15f
        dialogMessage.setTextColor(ContextCompat.getColor(context, R.color.customAlertDialogSubtitleColor))
        dialogMessage.setPadding(30, 40, 30, 10)
        dialogMessage.gravity = Gravity.CENTER
        dialogMessage.text = message
        // setView replaces any earlier view, so when setMessage is called twice only the last
        // message shows.
        alertDialog.setView(dialogMessage)
    }

    fun setMessage() {
        TODO("not implemented")
    }

    fun setNeutralButton(message: String, action: () -> Unit) {
        // Calling one of these setters again for the same button replaces its label and its
        // action.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, message) { _, _ -> action() }
    }

    fun setPositiveButton(message: String, action: () -> Unit) {
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, message) { _, _ -> action() }
    }

    fun setNegativeButton(message: String, action: () -> Unit) {
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, message) { _, _ -> action() }
    }

    fun show() {
        alertDialog.show()
        // show styles all three buttons with no null check, so a positive, a negative and a
        // neutral button must all be set before it is called.
        val btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        val btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val btnNeutral = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        btnPositive.setTextColor(ContextCompat.getColor(context, R.color.customAlertDialogButtonColor))
        btnNegative.setTextColor(ContextCompat.getColor(context, R.color.customAlertDialogButtonColor))
        btnNeutral.setTextColor(ContextCompat.getColor(context, R.color.customAlertDialogButtonColor))

        // The cast assumes the buttons sit in a LinearLayout. A single LayoutParams object is then
        // shared by all three buttons, so each of them gets centered gravity.
        val layoutParams = btnPositive.layoutParams as LinearLayout.LayoutParams
        layoutParams.gravity = Gravity.CENTER
        btnPositive.layoutParams = layoutParams
        btnNegative.layoutParams = layoutParams
        btnNeutral.layoutParams = layoutParams

    }

}
