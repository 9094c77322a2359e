/*
 * Records a user id with separate read and received flags.
 */
package com.renvevex.lime.workboxmessages.data.entity.info

data class WorkboxMessageRecipient(
        val userId: Int,
        val read: Boolean,
        val received: Boolean
)
