/*
 * Gson factory that writes Callable values and, when reading, picks a concrete model from the JSON
 * object's "type" field: BriefContact for CONTACT, Group for ON_CALL_GROUP. For any other
 * requested type it returns null, leaving Gson to use another adapter. Reading parses the whole
 * object into a tree first, so the type field may appear anywhere among its fields.
 */
package com.renvevex.lime.hlsdk.misc.gson

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.internal.Streams
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import com.renvevex.libballyhooj.client.models.BriefContact
import com.renvevex.libballyhooj.client.models.Group
import com.renvevex.libballyhooj.model.Callable

object CallableTypeAdapterFactory : TypeAdapterFactory {
    const val TYPE_KEY = "type"
    @Suppress("UNCHECKED_CAST")
    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        if(type.rawType != Callable::class.java)
            return null
        return object : TypeAdapter<Callable<*>>() {
            /**
             * Delegate adapters skip this factory, so decoding a subtype never loops back here;
             * unknown type names raise JsonParseException.
             */
            fun adapterFor(type: String): TypeAdapter<*> = when (type) {
                Callable.CallableType.CONTACT.toString() ->
                    gson.getDelegateAdapter(CallableTypeAdapterFactory, TypeToken.get(BriefContact::class.java))
                Callable.CallableType.ON_CALL_GROUP.toString() ->
                    gson.getDelegateAdapter(CallableTypeAdapterFactory, TypeToken.get(Group::class.java))
                else ->
                    throw JsonParseException("cannot deserialize: unknown type $type")
            }


            override fun write(out: JsonWriter, value: Callable<*>?) {
                // toJsonTree uses the value's runtime class, so the subtype's own adapter does the
                // writing.
                Streams.write(gson.toJsonTree(value), out)
            }

            override fun read(reader: JsonReader): Callable<*>? {
                val e = Streams.parse(reader)
                val nameElem = (e.asJsonObject).get(TYPE_KEY)
                        ?: throw JsonParseException("cannot deserialize: class does not define a type field named")
                val typeName = nameElem.asString
                val adapter = adapterFor(typeName)
                // The full tree, type field included, goes to the chosen adapter.
                return adapter.fromJsonTree(e) as Callable<*>?
            }

        } as TypeAdapter<T>
    }
}
