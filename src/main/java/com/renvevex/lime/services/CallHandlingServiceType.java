package com.renvevex.lime.services;

/**
 * How session events are handled: DEFAULT rings (notification or call screen), NOOP leaves it to
 * the screen in front. Both post the app's events (VideoRequestedEvent and the others).
 */
public enum CallHandlingServiceType {
    DEFAULT {
        @Override
        CallHandlingService createDelegate() {
            return new DefaultCallHandlingService();
        }
    },
    NOOP {
        @Override
        CallHandlingService createDelegate() {
            return new CallHandlingServiceAdapter();
        }
    };

    abstract CallHandlingService createDelegate();

    public CallHandlingService create() {
        return new EventFiringCallHandlingService(createDelegate());
    }
}
