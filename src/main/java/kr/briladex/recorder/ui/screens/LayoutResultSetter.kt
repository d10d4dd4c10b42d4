/*
 * Passes each TextLayoutResult to setSegmentBubbleLayout with the held state; WordLongPressHandler
 * reads a state of this type to map press positions to characters.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

internal class LayoutResultSetter(
    private val layoutState: MutableState<TextLayoutResult?>,
) : (TextLayoutResult) -> Unit {
    override fun invoke(it: TextLayoutResult) {
        setSegmentBubbleLayout(layoutState, it)
    }
}
