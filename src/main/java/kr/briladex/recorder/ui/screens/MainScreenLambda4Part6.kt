package kr.briladex.recorder.ui.screens

/**
 * Logout handler for MainScreenLambda4; takes no input and does nothing when invoked.
 */
internal object MainScreenLambda4Part6 : () -> Unit {
    override fun invoke() {}
}
