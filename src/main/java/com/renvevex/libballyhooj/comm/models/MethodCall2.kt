package com.renvevex.libballyhooj.comm.models

import java.io.InputStream
import timber.log.Timber

/**
 * Sizes, ids and payloads default to empty arrays and are handed unchanged to BaseMessage2.
 */
class MethodCall2 @JvmOverloads constructor(val method : String, val params: Array<out Any?>, payloads : Array<InputStream> = arrayOf<InputStream>(), sizes : Array<Int> = arrayOf<Int>(), ids : Array<String> = arrayOf<String>() ) : BaseMessage2(sizes, ids, payloads) {

    /**
     * Recursively writes one value per line. Maps are written as "key: value" with no brackets;
     * lists and arrays are wrapped in "[" and "]" lines. For example, listOf(1, mapOf("a" to 2))
     * gives "[\n1\na: 2\n]\n".
     */
    fun appendValue(o : Any?, builder: StringBuilder){
        if(o == null){
            builder.append("null\n")
            return
        }
        if(o is Map<*,*>){
            for(entry in o.entries){
                val key = entry.key
                val value = entry.value
                builder.append(key).append(": ")
                appendValue(value, builder)
            }
        }
        else if(o is List<*>){
            builder.append("[\n")
            for(value in o){
                appendValue(value, builder)
            }
            builder.append("]\n")
        }
        else if(o is Array<*>){
            builder.append("[\n")
            for(value in o){
                appendValue(value, builder)
            }
            builder.append("]\n")
        }
        else{
            builder.append(o).append("\n")
        }
    }

    fun logParams(tag : String){
        val builder = StringBuilder("$tag\n")
        // Uses each param's own toString, so nested lists and maps are not expanded as they are in
        // paramsAsString.
        for(obj in params){
            builder.append(obj).append("\n")
        }
        Timber.d(builder.toString())
    }

    fun paramsAsString() : String{
        // Any exception while formatting is logged, and the fixed message is returned, so callers
        // always get a String.
        try {
            val builder = StringBuilder("\n")
            for(obj in params){
               appendValue(o = obj,  builder = builder)
            }
            return builder.toString()
        }
        catch(ex: Exception){
            Timber.e(ex, "Failed to get params as String")
            return "error while parsing params"
        }
    }
}
