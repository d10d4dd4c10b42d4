package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import java.io.File
import kr.briladex.recorder.ui.components.PrimaryButton
import kr.briladex.recorder.ui.theme.Spacing

/** 수동 업로드 목록의 녹음 파일 한 건. */
data class RecordingFileUi(
    val file: File,
    val displayName: String,
    val dateStr: String,
    val sizeStr: String,
)

object CbIcon {
    val ChevronRight: ImageVector get() = Icons.AutoMirrored.Filled.KeyboardArrowRight
}

/** 뒤로 버튼 — 오른쪽 꺾쇠를 좌우로 뒤집어 뒤로 방향으로 보인다. */
@Composable
internal fun backNavigationIcon(onBack: () -> Unit) {
    val button = remember(onBack) { ManualUploadBackButton(onBack) }
    Box(Modifier.graphicsLayer { scaleX = -1f }) { button() }
}

@Composable
internal fun selectionBar(selectedCount: Int, isUploading: Boolean, onUpload: () -> Unit) {
    PrimaryButton(
        text = "${selectedCount}개 업로드",
        onClick = onUpload,
        enabled = !isUploading,
        modifier = Modifier.fillMaxWidth().padding(Spacing.lg),
    )
}

@Composable
internal fun recordingRow(rec: RecordingFileUi, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick)
            .padding(horizontal = Spacing.lg, vertical = Spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(checked = selected, onCheckedChange = { onClick() })
        Spacer(Modifier.width(Spacing.xs))
        Column(Modifier.weight(1f)) {
            Text(rec.displayName, style = MaterialTheme.typography.bodyLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(
                "${rec.dateStr} · ${rec.sizeStr}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
internal fun uploadProgressContent(current: Int, total: Int) {
    Column(Modifier.padding(Spacing.xl), verticalArrangement = Arrangement.spacedBy(Spacing.md)) {
        Text("업로드 준비 중…", style = MaterialTheme.typography.titleMedium)
        LinearProgressIndicator(
            progress = { if (total > 0) current.toFloat() / total else 0f },
            modifier = Modifier.fillMaxWidth(),
        )
        Text("$current / $total", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}
