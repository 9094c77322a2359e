/*
 * Plain data pair of callableName and integer callableId, with generated equality.
 */
package com.renvevex.lime.viewmodels

data class UserUnreachableMessage(val callableName: String, val callableId: Int)
