/*
 * Suspends until the list has animated to the summary label's index or until the scroll stops with
 * an error.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

class ScrollToSummaryCoroutine(private val listState: LazyListState, private val summaryLabelIndex: Int) {
    // Any failure while scrolling is swallowed.
    suspend operator fun invoke(scope: CoroutineScope) { runCatching { listState.animateScrollToItem(summaryLabelIndex) } }
}
