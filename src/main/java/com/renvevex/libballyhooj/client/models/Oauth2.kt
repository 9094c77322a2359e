/*
 * Holds an OAuth2 provider name and its logout and account URLs, which the constructor parses from
 * nullable strings into Uri values.
 */
package com.renvevex.libballyhooj.client.models

import android.net.Uri
import com.google.gson.annotations.SerializedName

class Oauth2(
    logoutUrl: String?,
    @SerializedName("provider") val provider: String?,
    accountUrl: String?,
) {
    @SerializedName("logout_url")
    val logoutUrl: Uri = logoutUrl?.let { Uri.parse(it) } ?: Uri.EMPTY

    @SerializedName("account_url")
    val accountUrl: Uri = accountUrl?.let { Uri.parse(it) } ?: Uri.EMPTY
}
