/*
 * Contract for objects that expose a name as a string.
 */
package com.renvevex.libballyhooj.model;

public interface Named {
    String getName();
}
