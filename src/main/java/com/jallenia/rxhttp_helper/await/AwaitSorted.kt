package com.jallenia.rxhttp_helper.await

import rxhttp.IAwait

/**
 * @param iAwait IAwait<T>
 * @param comparator Comparator<in V>
 */
class AwaitSorted<T : MutableList<V>, V>(private val iAwait: IAwait<T>, private val comparator: Comparator<in V>) : IAwait<T> {

    /**
     * Sorts the awaited list in place and returns that same instance, not a copy.
     */
    override suspend fun await(): T {
        val sort = iAwait.await()
        sort.sortWith(comparator) //对需要排序的数据进行排序
        return sort
    }
}
