/*
 * Shows or hides a loading dialog for an activity, keeping the current dialog in a Ref.ObjectRef
 * that BaseApp creates empty. A show call builds a new AdLoadingDialog each time, and a hide call
 * dismisses whatever the ref holds.
 */
package com.zenrevo.tvcast.screen.mirror.mirrorcast.tet

import adtype.AdType
import dialog.AdLoadingDialog

import android.app.Activity

import kotlin.jvm.internal.Ref

class ProgressDialogController(val dialogRef: Ref.ObjectRef<AdLoadingDialog>) {

    fun invoke(
        activity: Activity,
        placementKey: String,
        adKey: String,
        type: AdType,
        show: Boolean,
        overlayStyle: Boolean
    ) {
        if (show) {
            // This runs before the lifecycle check, so a show on a finishing activity still
            // replaces the stored dialog without showing it.
            dialogRef.element = AdLoadingDialog(activity)
        }

        if (!activity.isFinishing && !activity.isDestroyed) {
            // A hide before any show finds null and does nothing.
            val dialog = dialogRef.element ?: return

            if (show) {
                // SHOW
                if (overlayStyle) {
                    dialog.show(
                        item = "",
                        backgroundColor = R.color.ad_dialog_bg,
                        cancelable = false
                    )
                } else {
                    dialog.show(
                        mode = R.color.ad_progress,
                        subMode = R.color.ad_progress,
                        backgroundColor = android.R.color.transparent,
                        cancelable = true
                    )
                }
            } else {
                // HIDE
                dialog.dialog?.dismiss()
                // Clearing the inner dialog makes a second hide do nothing.
                dialog.dialog = null
            }
        }
    }
}
