package results

import android.app.Activity
import androidx.activity.result.ActivityResult
import callbacks.WelcomeContract

/** Recreates [activity] when the screen it opened returns RESULT_OK, so a new language shows. */
class SettingsResultContract(index: Int, private val activity: Activity) : WelcomeContract(index) {
    override fun parseResult(resultCode: Int, intent: android.content.Intent?): ActivityResult {
        // Recreates before handing the result on; any other result code leaves the activity as it
        // is.
        if (resultCode == Activity.RESULT_OK) activity.recreate()
        return super.parseResult(resultCode, intent)
    }
}
