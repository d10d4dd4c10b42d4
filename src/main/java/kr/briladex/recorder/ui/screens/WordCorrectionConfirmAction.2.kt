package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState

internal class WordCorrectionConfirmAction(
    private val onConfirm: (String, String, Boolean) -> Unit,
    private val fromState: MutableState<String>,
    private val toState: MutableState<String>,
    private val globalState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Both words are trimmed before confirming, so "  foo " becomes "foo"; blank input reaches
        // onConfirm as an empty string.
        onConfirm(fromState.value.trim(), toState.value.trim(), globalState.value)
    }
}
