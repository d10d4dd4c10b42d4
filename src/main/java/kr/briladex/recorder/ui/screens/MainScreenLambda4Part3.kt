package kr.briladex.recorder.ui.screens

/**
 * Add-order handler for MainScreenLambda4; takes no input and does nothing when invoked.
 */
internal object MainScreenLambda4Part3 : () -> Unit {
    override fun invoke() {}
}
