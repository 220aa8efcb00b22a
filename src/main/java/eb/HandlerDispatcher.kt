/*
 * Declares a sealed main-thread coroutine dispatcher base for this package.
 */
package eb

import kotlinx.coroutines.MainCoroutineDispatcher

sealed class HandlerDispatcher : MainCoroutineDispatcher()
