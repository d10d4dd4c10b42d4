package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import kr.briladex.recorder.R

/** Shared composable lambdas used by UploadStatusScreen. */
@Suppress("ObjectPropertyName")
internal object `ComposableSingletons$UploadStatusScreenKt` {
  /**
   * Each property holds one composable lambda with no captured state, so the same instance is
   * reused across recompositions instead of a new lambda being built each time.
   */
  internal val `lambda-1`: @Composable () -> Unit = ComposableSingletonsUploadStatusScreen1
  /**
   * The icon's content description comes from a string resource, so it follows the device locale
   * and is read aloud by screen readers.
   */
  internal val `lambda-2`: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.upload_back))
  }
  internal val `lambda-3`: @Composable () -> Unit = { Icon(Icons.Filled.Refresh, stringResource(R.string.upload_refresh)) }
  internal val `lambda-4`: @Composable () -> Unit = ComposableSingletonsUploadStatusScreen4
  /**
   * RowScope receivers mean these lambdas can only be invoked inside a Row-based slot.
   */
  internal val `lambda-5`: @Composable RowScope.() -> Unit = ComposableSingletonsUploadStatusScreen5
  internal val `lambda-6`: @Composable RowScope.() -> Unit = ComposableSingletonsUploadStatusScreen6
  internal val `lambda-7`: @Composable () -> Unit = ComposableSingletonsUploadStatusScreen7
  internal val `lambda-8`: @Composable () -> Unit = ComposableSingletonsUploadStatusScreen8
  internal val `lambda-9`: @Composable () -> Unit = ComposableSingletonsUploadStatusScreen9
  internal val `lambda-10`: @Composable RowScope.() -> Unit = ComposableSingletonsUploadStatusScreen10
  internal val `lambda-11`: @Composable RowScope.() -> Unit = ComposableSingletonsUploadStatusScreen11
  internal val `lambda-12`: @Composable RowScope.() -> Unit = ComposableSingletonsUploadStatusScreen12
  internal val `lambda-13`: @Composable () -> Unit = ComposableSingletonsUploadStatusScreen13
  internal val `lambda-14`: @Composable () -> Unit = ComposableSingletonsUploadStatusScreen14
  /**
   * Renders the screen with an empty task list and no-op callbacks, so it shows the empty state
   * without needing any upload data.
   */
  internal val `lambda-15`: @Composable () -> Unit = {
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
