// A fix for the host, not part of the app: Android allows Toast.makeText(context, null, ...), which
// MainActivity.onCreate calls, but Robolectric's Toast shadow throws on a null text. This shadow hands
// it an empty text instead and leaves everything else to Robolectric's.
package com.mirarix.rajshukla.notesoffline

import android.content.Context
import android.widget.Toast
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric routes Toast.makeText here only in tests that list this class as a shadow.
 */
@Implements(Toast::class)
class NullTextToastShadow : ShadowToast() {
    companion object {
        /**
         * Must be static on the class so it can stand in for the static Toast.makeText.
         */
        @JvmStatic
        @Implementation(methodName = "makeText")
        fun makeTextOrEmpty(context: Context, text: CharSequence?, duration: Int): Toast {
            // Null becomes "", so such a toast reads as empty text; any other text passes
            // unchanged.
            return ShadowToast.makeText(context, text ?: "", duration)
        }
    }
}
