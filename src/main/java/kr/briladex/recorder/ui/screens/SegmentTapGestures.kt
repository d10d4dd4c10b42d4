/*
 * Installs tap detection on a segment. A long press goes to WordLongPressHandler, which uses
 * layoutState to find the pressed word. A plain tap calls onTap, and the function suspends for as
 * long as detectTapGestures runs.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.TextLayoutResult

internal suspend fun PointerInputScope.detectSegmentTaps(
    seg: CallSegment,
    onWordLongPress: (String) -> Unit,
    layoutState: MutableState<TextLayoutResult?>,
    onTap: () -> Unit,
) = detectTapGestures(
    onLongPress = WordLongPressHandler(seg, onWordLongPress, layoutState),
    onTap = TapHandler(onTap),
)
