/*
 * Function object for a no-argument callback that does nothing when invoked.
 */
package kr.briladex.recorder.ui.screens

private object NoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
