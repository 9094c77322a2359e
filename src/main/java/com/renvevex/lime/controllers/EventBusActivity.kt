package com.renvevex.lime.controllers

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.NoSubscriberEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * Registers subclasses on the default EventBus while started, or until destroyed if they override
 * unregisterEventBusOnStop.
 */
abstract class EventBusActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Clears sticky events bus-wide, so no subscriber, this one included, receives earlier sticky
    // events on registering.
    EventBus.getDefault().removeAllStickyEvents()
  }

  override fun onStart() {
    super.onStart()

    registerToEventBus()
  }

  override fun onStop() {
    super.onStop()

    // Exactly one of onStop and onDestroy unregisters, depending on unregisterEventBusOnStop.
    if (unregisterEventBusOnStop()) {
      unregisterFromEventBus()
    }
  }

  override fun onDestroy() {
    super.onDestroy()

    if (!unregisterEventBusOnStop()) {
      unregisterFromEventBus()
    }
  }

  /**
   * have event bus instance service the activity
   */
  private fun registerToEventBus() {
    // EventBus throws when an object is registered twice, and onStart can run repeatedly.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this)
    }
  }

  /**
   * unregister this activity from the event bus
   */
  private fun unregisterFromEventBus() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
  }

  /**
   * EventBus posts NoSubscriberEvent for events nobody received; MAIN delivers it on the UI
   * thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onNoSubscriberEvent(event: NoSubscriberEvent) {
    val originalEvent = event.originalEvent
    onEventNotConsumed(originalEvent)
  }

  /**
   * Called when the EventBus found no subscriber for an event.
   *
   * @param event the event that was dropped.
   */
  protected open fun onEventNotConsumed(event: Any) {
    Timber.d("onEventNotConsumed: $event")
  }

  /**
   * Activities may override this to stay registered until onDestroy().
   */
  protected open fun unregisterEventBusOnStop(): Boolean {
    return true
  }
}
