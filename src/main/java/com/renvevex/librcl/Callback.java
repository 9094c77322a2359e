package com.renvevex.librcl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/** the owner of a ReliableConnectionLayer: makes its connection and answers the peer's requests */
public interface Callback
{
  /** answer to a whole request: a ByteBuffer, an InputStream (only when not atomic) or a Future of
   * one of these */
  Object handleRequest(ByteBuffer msg, int priority, int timeout, boolean atomic);

  /** answer to a streamed request, read from msg as it arrives */
  Object handleRequest(InputStream msg, int priority, int timeout) throws IOException;

  /** opens the connection to the peer, handshake done: {socket} or {inputStream, outputStream}.
   * Null or an IOException means no connection. */
  Object[] createPeerConnection() throws IOException;
}
