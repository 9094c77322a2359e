package com.renvevex.librcl;

import java.io.InputStream;
import java.nio.ByteBuffer;

/** the answer to a request the peer sent, under that request's uid */
public class OutgoingResponse
  extends OutgoingMessage
{
  public
  OutgoingResponse(ReliableConnectionLayer rcl, ByteBuffer buffer, long uid, int priority, int timeout, boolean isAtomic)
  {
    super(rcl, buffer, uid, priority, timeout, isAtomic);
  }

  public
  OutgoingResponse(ReliableConnectionLayer rcl, InputStream stream, long uid, int priority, int timeout)
  {
    super(rcl, stream, uid, priority, timeout);
  }
}
