package com.renvevex.libballyhooj.comm.models

import java.io.InputStream

/**
 * Only payloads are forwarded; sizes and ids keep their empty defaults.
 */
class ValueMessage<T> @JvmOverloads constructor(@JvmField val value : T, payloads: Array<InputStream> = arrayOf<InputStream>()) : BaseMessage2 (payloads=payloads){
    // Java reads the value both as the field and through this getter.
    fun getValue(): T = value

}
