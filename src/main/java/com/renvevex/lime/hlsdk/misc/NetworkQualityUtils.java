/*
 * Maps a measured latency in milliseconds to a quality level and then to a bar count for a signal
 * indicator; classify does the ranking and toNetworkBars turns its level into 5 to 1 bars.
 */
package com.renvevex.lime.hlsdk.misc;

import org.jetbrains.annotations.NotNull;

public final class NetworkQualityUtils {
   public static final long EXCELLENT_THRESHOLD_MS = 200L;
   public static final long GOOD_THRESHOLD_MS = 350L;
   public static final long FAIR_THRESHOLD_MS = 550L;
   public static final long MAX_THRESHOLD_MS = 550L;
   public static final long NO_VALUE = -1L;
   public static final int EXCELLENT = 1;
   public static final int GOOD = 2;
   public static final int FAIR = 3;
   public static final int POOR = 4;
   public static final int UNKNOWN = 5;
   @NotNull
   public static final NetworkQualityUtils INSTANCE = new NetworkQualityUtils();

   /**
    * Bars the network indicator shows for a latency: 5 for excellent, 4 good, 3 fair, 2 poor, and 1
    * when the latency is unknown or past the fair threshold.
    */
   public static int toNetworkBars(long latency) {
      switch (INSTANCE.classify(latency)) {
         case EXCELLENT:
            return 5;
         case GOOD:
            return 4;
         case FAIR:
            return 3;
         case POOR:
            return 2;
         default:
            return 1;
      }
   }

   public final int classify(long latency) {
      // Latencies above 550 ms and the NO_VALUE marker -1 give UNKNOWN, and a value equal to a
      // threshold falls in the better level; for example, 300 ms is over 200 but not over 350, so
      // it is GOOD, which toNetworkBars shows as 4 bars.
      if (latency <= MAX_THRESHOLD_MS && latency != NO_VALUE) {
         if (latency > FAIR_THRESHOLD_MS) {
            return POOR;
         } else if (latency > GOOD_THRESHOLD_MS) {
            return FAIR;
         } else {
            return latency > EXCELLENT_THRESHOLD_MS ? GOOD : EXCELLENT;
         }
      } else {
         return UNKNOWN;
      }
   }
}
