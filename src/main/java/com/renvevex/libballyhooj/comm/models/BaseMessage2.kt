/*
 * Holds the state shared by every message: per-stream sizes, ids and payload streams fixed at
 * construction, a string-keyed value map, and a level kept between MIN_LEVEL and MAX_LEVEL. Values
 * go in through putValue and come out through getValue, the values copy or logEntries. hasStreamId
 * and isRelayed test fixed keys in the same map.
 */
package com.renvevex.libballyhooj.comm.models

import java.io.InputStream
import java.util.HashMap
import java.util.Locale
import timber.log.Timber

abstract class BaseMessage2 constructor(val sizes: Array<Int> = arrayOf(), val ids : Array<String> = arrayOf(), var payloads: Array<InputStream> = arrayOf()) {

    companion object {
        const val STREAM_ID_KEY = "stream-id"
        const val RELAY_KEY = "relay"
        const val DEFAULT_LEVEL = 5
        const val MIN_LEVEL = 0
        const val MAX_LEVEL = 15
    }
    /**
     * A key mapped to null counts as absent for hasStreamId and isRelayed, since both compare
     * against null.
     */
    private val valueMap = HashMap<String, Any?>()
    var level = DEFAULT_LEVEL
        private set

    /**
     * Each read builds a new map, so a caller's edits never reach valueMap, though the stored
     * values themselves are shared.
     */
    val values: HashMap<String, Any?>
        get() = HashMap<String, Any?>(valueMap)

    fun putValue(key: String, o: Any?){
        // Lowercasing uses the default locale, so "Relay" is stored as "relay".
        val newKey = key.lowercase(Locale.getDefault())
        valueMap[newKey] = o
    }

    fun getValue(key: String): Any?{
        // The key is not lowercased here, so callers must pass the lowercased form to find what
        // putValue stored.
        return valueMap[key]
    }

    fun logEntries(tag: String){
        val builder = StringBuilder("$tag\n")
        for(entry in valueMap.entries){
            val key = entry.key
            val value = entry.value
            builder.append(key).append(" ").append(value).append("\n")
        }
        Timber.d(builder.toString())
    }

    fun hasPayloads(): Boolean {
        return payloads.isNotEmpty()
    }

    fun hasStreams() = hasPayloads()

    fun hasStreamId() = valueMap[STREAM_ID_KEY] != null

    fun isRelayed() = valueMap[RELAY_KEY] != null

    fun setLevel(d1: Int): Boolean {
        // Accepts 0 through 15 inclusive: 15 is stored, while 16 or -1 returns false and leaves
        // level unchanged.
        if(d1 >= MIN_LEVEL && d1 < (MAX_LEVEL + 1) ){
            level = d1
            return true
        }
        return false
    }
}
