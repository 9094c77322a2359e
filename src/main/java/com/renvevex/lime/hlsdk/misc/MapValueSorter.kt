/*
 * Returns a copy of a map ordered by ascending value, by sorting its entries and reinserting them
 * into a LinkedHashMap, which keeps insertion order.
 */
package com.renvevex.lime.hlsdk.misc

import java.util.LinkedHashMap

object MapValueSorter {

    fun <K, V : Comparable<V>> sortByValue(map: Map<K, V>): Map<K, V> {
        val list = map.entries.toMutableList()
        // The sort is stable, so entries with equal values keep the input map's order.
        list.sortWith(ValueComparator())

        val sortedMap = LinkedHashMap<K, V>()
        for ((key, value) in list) {
            sortedMap[key] = value
        }

        return sortedMap
    }

    private class ValueComparator<K, V : Comparable<V>> : Comparator<Map.Entry<K, V>> {
        override fun compare(o1: Map.Entry<K, V>, o2: Map.Entry<K, V>): Int {
            return o1.value.compareTo(o2.value)
        }
    }
}
