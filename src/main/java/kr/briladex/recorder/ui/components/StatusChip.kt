/*
 * Draws a pill-shaped status label whose colors come from the theme's semantic palette. StatusKind
 * selects a background and a matching content color, and the Surface passes that content color on
 * to the text.
 */
package kr.briladex.recorder.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kr.briladex.recorder.ui.theme.BriladexTheme

/** 칩 색을 고르는 상태 — Normal은 성공색, Pending은 경고색. */
enum class StatusKind { Normal, Pending }

@Composable
fun StatusChip(
    status: StatusKind,
    modifier: Modifier = Modifier,
    label: String,
) {
    val semantic = BriladexTheme.semantic
    // The when must stay exhaustive, so any new StatusKind value needs its own color pair here.
    val (bg, fg) = when (status) {
        StatusKind.Normal -> semantic.success to semantic.onSuccess
        StatusKind.Pending -> semantic.warning to semantic.onWarning
    }
    // RoundedCornerShape(50) means corners at 50 percent of the height, giving fully round ends at
    // any label width.
    Surface(modifier = modifier, shape = RoundedCornerShape(50), color = bg, contentColor = fg) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            style = MaterialTheme.typography.labelMedium,
        )
    }
}
