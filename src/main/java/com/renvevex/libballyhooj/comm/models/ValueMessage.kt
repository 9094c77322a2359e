package com.renvevex.libballyhooj.comm.models

import java.io.InputStream

/**
 * Only payloads are forwarded; sizes and ids keep their empty defaults.
 */
class ValueMessage<T> @JvmOverloads constructor(val value : T, payloads: Array<InputStream> = arrayOf<InputStream>()) : BaseMessage2 (payloads=payloads){

}
