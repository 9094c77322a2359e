/*
 * Starts ContainerActivity to show a workbox or its details, passing only the workbox id in the
 * intent.
 */
package com.renvevex.lime.fragments.workbox

import android.content.Context
import com.renvevex.lime.controllers.container.ContainerActivity
import com.renvevex.lime.workbox.Workbox

class WorkboxRouter {
  /**
   * The back-stack flag is sent as an intent extra and defaults to true.
   */
  fun openWorkbox(context: Context, workbox: Workbox, addToBackStack: Boolean = true) {
    context.startActivity(
      ContainerActivity.createWorkboxDisplayIntent(context, workbox.id)
        .putExtra("add_to_back_stack", addToBackStack)
    )
  }

  fun openWorkboxDetails(context: Context, workbox: Workbox) {
    context.startActivity(ContainerActivity.createWorkboxDetailsIntent(context, workbox.id))
  }
}
