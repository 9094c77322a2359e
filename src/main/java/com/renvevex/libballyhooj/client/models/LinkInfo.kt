/*
 * Groups the user who created a link with that link's workflow and its session.
 */
package com.renvevex.libballyhooj.client.models

data class LinkInfo(
    val linkCreator: User,
    val workflow: LinkWorkflow,
    val session: GaldrSession,
)
