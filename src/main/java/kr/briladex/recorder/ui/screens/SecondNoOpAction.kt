package kr.briladex.recorder.ui.screens

/**
 * A second parameterless no-op action with the same behaviour as NoOpAction.
 */
private object SecondNoOpAction : () -> Unit {
    override fun invoke() {
        // no-op
    }
}
