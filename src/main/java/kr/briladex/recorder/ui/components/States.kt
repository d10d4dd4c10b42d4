/*
 * Provides two shared placeholders: a centered, muted message for empty lists and a spinner
 * centered in the space the parent gives it.
 */
package kr.briladex.recorder.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import kr.briladex.recorder.ui.theme.Spacing

/** 목록이 비었을 때의 안내 문구. */
@Composable
fun EmptyState(message: String) {
    Text(
        message,
        modifier = Modifier.fillMaxWidth().padding(Spacing.xl),
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
    )
}

/** 남은 공간 가운데의 진행 표시. */
@Composable
fun LoadingIndicator() {
    // Fills the parent's bounds so the spinner sits in the middle of the area rather than at its
    // top.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
    }
}
