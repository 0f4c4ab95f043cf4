package contract

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult

class StartActivityContract : ActivityResultContract<Intent, ActivityResult>() {
    /**
     * The given intent is launched unchanged.
     */
    override fun createIntent(context: ComponentActivity, input: Intent): Intent = input

    /**
     * The data and the result code are passed back together, unchanged, for the caller to inspect.
     */
    override fun parseResult(intent: Intent?, resultCode: Int): ActivityResult =
        ActivityResult(intent, resultCode)
}
