/*
 * Adapts a string MutableState into a callback that overwrites the held text with each string
 * passed in.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState

internal class WordCorrectionToChanged(
    private val toState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        toState.value = it
    }
}
