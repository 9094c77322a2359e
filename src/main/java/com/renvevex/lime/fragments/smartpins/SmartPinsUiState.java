/*
 * Shared type for smart pins screen states; it declares no members.
 */
package com.renvevex.lime.fragments.smartpins;

public interface SmartPinsUiState {}
