/*
 * Draws the app wordmark as two texts in a row: a bold prefix in the primary color and a semibold
 * main name in the on-background color. Both come from string resources and share one type style.
 */
package kr.briladex.recorder.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import kr.briladex.recorder.R
import kr.briladex.recorder.ui.theme.Spacing

/** 앱 워드마크 — 브랜드 접두어(주 색) + 앱 이름. compact면 상단바 크기. */
@Composable
fun AppWordmark(modifier: Modifier = Modifier, compact: Boolean = false) {
    // compact selects titleLarge and the default selects headlineMedium; both halves use the same
    // style, so they scale together.
    val style = if (compact) MaterialTheme.typography.titleLarge else MaterialTheme.typography.headlineMedium
    // The halves are spaced by Spacing.xs and centered vertically, so the two weights line up in
    // one row.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            stringResource(R.string.wordmark_prefix),
            style = style,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.primary,
        )
        Text(
            stringResource(R.string.wordmark_main),
            style = style,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.onBackground,
        )
    }
}
