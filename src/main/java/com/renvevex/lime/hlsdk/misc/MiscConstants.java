package com.renvevex.lime.hlsdk.misc;

/**
 * this class contains constants used in the misc package
 */
public final class MiscConstants
{
  public static final int DEFAULT_VALUE = 100;

}
