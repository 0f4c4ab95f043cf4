package contract

import android.content.Intent
import androidx.activity.ComponentActivity

abstract class ActivityResultContract<I, O> {

    abstract fun createIntent(context: ComponentActivity, input: I): Intent

    @Suppress("UNUSED_PARAMETER")
    open fun getSynchronousResult(context: ComponentActivity, input: I): Wrapper<O>? = null

    abstract fun parseResult(intent: Intent?, resultCode: Int): O

    /**
     * Wraps the result so a null O can still be told apart from having no result.
     */
    class Wrapper<T>(val value: T)
}
