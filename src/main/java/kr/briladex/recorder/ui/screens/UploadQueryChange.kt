/*
 * Text change handler that writes each new value into the shared query state.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState

private class UploadQueryChange(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(v: String) {
        query.value = v
    }
}
