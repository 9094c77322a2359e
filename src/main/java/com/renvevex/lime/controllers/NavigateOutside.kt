package com.renvevex.lime.controllers

/**
 * A screen outside the Compose graph that LimeSingleViewModel asks LimeSingleActivity to open
 * (the sign-in screen, the disclaimer, the store page, the end of the call service).
 */
interface NavigateOutside
