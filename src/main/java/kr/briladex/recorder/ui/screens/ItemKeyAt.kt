package kr.briladex.recorder.ui.screens

/** LazyListScope.items가 요구하는 인덱스 기반 key() 어댑터. */
private class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be within items; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
