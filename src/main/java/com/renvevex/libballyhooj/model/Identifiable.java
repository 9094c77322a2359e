/*
 * Generic contract for objects that expose an identifier of type T.
 */
package com.renvevex.libballyhooj.model;

public interface Identifiable<T> {
    T getId();
}
