package com.renvevex.librcl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** a message the RCL is to transmit: a whole buffer, or a stream sent in chunks as it is read.
 * An atomic buffer goes out in one frame; anything else may be interleaved, chunk by chunk, with
 * other messages of equal or higher priority. */
public abstract class OutgoingMessage
  extends AbstractMessage
{
  static final int CHUNK_SIZE = 16 * 1024;

  protected final ByteBuffer buffer;
  protected final InputStream stream;
  private volatile boolean finished;

  protected
  OutgoingMessage(ReliableConnectionLayer rcl, InputStream stream, long uid, int priority, int timeout)
  {
    super(rcl, uid, priority, timeout, false);
    if (stream == null)
      throw new IllegalArgumentException("null stream");
    this.buffer = null;
    this.stream = (stream instanceof PrefixInputStream) ? stream : new PrefixInputStream(null, stream);
  }

  protected
  OutgoingMessage(ReliableConnectionLayer rcl, ByteBuffer buffer, long uid, int priority, int timeout, boolean isAtomic)
  {
    super(rcl, uid, priority, timeout, isAtomic);
    if (buffer == null)
      throw new IllegalArgumentException("null buffer");
    this.buffer = buffer.duplicate();
    this.stream = null;
  }

  public boolean
  isStreamed() { return stream != null; }

  /** true for a request, false for a response */
  boolean
  isRequest() { return this instanceof OutgoingRequest; }

  boolean
  isFinished() { return finished; }

  /** the next piece to put on the wire; an empty array ends a stream. Sets finished once the
   * last piece has been handed out. */
  synchronized byte[]
  nextChunk() throws IOException
  {
    if (stream == null) {
      int n = isAtomic() ? buffer.remaining() : Math.min(CHUNK_SIZE, buffer.remaining());
      byte[] chunk = new byte[n];
      buffer.get(chunk);
      finished = !buffer.hasRemaining();
      return chunk;
    }
    byte[] chunk = new byte[CHUNK_SIZE];
    int n = stream.read(chunk, 0, CHUNK_SIZE);
    if (n < 0) {
      finished = true;
      stream.close();
      return new byte[0];
    }
    byte[] out = new byte[n];
    System.arraycopy(chunk, 0, out, 0, n);
    return out;
  }

  /** drops whatever is left unsent; not synchronized, so it also ends a read that blocks */
  void
  discard()
  {
    finished = true;
    if (stream != null) {
      try {
        stream.close();
      }
      catch (IOException ignored) {
        // the message is being dropped anyway
      }
    }
  }
}
