package com.renvevex.librcl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/** an InputStream fed from another thread: write() hands it bytes as they arrive, writeEOF() ends
 * it, abort() makes the reader fail. Reads block until bytes, the end or a failure come. */
public class RelayInputStream
  extends InputStream
{
  private static final byte[] EOF = new byte[0];

  private final LinkedBlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
  private byte[] current;
  private int pos;
  private boolean ended;
  private volatile IOException failure;
  private volatile boolean closed;

  public
  RelayInputStream() {}

  /** the remaining bytes of buf are copied in */
  public void
  write(ByteBuffer buf)
  {
    if (closed || !buf.hasRemaining())
      return;
    byte[] copy = new byte[buf.remaining()];
    buf.get(copy);
    chunks.add(copy);
  }

  public void
  writeEOF() { chunks.add(EOF); }

  /** the reader gets an IOException with this message once the bytes already written are read */
  public void
  abort(String reason)
  {
    failure = new IOException(reason);
    chunks.add(EOF);
  }

  private boolean
  fill() throws IOException
  {
    while (current == null || pos >= current.length) {
      if (ended)
        return false;
      try {
        current = chunks.take();
      }
      catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new InterruptedIOException("interrupted while waiting for relayed bytes");
      }
      pos = 0;
      if (current == EOF) {
        ended = true;
        if (failure != null)
          throw failure;
        return false;
      }
    }
    return true;
  }

  @Override
  public synchronized int
  read() throws IOException
  {
    if (!fill())
      return -1;
    return current[pos++] & 0xff;
  }

  @Override
  public synchronized int
  read(byte[] b, int off, int len) throws IOException
  {
    if (len == 0)
      return 0;
    if (!fill())
      return -1;
    int n = Math.min(len, current.length - pos);
    System.arraycopy(current, pos, b, off, n);
    pos += n;
    return n;
  }

  @Override
  public synchronized int
  available()
  {
    return current == null || current == EOF ? 0 : current.length - pos;
  }

  @Override
  public void
  close()
  {
    closed = true;
    chunks.clear();
    chunks.add(EOF);
  }
}
