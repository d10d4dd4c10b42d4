package kr.briladex.recorder.ui.screens

/**
 * Secret handler for MainScreenLambda5; takes no input and does nothing when invoked.
 */
internal object MainScreenLambda5Part5 : () -> Unit {
    override fun invoke() {}
}
