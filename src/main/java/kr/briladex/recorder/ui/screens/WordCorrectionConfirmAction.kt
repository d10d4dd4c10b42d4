/*
 * Reads the from, to and global states at the moment it is invoked and passes them to onConfirm.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState

internal class WordCorrectionConfirmAction(
    private val onConfirm: (String, String, Boolean) -> Unit,
    private val fromState: MutableState<String>,
    private val toState: MutableState<String>,
    private val globalState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Both words are trimmed, so an entry made only of spaces arrives as an empty string.
        onConfirm(
            wordCorrectionFrom(fromState).trim(),
            wordCorrectionTo(toState).trim(),
            wordCorrectionGlobal(globalState),
        )
    }
}
