/*
 * Starts a new coroutine in the given scope to scroll the list to the summary label's index, so
 * the caller returns before the scroll ends.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ScrollToSummaryAction(
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val summaryLabelIndex: Int,
) {
    operator fun invoke() {
        scope.launch { ScrollToSummaryCoroutine(listState, summaryLabelIndex)(this) }
    }
}
