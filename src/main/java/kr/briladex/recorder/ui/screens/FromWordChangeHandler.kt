/*
 * Turns each edited "from" word into a setWordCorrectionFrom call on the held state.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState

internal class FromWordChangeHandler(
    private val fromState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setWordCorrectionFrom(fromState, it)
    }
}
