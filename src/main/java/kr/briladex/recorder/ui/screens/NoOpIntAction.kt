/*
 * Int callback that ignores its argument and does nothing when invoked.
 */
package kr.briladex.recorder.ui.screens

private object NoOpIntAction : (Int) -> Unit {
    override fun invoke(kind: Int) {
        // no-op
    }
}
