/*
 * Builds a request to send with a random 64-bit id and a callback. Both constructors check that
 * the timeout is positive and the callback is non-null. When the outgoing stream is a
 * PrefixInputStream, the request reports its progress through the RequestProgress methods by
 * reading that stream.
 */
package com.renvevex.librcl;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.UUID;

/** a request that Rcl has been asked to transmit, from the callers perspective */
public class OutgoingRequest
  extends OutgoingMessage
  implements Request, RequestProgress
{
  private final RequestCallback callback;
  /**
   * Taken from System.nanoTime, so it is only meaningful compared with other nanoTime readings,
   * not as a wall-clock time.
   */
  private final long createTime = System.nanoTime();

  public
  OutgoingRequest(ReliableConnectionLayer rcl, InputStream stream, int priority, int timeout, RequestCallback callback)
  {
    super(rcl, stream, randomUID(), priority, timeout);

    // The checks run after the superclass constructor, since Java requires the super call to come
    // first.
    if (timeout <= 0)
      throw new IllegalArgumentException("timeout <= 0");
    if (callback == null)
      throw new IllegalArgumentException("null callback");
    this.callback = callback;
  }

  public
  OutgoingRequest(ReliableConnectionLayer rcl, ByteBuffer buffer, int priority, int timeout, boolean isAtomic, RequestCallback callback)
  {
    super(rcl, buffer, randomUID(), priority, timeout, isAtomic);

    if (timeout <= 0)
      throw new IllegalArgumentException("timeout <= 0");
    if (callback == null)
      throw new IllegalArgumentException("null callback");
    this.callback = callback;
  }


  public RequestCallback
  getCallback() { return callback; }


  private static long
  randomUID()
  {
    UUID u = UUID.randomUUID();
    // Folds the 128-bit random UUID into one long by XORing its two halves, so two requests could
    // still share an id.
    return (u.getLeastSignificantBits() ^ u.getMostSignificantBits());
  }

    @Override
    public boolean isRequestCompleted() {
        if (isStreamed()) {
            InputStream iStream = this.stream;
            if (iStream instanceof PrefixInputStream) {
                PrefixInputStream prefixInputStream = (PrefixInputStream) iStream;
                return prefixInputStream.isClosed();
            }
        }
        // Reached for buffered requests and for streams that are not a PrefixInputStream.
        throw new IllegalStateException("Not supported");
    }

    @Override
    public long getProcessedByteCount() {
        if (isStreamed()) {
            InputStream iStream = this.stream;
            if (iStream instanceof PrefixInputStream) {
                PrefixInputStream prefixInputStream = (PrefixInputStream) iStream;
                return prefixInputStream.getProcessedByteCountFromInput();
            }
        }
        throw new IllegalStateException("Not supported");
    }
}
