// Stand-in for Anko's coroutines helpers (org.jetbrains.anko.coroutines.experimental), over
// kotlinx-coroutines 1.6.
package org.jetbrains.anko.coroutines.experimental

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.experimental.async

/** The pool that background work runs on. */
val POOL: CoroutineDispatcher = Dispatchers.IO

/**
 * Runs on Dispatchers.IO, not Anko's own fixed thread pool.
 */
fun <T> bg(block: () -> T): Deferred<T> = async(POOL) { block() }
