/*
 * Gives a member's id, name and avatar, each read-only and non-null.
 */
package com.renvevex.lime.workbox

import com.renvevex.libballyhooj.client.models.Avatar

interface WorkboxMember {

    val id: Int

    val name: String

    val avatar: Avatar
}
