package kr.briladex.recorder.ui.screens

/**
 * Logout handler for MainScreenLambda5; takes no input and does nothing when invoked.
 */
internal object MainScreenLambda5Part6 : () -> Unit {
    override fun invoke() {}
}
