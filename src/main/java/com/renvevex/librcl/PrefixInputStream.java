package com.renvevex.librcl;

import java.io.IOException;
import java.io.InputStream;

/** reads a prefix first, then the wrapped input; counts the bytes taken from the input, and knows
 * when it has been closed (the RCL closes it once the input is sent in full) */
public class PrefixInputStream
  extends InputStream
{
  private final byte[] prefix;
  private int prefixPos;
  private final InputStream input;
  private volatile long fromInput;
  private volatile boolean closed;

  public
  PrefixInputStream(byte[] prefix, InputStream input)
  {
    this.prefix = prefix != null ? prefix : new byte[0];
    this.input = input;
  }

  @Override
  public int
  read() throws IOException
  {
    byte[] one = new byte[1];
    int n = read(one, 0, 1);
    return n <= 0 ? -1 : one[0] & 0xff;
  }

  @Override
  public int
  read(byte[] b, int off, int len) throws IOException
  {
    if (len == 0)
      return 0;
    if (prefixPos < prefix.length) {
      int n = Math.min(len, prefix.length - prefixPos);
      System.arraycopy(prefix, prefixPos, b, off, n);
      prefixPos += n;
      return n;
    }
    int n = input.read(b, off, len);
    if (n > 0)
      fromInput += n;
    return n;
  }

  @Override
  public int
  available() throws IOException
  {
    return (prefix.length - prefixPos) + input.available();
  }

  public long
  getProcessedByteCountFromInput() { return fromInput; }

  public boolean
  isClosed() { return closed; }

  @Override
  public void
  close() throws IOException
  {
    closed = true;
    input.close();
  }
}
