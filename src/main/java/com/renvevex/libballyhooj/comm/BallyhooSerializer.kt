/*
 * Converts calls and answers to and from XML-RPC text. serialize writes a methodCall and
 * serializeResponse a methodResponse, both through appendValue, which picks an XML-RPC type for
 * each Kotlin type and recurses into maps and collections. deserialize parses with the JDK DOM
 * parser, dispatches on the root tag and rebuilds values through readValue. The class keeps no
 * state between calls.
 */
package com.renvevex.libballyhooj.comm

import com.renvevex.libballyhooj.exceptions.BallyhooException
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.xmlrpc.android.MethodCall
import org.xmlrpc.android.XMLRPCFault
import java.io.StringReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

/**
 * The value encoding of a message body: XML-RPC documents, as both ends of the protocol write and
 * read them.
 *
 * A call is a methodCall (method name and params), an answer a methodResponse holding one value or
 * a fault (faultCode, faultString). Values: nil, boolean, int (Int, Short, Byte), i8 (Long),
 * double (Double, Float), string (also any other object, by toString; enums by name),
 * dateTime.iso8601 (Date, UTC, to the second), base64 (ByteArray), struct (Map, keys by toString)
 * and array (List, arrays of objects or primitives). Read back, a struct is a HashMap<String, Any?>
 * and an array an Array<Any?>.
 *
 * deserialize gives a MethodCall for a call, a BallyhooException for a fault, and the value itself
 * for any other answer.
 */
class BallyhooSerializer {

    /**
     * Each entry of params becomes one param; for example serialize("ping", arrayOf(1)) gives the
     * header followed by
     * <methodCall><methodName>ping</methodName><params><param><value><int>1</int></value></param></params></methodCall>.
     */
    fun serialize(method: String, params: Array<out Any?>): String {
        val builder = StringBuilder(XML_HEADER)
        builder.append("<methodCall><methodName>").append(escape(method)).append("</methodName><params>")
        for (param in params) {
            builder.append("<param>")
            appendValue(param, builder)
            builder.append("</param>")
        }
        builder.append("</params></methodCall>")
        return builder.toString()
    }

    fun serializeResponse(value: Any?): String {
        val builder = StringBuilder(XML_HEADER)
        builder.append("<methodResponse>")
        // A Throwable or XMLRPCFault becomes a fault rather than a value, so an exception cannot
        // go out as a normal result.
        val fault = toFault(value)
        if (fault != null) {
            builder.append("<fault>")
            // Written as a two-member struct, faultCode then faultString, which deserialize reads
            // back by name.
            appendValue(mapOf(FAULT_CODE to fault.first, FAULT_STRING to fault.second), builder)
            builder.append("</fault>")
        } else {
            builder.append("<params><param>")
            appendValue(value, builder)
            builder.append("</param></params>")
        }
        builder.append("</methodResponse>")
        return builder.toString()
    }

    /**
     * Null when xml is no call or answer.
     */
    fun deserialize(xml: String): Any? {
        val factory = DocumentBuilderFactory.newInstance()
        val documentBuilder = factory.newDocumentBuilder()
        // Answers every external entity request with empty input, so DOCTYPE references are never
        // fetched.
        documentBuilder.setEntityResolver { _, _ -> InputSource(StringReader("")) }
        val root = documentBuilder.parse(InputSource(StringReader(xml))).documentElement
        return when (root.tagName) {
            "methodCall" -> {
                val name = child(root, "methodName")?.textContent?.trim()
                    ?: throw IllegalArgumentException("methodCall without methodName")
                // Params become a mutable list for MethodCall; a call without params gives an
                // empty list.
                MethodCall(name, readParams(root).toMutableList())
            }
            "methodResponse" -> {
                val fault = child(root, "fault")
                if (fault != null) {
                    // The fault value must be a struct with a numeric faultCode or a cast throws;
                    // a missing faultString gives an empty message.
                    val map = readValue(child(fault, "value")!!) as Map<*, *>
                    // The fault is returned, not thrown, so callers have to check the result's
                    // type.
                    BallyhooException((map[FAULT_CODE] as Number).toInt(), map[FAULT_STRING] as String? ?: "")
                } else {
                    // Only the first param is kept; an answer without params gives null, just as a
                    // nil value does.
                    readParams(root).firstOrNull()
                }
            }
            else -> null
        }
    }

    /**
     * XMLRPCFault and BallyhooException keep their own codes; any other Throwable gets the generic
     * code and, when it has no message, its class name.
     */
    private fun toFault(value: Any?): Pair<Int, String>? = when (value) {
        is XMLRPCFault -> Pair(value.faultCode, value.faultString ?: "")
        is BallyhooException -> Pair(value.errorCode, value.message ?: "")
        is Throwable -> Pair(BallyhooException.ERROR_CODE_GENERIC_EXCEPTION, value.message ?: value.javaClass.name)
        else -> null
    }

    /**
     * The first matching branch wins, so Enum must stay ahead of the toString fallback. Types do
     * not all survive a round trip: Short and Byte read back as Int, Float as Double (1.5f comes
     * back as 1.5), and an enum as its name string.
     */
    private fun appendValue(value: Any?, builder: StringBuilder) {
        builder.append("<value>")
        when (value) {
            null -> builder.append("<nil/>")
            is Boolean -> builder.append("<boolean>").append(if (value) "1" else "0").append("</boolean>")
            is Int, is Short, is Byte -> builder.append("<int>").append(value).append("</int>")
            is Long -> builder.append("<i8>").append(value).append("</i8>")
            is Double, is Float -> builder.append("<double>").append(value).append("</double>")
            is Date -> builder.append("<dateTime.iso8601>").append(dateFormat().format(value)).append("</dateTime.iso8601>")
            is ByteArray -> builder.append("<base64>").append(Base64.getEncoder().encodeToString(value)).append("</base64>")
            is Map<*, *> -> {
                builder.append("<struct>")
                for ((k, v) in value) {
                    // Keys go through toString and escape, so a key of 1 becomes the name "1";
                    // readValue returns all names as strings.
                    builder.append("<member><name>").append(escape(k.toString())).append("</name>")
                    appendValue(v, builder)
                    builder.append("</member>")
                }
                builder.append("</struct>")
            }
            is Iterable<*> -> appendArray(value, builder)
            is Array<*> -> appendArray(value.asIterable(), builder)
            is IntArray -> appendArray(value.asIterable(), builder)
            is LongArray -> appendArray(value.asIterable(), builder)
            is FloatArray -> appendArray(value.asIterable(), builder)
            is DoubleArray -> appendArray(value.asIterable(), builder)
            is BooleanArray -> appendArray(value.asIterable(), builder)
            is ShortArray -> appendArray(value.asIterable(), builder)
            is CharArray -> appendArray(value.asIterable(), builder)
            is Enum<*> -> builder.append("<string>").append(escape(value.name)).append("</string>")
            else -> builder.append("<string>").append(escape(value.toString())).append("</string>")
        }
        builder.append("</value>")
    }

    /**
     * Elements need not share a type; each goes through appendValue, so nested lists become nested
     * arrays.
     */
    private fun appendArray(values: Iterable<*>, builder: StringBuilder) {
        builder.append("<array><data>")
        for (v in values) {
            appendValue(v, builder)
        }
        builder.append("</data></array>")
    }

    private fun readParams(root: Element): List<Any?> {
        // A missing params element reads as no params, and a param without a value reads as null.
        val params = child(root, "params") ?: return emptyList()
        return children(params, "param").map { param ->
            child(param, "value")?.let { readValue(it) }
        }
    }

    private fun readValue(valueElement: Element): Any? {
        // A value with no type element is read as its untyped string content, not trimmed.
        val typed = children(valueElement, null).firstOrNull() ?: return valueElement.textContent
        val text = typed.textContent
        return when (typed.tagName) {
            "nil" -> null
            "boolean" -> text.trim() == "1" || text.trim().equals("true", ignoreCase = true)
            "int", "i4" -> text.trim().toInt()
            "i8" -> text.trim().toLong()
            "double" -> text.trim().toDouble()
            "string" -> text
            "dateTime.iso8601" -> parseDate(text.trim())
            "base64" -> Base64.getMimeDecoder().decode(text.trim())
            "struct" -> {
                // Members without a name are skipped; a later member with the same name overwrites
                // an earlier one.
                val map = HashMap<String, Any?>()
                for (member in children(typed, "member")) {
                    val name = child(member, "name")?.textContent ?: continue
                    map[name] = child(member, "value")?.let { readValue(it) }
                }
                map
            }
            "array" -> {
                // An array without data reads as empty; elements come back as Array<Any?>, not a
                // List.
                val data = child(typed, "data")
                (if (data == null) emptyList() else children(data, "value").map { readValue(it) }).toTypedArray()
            }
            else -> throw IllegalArgumentException("unknown value type ${typed.tagName}")
        }
    }

    /**
     * Tries the compact yyyyMMdd'T'HH:mm:ss form first, then the dashed yyyy-MM-dd'T'HH:mm:ss
     * form, both as UTC; text matching neither throws ParseException from the second parse.
     */
    private fun parseDate(text: String): Date {
        try {
            return dateFormat().parse(text)!!
        } catch (e: ParseException) {
            val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            iso.timeZone = TimeZone.getTimeZone("UTC")
            return iso.parse(text)!!
        }
    }

    /**
     * Second precision only, so a Date's milliseconds are dropped when written; a new formatter
     * per call, since SimpleDateFormat keeps mutable state.
     */
    private fun dateFormat(): SimpleDateFormat {
        val format = SimpleDateFormat("yyyyMMdd'T'HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format
    }

    private fun child(parent: Element, name: String): Element? = children(parent, name).firstOrNull()

    /**
     * Only direct element children count; text, comments and deeper descendants are ignored, and a
     * null name matches every element.
     */
    private fun children(parent: Element, name: String?): List<Element> {
        val result = ArrayList<Element>()
        val nodes = parent.childNodes
        for (i in 0 until nodes.length) {
            val node = nodes.item(i)
            if (node.nodeType == Node.ELEMENT_NODE && (name == null || (node as Element).tagName == name)) {
                result.add(node as Element)
            }
        }
        return result
    }

    /**
     * Replaces <, >, & and the double quote with entities; other characters, apostrophes included,
     * pass unchanged, so a<b becomes a&lt;b.
     */
    private fun escape(text: String): String {
        val builder = StringBuilder(text.length)
        for (c in text) {
            when (c) {
                '<' -> builder.append("&lt;")
                '>' -> builder.append("&gt;")
                '&' -> builder.append("&amp;")
                '"' -> builder.append("&quot;")
                else -> builder.append(c)
            }
        }
        return builder.toString()
    }

    companion object {
        private const val XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        private const val FAULT_CODE = "faultCode"
        private const val FAULT_STRING = "faultString"
    }
}
