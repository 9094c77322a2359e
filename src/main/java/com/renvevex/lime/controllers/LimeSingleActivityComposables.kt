package com.renvevex.lime.controllers

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.renvevex.lime.controllers.about.AboutScreen

/** Content of the about destination. */
val aboutDestinationContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
  {
    AboutScreen()
  }
