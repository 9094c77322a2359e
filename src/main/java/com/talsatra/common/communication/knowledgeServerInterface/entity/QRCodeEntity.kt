package com.talsatra.common.communication.knowledgeServerInterface.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import java.io.Serializable

/**
 * The QR code of an AR scene: its data and the image of the code.
 */
@Parcelize
data class QRCodeEntity(
    @SerializedName("data") var data: String? = null,
    @SerializedName("imageUrl") var imageUrl: String? = null
) : Parcelable, Serializable
