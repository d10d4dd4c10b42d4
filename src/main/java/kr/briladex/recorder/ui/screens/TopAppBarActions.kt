/*
 * Supplies the top app bar's action buttons: a speaker-swap button shown only when there are
 * segments, and a summary button shown only when a summary has text.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

class TopAppBarActions(
    private val segments: List<CallSegment>,
    private val onSwapSpeakers: () -> Unit,
    private val summary: String?,
    private val scope: CoroutineScope,
    private val listState: LazyListState,
    private val summaryLabelIndex: Int,
) {
    @Composable
    operator fun RowScope.invoke() {
        if (segments.isNotEmpty()) TextButton(
            onClick = onSwapSpeakers,
            content = CallDetailScreenLambdas.swapSpeakersLabel,
        )
        // Null, empty and whitespace-only summaries all hide this button; its click launches a
        // scroll to the summary label's index.
        if (!summary.isNullOrBlank()) TextButton(
            onClick = ScrollToSummaryAction(scope, listState, summaryLabelIndex)::invoke,
            content = CallDetailScreenLambdas.summaryLabel,
        )
    }
}
