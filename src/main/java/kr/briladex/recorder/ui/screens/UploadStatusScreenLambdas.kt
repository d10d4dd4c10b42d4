package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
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

/** Shared composable lambdas used by UploadStatusScreen. */
internal object UploadStatusScreenLambdas {
  /**
   * Each property holds one composable lambda with no captured state, so the same instance is
   * reused across recompositions instead of a new lambda being built each time.
   */
  internal val title: @Composable () -> Unit = { Text(stringResource(R.string.upload_title)) }
  /**
   * The icon's content description comes from a string resource, so it follows the device locale
   * and is read aloud by screen readers.
   */
  internal val backIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.upload_back))
  }
  internal val refreshIcon: @Composable () -> Unit = { Icon(Icons.Filled.Refresh, stringResource(R.string.upload_refresh)) }
  internal val detailTitle: @Composable () -> Unit = { Text(stringResource(R.string.upload_detail_title)) }
  /**
   * RowScope receivers mean these lambdas can only be invoked inside a Row-based slot.
   */
  internal val retryLabel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.upload_retry)) }
  internal val closeLabel: @Composable RowScope.() -> Unit = { Text("닫기") }
  internal val correctionTitle: @Composable () -> Unit = { Text("단어 교정") }
  internal val correctionFromLabel: @Composable () -> Unit = { Text("원본") }
  internal val correctionToLabel: @Composable () -> Unit = { Text("교정") }
  internal val swapSpeakersLabel: @Composable RowScope.() -> Unit = { Text("화자 바꾸기") }
  internal val rediarizeLabel: @Composable RowScope.() -> Unit = { Text("다시 불러오기") }
  internal val retranscribeLabel: @Composable RowScope.() -> Unit = { Text("STT 다시 시도") }
  internal val audioLoading: @Composable () -> Unit = {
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
  internal val closeAudioIcon: @Composable () -> Unit = { Icon(Icons.Filled.Close, contentDescription = "닫기") }
  /**
   * Renders the screen with an empty task list and no-op callbacks, so it shows the empty state
   * without needing any upload data.
   */
  internal val emptyPreview: @Composable () -> Unit = {
    UploadStatusScreen(
	    items = listOf(),
	    onBack = {  },
	    onRetry = {  },
	    onRefresh = {  },
	    contentModal = null,
	    onShowSummary = {  },
	    onShowTranscript = {  },
	    onPlayAudio = {  },
	    onOpenDetail = {  },
	    onSwapSpeakers = {  },
	    onRediarize = {  },
	    onRetranscribe = {  },
	    onCorrectWord = { _, _, _, _ -> },
	    onCloseContent = {  },
	    audioState = null,
	    onToggleAudio = {  },
	    onSeekAudio = {  },
	    onCloseAudio = {  })
  }
}
