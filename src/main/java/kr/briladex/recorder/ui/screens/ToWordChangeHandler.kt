/*
 * Turns each edited "to" word into a setWordCorrectionTo call on the held state.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState

internal class ToWordChangeHandler(
    private val toState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setWordCorrectionTo(toState, it)
    }
}
