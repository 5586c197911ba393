// Stand-in for the Expo modules host (expo-modules-core): the app's context as the modules see it.
package expo.modules.kotlin

import android.content.Context

/** [onEvent] takes each event that a module sends, in the place of JS. */
class AppContext(val reactContext: Context?, val onEvent: (name: String, body: Map<String, Any?>) -> Unit)
