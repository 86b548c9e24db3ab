// Stand-in for kotlinx.coroutines.experimental.android: the UI dispatcher is the main thread's.
package kotlinx.coroutines.experimental.android

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

val UI: MainCoroutineDispatcher = Dispatchers.Main
