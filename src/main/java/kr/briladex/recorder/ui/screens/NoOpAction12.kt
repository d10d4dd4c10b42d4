package kr.briladex.recorder.ui.screens

/**
 * A second parameterless no-op action with the same behaviour as NoOpAction10.
 */
private object NoOpAction12 : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
