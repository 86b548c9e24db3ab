// Stand-in for kotlinx.coroutines.experimental (the 0.x library, which Kotlin 1.6+ cannot compile
// against): the called members, handing on to kotlinx-coroutines 1.6.
package kotlinx.coroutines.experimental

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async as asyncIn
import kotlinx.coroutines.delay as delayFor
import kotlinx.coroutines.launch as launchIn

typealias CoroutineScope = kotlinx.coroutines.CoroutineScope

fun launch(context: CoroutineContext = Dispatchers.Default, block: suspend CoroutineScope.() -> Unit): Job =
        GlobalScope.launchIn(context, block = block)

fun <T> async(context: CoroutineContext = Dispatchers.Default, block: suspend CoroutineScope.() -> T): Deferred<T> =
        GlobalScope.asyncIn(context, block = block)

suspend fun delay(time: Long) = delayFor(time)
