/*
 * Joins exactly three strings, in order, into one new string.
 */
package com.renvevex.libballyhooj;

public final class Strings {

   public static String concat(String first, String second, String third) {
      return new StringBuilder(first).append(second).append(third).toString();
   }

}
