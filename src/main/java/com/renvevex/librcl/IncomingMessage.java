package com.renvevex.librcl;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** infra for message received on the RCL comm layer. */
public abstract class IncomingMessage
  extends AbstractMessage
{
  protected
  IncomingMessage(ReliableConnectionLayer rcl, long uid, int priority, int timeout, boolean atomic)
  {
    super(rcl, uid, priority, timeout, atomic);
  }


  protected abstract void
  recv(ByteBuffer buf, boolean isEOF);

  protected abstract void
  cancel();


  /** wrap up the return object from a request or response handler in an OutgoingResponse
   * and send it off. Note this may be streaming. */
  protected void
  sendOutgoingResponse(Object response)
  {
    // A handler may return a Future; the thread waits for its result before choosing how to send
    // it.
    if (response instanceof Future<?>) {
      Future<?> ft = (Future<?>) response;
      log.finer("waiting "+getTimeout()+"ms on future response to "+this);
      try {
        // Blocks this thread until the future completes or the message timeout elapses.
        response = ft.get(getTimeout(), TimeUnit.MILLISECONDS);
      }
      catch (TimeoutException tx) {
        log.finer("timed out waiting for response to "+this+", bailing out");
        return;
      }
      catch (InterruptedException ix) {
        log.finer("interrupted while waiting for response to "+this+", bailing out");
        // Restore the interrupt flag so callers can still see it. No response is sent.
        Thread.currentThread().interrupt();
        return;
      }
      catch (ExecutionException ex) {
        // ExecutionException only wraps the handler's failure. Unwrap it so RuntimeExceptions and
        // Errors propagate unchanged, and wrap checked ones.
        Throwable t = ex;
        // rethrow the handler's own failure where possible
        if (t.getCause() != null)
          t = t.getCause();
        if (t instanceof RuntimeException)
          throw (RuntimeException) t;
        if (t instanceof Error)
          throw (Error) t;
        throw new RuntimeException(t);
      }
    }

    if (response instanceof ByteBuffer) {
      rcl.sendResponse(
        new OutgoingResponse(rcl,
                             (ByteBuffer) response, getUID(), getPriority(), getTimeout(), isAtomic()
                             )
                       );
      return;
    }

    // Streamed responses are allowed only for non-atomic messages. An atomic message returning an
    // InputStream falls through to the exception below.
    if ((response instanceof InputStream)&&
        !isAtomic())
    {
      rcl.sendResponse(
        new OutgoingResponse(rcl,
                             (InputStream) response, getUID(), getPriority(), getTimeout()
                             )
                       );
      return;
    }

    // Reached for null, or any type other than ByteBuffer or a non-atomic InputStream.
    throw new IllegalArgumentException("got back bogus "+(response != null?response.getClass().getName() : null)+
      " from "+rcl.getCallback()+" handleRequest() method in response to "+this);
  }
}
