/*
 * Wraps a back callback in a composable function object, so it can be passed as a slot that
 * renders an icon button calling onBack.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// ── 뒤로 버튼 서브컴포저블 ───────────────────────────────────────────────────

internal class ManualUploadBackButton(
    private val onBack: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = onBack) {
            Icon(CbIcon.ChevronRight, contentDescription = "뒤로")
        }
    }
}
