package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

/**
 * 탭 이벤트를 annotated 문자열 범위로 변환해 단어 클릭 콜백을 호출.
 * - 본문(bodyStart 이후) 탭만 처리
 * - 공백뿐인 단어에서는 단어 콜백 차단
 */
private class SpeakerLineTapHandler(
    private val bodyStart: Int,
    private val annotated: AnnotatedString,
    private val onWordClick: (String) -> Unit,
    private val layout: MutableState<TextLayoutResult?>,
) : (Offset) -> Unit {
    override fun invoke(pos: Offset) {
        // Taps that land before the first layout pass are dropped, because there is no layout to
        // map the position to a character offset yet.
        val layoutResult = layout.value ?: return
        val index = layoutResult.getOffsetForPosition(pos)
        // Offsets inside the speaker prefix, before bodyStart, are ignored, so only body text can
        // trigger a word click.
        if (index < bodyStart) return
        val word = wordAt(annotated.text, index)
        // Tapping whitespace between words yields a blank word, which must not reach the callback.
        if (word.isNotBlank()) {
            onWordClick(word)
        }
    }
}
