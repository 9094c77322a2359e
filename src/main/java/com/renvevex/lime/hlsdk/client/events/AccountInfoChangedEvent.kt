package com.renvevex.lime.hlsdk.client.events

import com.renvevex.libballyhooj.client.models.Account

/**
 * Event for indicating that delta account info has arrived.
 */
class AccountInfoChangedEvent(val account: Account)
