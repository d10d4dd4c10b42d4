/*
 * Renders the full-width upload button as a composable function object, built from the selection,
 * the upload flag and the callback captured as fields.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kr.briladex.recorder.ui.components.PrimaryButton
import kr.briladex.recorder.ui.theme.Spacing

// ── 업로드 버튼 서브컴포저블 ──────────────────────────────────────────────────

internal class ManualUploadButtonContent(
    private val selectedPaths: Set<String>,
    private val isUploading: Boolean,
    private val onUpload: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        PrimaryButton(
            text = "${selectedPaths.size}개 업로드",
            onClick = onUpload,
            enabled = !isUploading,
            modifier = Modifier
                .fillMaxWidth()
                .padding(Spacing.lg)
                .navigationBarsPadding(),
        )
    }
}
