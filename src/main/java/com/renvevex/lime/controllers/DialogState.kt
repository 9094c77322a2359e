/*
 * Holds one flag that says whether a dialog is shown.
 */
package com.renvevex.lime.controllers

data class DialogState(
  val show: Boolean
)
