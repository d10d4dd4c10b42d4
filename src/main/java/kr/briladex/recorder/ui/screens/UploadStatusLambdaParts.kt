package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kr.briladex.recorder.R
import kr.briladex.recorder.ui.theme.Spacing

// `ComposableSingletons$UploadStatusScreenKt`의 lambda-1, 4…14 내용.

/** 상단바 제목 */
internal val ComposableSingletonsUploadStatusScreen1: @Composable () -> Unit = {
    Text(stringResource(R.string.upload_title))
}

/** 상세 다이얼로그 제목 */
internal val ComposableSingletonsUploadStatusScreen4: @Composable () -> Unit = {
    Text(stringResource(R.string.upload_detail_title))
}

/** 재시도 버튼 내용 */
internal val ComposableSingletonsUploadStatusScreen5: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.upload_retry))
}

/** 닫기 버튼 내용 */
internal val ComposableSingletonsUploadStatusScreen6: @Composable RowScope.() -> Unit = { Text("닫기") }

/** 단어 교정 다이얼로그 제목·입력 라벨 */
internal val ComposableSingletonsUploadStatusScreen7: @Composable () -> Unit = { Text("단어 교정") }
internal val ComposableSingletonsUploadStatusScreen8: @Composable () -> Unit = { Text("원본") }
internal val ComposableSingletonsUploadStatusScreen9: @Composable () -> Unit = { Text("교정") }

/** 통화 내용 도구 버튼 내용 */
internal val ComposableSingletonsUploadStatusScreen10: @Composable RowScope.() -> Unit = { Text("화자 바꾸기") }
internal val ComposableSingletonsUploadStatusScreen11: @Composable RowScope.() -> Unit = { Text("다시 불러오기") }
internal val ComposableSingletonsUploadStatusScreen12: @Composable RowScope.() -> Unit = { Text("STT 다시 시도") }

/** 음성 불러오는 중 표시 */
internal val ComposableSingletonsUploadStatusScreen13: @Composable () -> Unit = {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(Spacing.sm))
        Text(
            stringResource(R.string.upload_audio_loading),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/** 음성 재생 시트 닫기 아이콘 */
internal val ComposableSingletonsUploadStatusScreen14: @Composable () -> Unit = {
    Icon(Icons.Filled.Close, contentDescription = "닫기")
}
