package com.talsatra.baseclient.activities.main_activity.fragments.main_ticket_screen

/**
 * A one-shot value carried in UI state; the screen handles it and then tells the view model it
 * was consumed.
 */
data class Event<out T>(val value: T)
