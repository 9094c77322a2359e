/*
 * Sends a MethodCall2 through the proxy in the background and waits up to timeout seconds for a
 * reply. A Throwable reply is rethrown, so the Deferred is rejected with it. No reply in time
 * rejects the Deferred with a timeout BallyhooException. Any other reply resolves the Deferred as
 * a ValueMessage.
 */
package com.renvevex.libballyhooj.deferred;

import androidx.annotation.Nullable;

import com.renvevex.libballyhooj.comm.RclMiddleMan;
import com.renvevex.libballyhooj.comm.TransmissionProgress;
import com.renvevex.libballyhooj.comm.models.MethodCall2;
import com.renvevex.libballyhooj.comm.models.ValueMessage;
import com.renvevex.libballyhooj.exceptions.BallyhooException;
import com.renvevex.libballyhooj.exceptions.BallyhooExceptionDB;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public class RemoteCommand extends Command<ValueMessage<?>> {

  public RemoteCommand(ExecutorService executor) {
    super(executor);
  }

  public Deferred build(final RclMiddleMan proxy, final MethodCall2 request, final Integer timeout, @Nullable final TransmissionProgress progress) {

    return super.submit(() -> {
      // The same timeout is passed to sendRequest and used here as seconds for poll.
      Object result = proxy.sendRequest(request, timeout, progress).poll(timeout, TimeUnit.SECONDS);
      if (result instanceof Throwable) {
        throw (Exception) result;
      } else if (result == null) {
        throw new BallyhooException(BallyhooExceptionDB.TIMEOUT_EXCEPTION.getCode(), "Timed out of sent request");
      } else {
        return (ValueMessage<?>) result;
      }
    });
  }

}
