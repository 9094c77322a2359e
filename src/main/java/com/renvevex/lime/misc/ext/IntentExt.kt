package com.renvevex.lime.misc.ext

import android.content.Intent

/**
 * Starts the screen in a new task that replaces the current one, so back cannot return to the
 * screens it leaves (used for the sign-in screen).
 */
fun Intent.addNewTaskFlags(): Intent =
    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

@JvmName("addNewTaskFlagsTo")
fun addNewTaskFlags(intent: Intent): Intent = intent.addNewTaskFlags()
