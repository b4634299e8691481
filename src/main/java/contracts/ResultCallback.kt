/*
 * A no-op callback for launchers whose result the caller does not need.
 */
package contracts

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/** Ignores the result. */
class ResultCallback : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {}
}
