/*
 * Guest invitation details that can be passed between Android components as a Parcelable.
 * writeToParcel writes five strings in a fixed order, and the parcel constructor, reached through
 * CREATOR, reads them back in that same order. getDisplayName picks a label from the contact
 * fields.
 */
package com.renvevex.libballyhooj.client.models.requests

import android.os.Parcel
import android.os.Parcelable
import com.renvevex.libballyhooj.client.models.HashMixer

data class WorkboxGuestInviteInfo(val name: String, val email: String, val phoneNumber: String, val message: String,
                                  val action: String = "") : Parcelable
{
    // A null read becomes an empty string, so every property is non-null after unparcelling. The
    // read order must match writeToParcel, or the values land in the wrong fields.
    constructor(parcel: Parcel): this(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "",
        parcel.readString() ?: "", parcel.readString() ?: "")

    // Falls back from name to email to phoneNumber and takes the first one that is not empty. With
    // name "" and email "a@b" it returns "a@b"; if all three are empty it returns "".
    fun getDisplayName(): String
    {
        var result = name

        if (result.isEmpty()) {
            result = email

            if (result.isEmpty())
                result = phoneNumber
        }

        return result
    }

    // Covers all five properties, the same ones the generated equals compares; action is added
    // last without a final multiply by 31.
    override fun hashCode(): Int {
        var result = name.hashCode() * 31
        result = HashMixer.combineHash(email, result, 31)
        result = HashMixer.combineHash(phoneNumber, result, 31)
        result = HashMixer.combineHash(message, result, 31)
        result = action.hashCode() + result
        return result
    }

    // Returning 0 declares that the parcel holds no file descriptors.
    override fun describeContents(): Int { return 0 }

    override fun writeToParcel(parcel: Parcel, flags: Int)
    {
        with (parcel) {
            writeString(name)
            writeString(email)
            writeString(phoneNumber)
            writeString(message)
            writeString(action)
        }
    }

    // Android uses this creator to rebuild instances and arrays of this type from a Parcel.
    companion object CREATOR : Parcelable.Creator<WorkboxGuestInviteInfo> {
        override fun createFromParcel(parcel: Parcel): WorkboxGuestInviteInfo { return WorkboxGuestInviteInfo(parcel) }
        override fun newArray(size: Int): Array<WorkboxGuestInviteInfo?> { return arrayOfNulls(size) }
    }
}
