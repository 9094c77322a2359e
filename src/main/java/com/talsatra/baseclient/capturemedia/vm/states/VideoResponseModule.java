package com.talsatra.baseclient.capturemedia.vm.states;

/**
 * A state the capture video view model reports to its screen.
 */
public abstract class VideoResponseModule {
}
