package kr.briladex.recorder.ui.screens

/** LazyListScope.items가 요구하는 인덱스 기반 contentType() 어댑터. */
private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Maps the index to the item first, then asks contentType, so both lists must line up.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
