/*
 * Feeds float seek positions to the integer seek callback, truncating them, so 1234.9 becomes
 * 1234.
 */
package kr.briladex.recorder.ui.screens

class AudioSeekHandler(private val onSeek: (Int) -> Unit) {
    operator fun invoke(f: Float) = onSeek(f.toInt())
}
