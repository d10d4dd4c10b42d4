/*
 * Draws a single play or pause glyph for a call's audio, in the theme's primary colour and large
 * title style.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class AudioPlayPauseText(private val audio: CallAudioUi) {
    @Composable
    operator fun invoke() {
        Text(
            text = if (audio.isPlaying) "⏸" else "▶",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}
