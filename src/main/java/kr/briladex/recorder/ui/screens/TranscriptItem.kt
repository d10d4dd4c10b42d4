/*
 * Shows the plain transcript as one padded list item and falls back to a status message when there
 * is no usable text.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kr.briladex.recorder.ui.theme.Spacing

class TranscriptItem(private val plainTranscript: String?, private val processing: Boolean) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // A blank transcript counts as missing, and then the processing flag picks the message:
        // null with processing true shows the in-progress notice, while null with processing false
        // shows the no-content notice.
        Text(
            text = plainTranscript?.takeIf { it.isNotBlank() }
                ?: if (processing) "STT 처리 중입니다. 잠시 후 자동 표시됩니다." else "통화 내용이 없습니다.",
            modifier = Modifier.padding(horizontal = Spacing.lg, vertical = Spacing.sm),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}
