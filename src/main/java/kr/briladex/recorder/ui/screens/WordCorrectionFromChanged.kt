/*
 * Adapts a string MutableState into a one-argument callback that replaces the held text with each
 * value it receives.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState

internal class WordCorrectionFromChanged(
    private val fromState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        fromState.value = it
    }
}
