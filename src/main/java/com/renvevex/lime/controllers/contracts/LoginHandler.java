/*
 * A single flag telling whether the implementer handles login navigation itself.
 */
package com.renvevex.lime.controllers.contracts;

public interface LoginHandler {
    boolean getHandlesLoginNavigation();
}
