/*
 * Turns a long press on a segment bubble into the word under the finger.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.TextLayoutResult

// Reports the word under the long-pressed position, skipping blank results.
internal class WordLongPressHandler(
    private val seg: CallSegment,
    private val onWordLongPress: (String) -> Unit,
    private val layoutState: MutableState<TextLayoutResult?>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Without a stored layout, positions cannot be mapped, so the press is dropped.
        val layout = segmentBubbleLayoutResult(layoutState) ?: return
        // The layout's character index is used directly as an index into seg.text.
        val charIndex = layout.getOffsetForPosition(offset)
        val word = wordAt(seg.text, charIndex)
        if (word.isNotBlank()) onWordLongPress(word)
    }
}
