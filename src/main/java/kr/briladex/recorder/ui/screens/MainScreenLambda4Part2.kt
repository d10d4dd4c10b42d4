package kr.briladex.recorder.ui.screens

/**
 * Contact handler for MainScreenLambda4; ignores the contact it receives and does nothing.
 */
internal object MainScreenLambda4Part2 : (MainContact) -> Unit {
    override fun invoke(it: MainContact) {}
}
