/*
 * Carries an authentication status as an event payload.
 */
package com.renvevex.lime.hlsdk.models.galdr.events

import com.renvevex.lime.hlsdk.models.galdr.AuthenticationStatus

class AuthenticationEvent(val authenticationStatus: AuthenticationStatus)
