package com.renvevex.libballyhooj.comm.models

/**
 * The session client calls methods under this name; it is the same call message as MethodCall2.
 */
typealias MethodCall = MethodCall2
