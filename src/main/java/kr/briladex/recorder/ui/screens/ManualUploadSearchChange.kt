/*
 * Writes each new search text straight into the shared query state, so composables reading it
 * recompose.
 */
package kr.briladex.recorder.ui.screens

import androidx.compose.runtime.MutableState

// ── 리스트 본문 서브 람다 ─────────────────────────────────────────────────────

internal class ManualUploadSearchChange(
    private val query: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        query.value = it
    }
}
