package com.renvevex.librcl;

import java.io.InputStream;
import java.nio.ByteBuffer;

/** told what became of one request: its response, whole or streamed, or why there is none */
public interface RequestCallback
{
  void handleResponse(long uid, ByteBuffer msg);

  /** the stream ends with the response; it is read on the thread this is called on */
  void handleResponse(long uid, InputStream msg);

  void handleFailure(long uid, FailureReason failureReason);
}
