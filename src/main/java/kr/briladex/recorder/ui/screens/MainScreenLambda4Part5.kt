package kr.briladex.recorder.ui.screens

/**
 * Secret handler for MainScreenLambda4; takes no input and does nothing when invoked.
 */
internal object MainScreenLambda4Part5 : () -> Unit {
    override fun invoke() {}
}
