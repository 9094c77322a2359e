package com.renvevex.librcl;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Requests and responses over one connection to a peer, both ways at once.
 *
 * The connection comes from the Callback's createPeerConnection() (which also does any handshake),
 * made in the background as the layer starts, tried again until one is made or the layer is closed
 * (its user's CONNECTED then comes without a request), by connect(), or by the next request after a
 * drop. Every message travels in frames:
 * <pre>
 *   byte type (1 request, 2 response, 3 cancel) | byte flags (1 last frame, 2 atomic, 4 streamed)
 *   | long uid | int priority | int timeout (ms) | int length | length bytes
 * </pre>
 * A response carries the uid of its request. An atomic message is one frame; other messages go out
 * in chunks, the highest priority first and equal priorities taking turns, so a big upload does not
 * hold up small calls. A streamed message is handed to its receiver as an InputStream while it
 * arrives. A request that gets no response within its timeout, is cancelled, or whose connection
 * drops, is reported to its RequestCallback's handleFailure(); the peer is told of a cancel or
 * timeout by a cancel frame, and a request the peer cannot answer is cancelled back. After a drop
 * the next request connects again.
 */
public class ReliableConnectionLayer
{
  static final byte TYPE_REQUEST = 1;
  static final byte TYPE_RESPONSE = 2;
  static final byte TYPE_CANCEL = 3;

  static final int FLAG_EOF = 1;
  static final int FLAG_ATOMIC = 2;
  static final int FLAG_STREAMED = 4;

  private static final int MAX_FRAME_LENGTH = 64 * 1024 * 1024;
  /** the first connection is tried this long after the layer is made (its maker, a client, sets up
   * what createPeerConnection calls, e.g. its delegate, right after making it), and again after each
   * failure, twice as long each time up to START_CONNECT_MAX_DELAY_MS, until one is made or the
   * layer is closed */
  private static final long START_CONNECT_DELAY_MS = 100;
  private static final long START_CONNECT_MAX_DELAY_MS = 30_000;

  private static final Logger log = Logger.getLogger("librcl");

  private final String name;
  private final Callback callback;

  private final Object lock = new Object();
  private final Object connectLock = new Object();
  private final Map<Long, OutgoingRequest> pending = new HashMap<>();
  private final Map<Long, ScheduledFuture<?>> timeouts = new HashMap<>();
  private Connection connection;
  private boolean connectedOnce;
  private boolean closed;

  private final ExecutorService handlers;
  private final ScheduledExecutorService timer;

  public
  ReliableConnectionLayer(String name, Callback callback)
  {
    if (callback == null)
      throw new IllegalArgumentException("null callback");
    this.name = name;
    this.callback = callback;
    final AtomicInteger count = new AtomicInteger();
    this.handlers = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, name + "-rcl-handler-" + count.incrementAndGet());
      t.setDaemon(true);
      return t;
    });
    this.timer = Executors.newSingleThreadScheduledExecutor(r -> {
      Thread t = new Thread(r, name + "-rcl-timer");
      t.setDaemon(true);
      return t;
    });
    connectAtStart(START_CONNECT_DELAY_MS);
  }

  private void
  connectAtStart(final long delay)
  {
    try {
      timer.schedule(() -> {
        try {
          synchronized (connectLock) {
            if (!connectedOnce)
              ensureConnected();
          }
        }
        catch (Exception e) {
          log.info(name + ": no connection at start yet: " + e);
          connectAtStart(Math.min(delay * 2, START_CONNECT_MAX_DELAY_MS));
        }
      }, delay, TimeUnit.MILLISECONDS);
    }
    catch (RejectedExecutionException closed) {
      // the layer was closed: no connection is wanted any more
    }
  }

  public Callback
  getCallback() { return callback; }

  public boolean
  isConnected()
  {
    synchronized (lock) {
      return connection != null && !connection.dead;
    }
  }

  /** makes the connection now rather than on the first request, e.g. for a peer that waits to be
   * called */
  public void
  connect() throws IOException
  {
    ensureConnected();
  }

  public long
  sendRequest(ByteBuffer buffer, int priority, int timeout, boolean isAtomic, RequestCallback callback)
  {
    return submit(new OutgoingRequest(this, buffer, priority, timeout, isAtomic, callback));
  }

  /** a streamed request; progressHolder, when given, is set to the request so its sending can be
   * followed */
  public long
  sendRequest(InputStream stream, int priority, int timeout, RequestCallback callback, AtomicReference<RequestProgress> progressHolder)
  {
    OutgoingRequest request = new OutgoingRequest(this, stream, priority, timeout, callback);
    if (progressHolder != null)
      progressHolder.set(request);
    return submit(request);
  }

  /** queues the answer to a request the peer sent; dropped when that request was cancelled or came
   * on a connection that has since closed */
  public void
  sendResponse(OutgoingResponse response)
  {
    synchronized (lock) {
      Connection c = connection;
      if (c == null || c.dead || c.incomingRequests.remove(response.getUID()) == null) {
        log.fine("dropping response to " + response.getUID() + ": request gone");
        response.discard();
        return;
      }
      c.queue.add(response);
      lock.notifyAll();
    }
  }

  /** gives up on a request: its callback gets CANCELLED and the peer is told */
  public void
  cancel(long uid)
  {
    abandon(uid, FailureReason.CANCELLED);
  }

  /** drops the connection for good; requests still waiting get CLOSED */
  public void
  close()
  {
    Connection c;
    synchronized (lock) {
      if (closed)
        return;
      closed = true;
      c = connection;
    }
    if (c != null)
      connectionLost(c, null);
    handlers.shutdown();
    timer.shutdownNow();
  }

  private long
  submit(OutgoingRequest request)
  {
    Connection c;
    try {
      c = ensureConnected();
    }
    catch (IOException e) {
      log.log(Level.INFO, name + ": no connection for " + request, e);
      failLater(request, closed ? FailureReason.CLOSED : FailureReason.CONNECT_FAILED);
      return request.getUID();
    }
    synchronized (lock) {
      if (c.dead) {
        failLater(request, closed ? FailureReason.CLOSED : FailureReason.CONNECTION_LOST);
        return request.getUID();
      }
      final long uid = request.getUID();
      pending.put(uid, request);
      c.queue.add(request);
      timeouts.put(uid, timer.schedule(() -> abandon(uid, FailureReason.TIMEOUT), request.getTimeout(), TimeUnit.MILLISECONDS));
      lock.notifyAll();
    }
    return request.getUID();
  }

  private Connection
  ensureConnected() throws IOException
  {
    synchronized (connectLock) {
      synchronized (lock) {
        if (closed)
          throw new IOException("closed");
        if (connection != null && !connection.dead)
          return connection;
      }
      Object[] peer = callback.createPeerConnection();
      if (peer == null || peer.length == 0 || peer[0] == null)
        throw new IOException("no peer connection");
      Connection c = new Connection(peer);
      synchronized (lock) {
        if (closed) {
          c.closeQuietly();
          throw new IOException("closed");
        }
        connection = c;
        connectedOnce = true;
      }
      c.start();
      return c;
    }
  }

  /** timeout or cancel of a request of ours */
  private void
  abandon(long uid, FailureReason reason)
  {
    OutgoingRequest request;
    IncomingMessage response;
    Connection c;
    synchronized (lock) {
      request = pending.remove(uid);
      if (request == null)
        return;
      cancelTimeout(uid);
      c = connection;
      response = null;
      if (c != null) {
        c.queue.remove(request);
        response = c.incomingResponses.remove(uid);
      }
    }
    request.discard();
    if (response != null)
      response.cancel();
    if (c != null && !c.dead)
      c.sendCancel(uid);
    failLater(request, reason);
  }

  private void
  cancelTimeout(long uid)
  {
    ScheduledFuture<?> f = timeouts.remove(uid);
    if (f != null)
      f.cancel(false);
  }

  private void
  failLater(final OutgoingRequest request, final FailureReason reason)
  {
    Runnable r = () -> {
      try {
        request.getCallback().handleFailure(request.getUID(), reason);
      }
      catch (RuntimeException e) {
        log.log(Level.WARNING, name + ": failure callback threw for " + request, e);
      }
    };
    run(r);
  }

  private void
  run(Runnable r)
  {
    try {
      handlers.execute(r);
    }
    catch (RejectedExecutionException e) {
      Thread t = new Thread(r, name + "-rcl-late");
      t.setDaemon(true);
      t.start();
    }
  }

  private void
  connectionLost(Connection c, Exception e)
  {
    List<OutgoingRequest> failed;
    List<IncomingMessage> aborted = new ArrayList<>();
    List<OutgoingMessage> dropped;
    synchronized (lock) {
      if (c.dead)
        return;
      c.dead = true;
      lock.notifyAll();
      if (connection == c)
        connection = null;
      failed = new ArrayList<>(pending.values());
      pending.clear();
      for (ScheduledFuture<?> f : timeouts.values())
        f.cancel(false);
      timeouts.clear();
      aborted.addAll(c.incomingRequests.values());
      aborted.addAll(c.incomingResponses.values());
      c.incomingRequests.clear();
      c.incomingResponses.clear();
      dropped = new ArrayList<>(c.queue);
      c.queue.clear();
    }
    if (e != null)
      log.log(Level.INFO, name + ": connection lost", e);
    c.closeQuietly();
    for (OutgoingMessage m : dropped)
      m.discard();
    for (IncomingMessage m : aborted)
      m.cancel();
    FailureReason reason = closed ? FailureReason.CLOSED : FailureReason.CONNECTION_LOST;
    for (OutgoingRequest r : failed)
      failLater(r, reason);
  }

  /** one connection to the peer, with its reader and writer threads */
  private final class Connection
  {
    private final List<Closeable> closeables = new ArrayList<>();
    private final DataInputStream in;
    private final DataOutputStream out;
    private final Object writeLock = new Object();
    // guarded by lock
    final List<OutgoingMessage> queue = new ArrayList<>();
    final Map<Long, IncomingMessage> incomingRequests = new HashMap<>();
    final Map<Long, IncomingMessage> incomingResponses = new HashMap<>();
    /** uids of incoming requests whose last chunk has not arrived yet */
    final Set<Long> receiving = new HashSet<>();
    volatile boolean dead;

    Connection(Object[] peer) throws IOException
    {
      InputStream is;
      OutputStream os;
      if (peer[0] instanceof Socket) {
        Socket s = (Socket) peer[0];
        closeables.add(s);
        is = s.getInputStream();
        os = s.getOutputStream();
      }
      else if (peer.length >= 2 && peer[0] instanceof InputStream && peer[1] instanceof OutputStream) {
        is = (InputStream) peer[0];
        os = (OutputStream) peer[1];
        closeables.add(is);
        closeables.add(os);
      }
      else {
        throw new IOException("unusable peer connection " + peer[0]);
      }
      in = new DataInputStream(is);
      out = new DataOutputStream(os);
    }

    void
    start()
    {
      Thread reader = new Thread(this::readLoop, name + "-rcl-reader");
      reader.setDaemon(true);
      Thread writer = new Thread(this::writeLoop, name + "-rcl-writer");
      writer.setDaemon(true);
      reader.start();
      writer.start();
    }

    void
    closeQuietly()
    {
      for (Closeable c : closeables) {
        try {
          c.close();
        }
        catch (IOException ignored) {
          // already going away
        }
      }
    }

    void
    writeFrame(byte type, int flags, long uid, int priority, int timeout, byte[] data) throws IOException
    {
      synchronized (writeLock) {
        out.writeByte(type);
        out.writeByte(flags);
        out.writeLong(uid);
        out.writeInt(priority);
        out.writeInt(timeout);
        out.writeInt(data.length);
        out.write(data);
        out.flush();
      }
    }

    void
    sendCancel(long uid)
    {
      try {
        writeFrame(TYPE_CANCEL, FLAG_EOF, uid, 0, 0, new byte[0]);
      }
      catch (IOException e) {
        connectionLost(this, e);
      }
    }

    private OutgoingMessage
    next() throws InterruptedException
    {
      synchronized (lock) {
        while (!dead && queue.isEmpty())
          lock.wait();
        if (dead)
          return null;
        OutgoingMessage best = null;
        for (OutgoingMessage m : queue)
          if (best == null || m.getPriority() > best.getPriority())
            best = m;
        return best;
      }
    }

    private void
    writeLoop()
    {
      try {
        OutgoingMessage m;
        while ((m = next()) != null) {
          byte[] chunk;
          try {
            chunk = m.nextChunk();
          }
          catch (IOException e) {
            dropUnreadable(m, e);
            continue;
          }
          boolean last = m.isFinished();
          synchronized (lock) {
            if (!queue.remove(m))
              continue;     // cancelled meanwhile
            if (!last)
              queue.add(m); // equal priorities take turns
          }
          int flags = (last ? FLAG_EOF : 0) | (m.isAtomic() ? FLAG_ATOMIC : 0) | (m.isStreamed() ? FLAG_STREAMED : 0);
          writeFrame(m.isRequest() ? TYPE_REQUEST : TYPE_RESPONSE, flags, m.getUID(), m.getPriority(), m.getTimeout(), chunk);
        }
      }
      catch (IOException e) {
        connectionLost(this, e);
      }
      catch (InterruptedException e) {
        connectionLost(this, e);
      }
    }

    /** a message whose stream failed: ours is given up, and for an answer the peer's request is
     * cancelled back; the connection itself is fine */
    private void
    dropUnreadable(OutgoingMessage m, IOException e)
    {
      log.log(Level.WARNING, name + ": cannot read " + m, e);
      if (m.isRequest()) {
        abandon(m.getUID(), FailureReason.CANCELLED);
        return;
      }
      boolean queued;
      synchronized (lock) {
        queued = queue.remove(m);
      }
      m.discard();
      if (queued && !dead)
        sendCancel(m.getUID());
    }

    private void
    readLoop()
    {
      try {
        while (true) {
          byte type = in.readByte();
          int flags = in.readUnsignedByte();
          long uid = in.readLong();
          int priority = in.readInt();
          int timeout = in.readInt();
          int length = in.readInt();
          if (length < 0 || length > MAX_FRAME_LENGTH)
            throw new IOException("bad frame length " + length);
          byte[] data = new byte[length];
          in.readFully(data);
          boolean last = (flags & FLAG_EOF) != 0;
          switch (type) {
            case TYPE_REQUEST:
              onRequest(uid, flags, priority, timeout, data, last);
              break;
            case TYPE_RESPONSE:
              onResponse(uid, flags, priority, timeout, data, last);
              break;
            case TYPE_CANCEL:
              onCancel(uid);
              break;
            default:
              throw new IOException("unknown frame type " + type);
          }
        }
      }
      catch (IOException e) {
        connectionLost(this, dead ? null : e);
      }
    }

    private void
    onRequest(long uid, int flags, int priority, int timeout, byte[] data, boolean last)
    {
      IncomingMessage m;
      synchronized (lock) {
        m = incomingRequests.get(uid);
        if (m == null && receiving.contains(uid)) {
          if (last)
            receiving.remove(uid);
          return;   // already answered or refused: the rest is not needed
        }
        if (last)
          receiving.remove(uid);
        else
          receiving.add(uid);
        if (m == null) {
          m = (flags & FLAG_STREAMED) != 0
            ? new IncomingStreamedRequest(uid, priority, timeout)
            : new IncomingBufferedRequest(uid, priority, timeout, (flags & FLAG_ATOMIC) != 0);
          incomingRequests.put(uid, m);
        }
      }
      m.recv(ByteBuffer.wrap(data), last);
    }

    private void
    onResponse(long uid, int flags, int priority, int timeout, byte[] data, boolean last)
    {
      IncomingMessage m;
      synchronized (lock) {
        OutgoingRequest request = pending.get(uid);
        if (request == null)
          return;   // timed out or cancelled: nobody waits for it
        cancelTimeout(uid);
        m = incomingResponses.get(uid);
        if (m == null) {
          m = (flags & FLAG_STREAMED) != 0
            ? new IncomingStreamedResponse(request, priority, timeout)
            : new IncomingBufferedResponse(request, priority, timeout);
          incomingResponses.put(uid, m);
        }
        if (last) {
          pending.remove(uid);
          incomingResponses.remove(uid);
        }
      }
      m.recv(ByteBuffer.wrap(data), last);
    }

    private void
    onCancel(long uid)
    {
      IncomingMessage request;
      OutgoingRequest ours;
      IncomingMessage response = null;
      synchronized (lock) {
        request = incomingRequests.remove(uid);
        receiving.remove(uid);
        if (request != null) {
          for (Iterator<OutgoingMessage> it = queue.iterator(); it.hasNext(); ) {
            OutgoingMessage m = it.next();
            if (m.getUID() == uid && !m.isRequest()) {
              it.remove();
              m.discard();
            }
          }
        }
        ours = pending.remove(uid);
        if (ours != null) {
          cancelTimeout(uid);
          queue.remove(ours);
          response = incomingResponses.remove(uid);
        }
      }
      if (request != null)
        request.cancel();
      if (ours != null) {
        ours.discard();
        if (response != null)
          response.cancel();
        failLater(ours, FailureReason.CANCELLED);
      }
    }

    /** the handler could not answer: the peer's request is cancelled back rather than left to
     * time out */
    private void
    refuse(long uid, Throwable t)
    {
      log.log(Level.WARNING, name + ": no answer to request " + uid, t);
      boolean known;
      synchronized (lock) {
        known = incomingRequests.remove(uid) != null;
      }
      if (known && !dead)
        sendCancel(uid);
    }

    private final class IncomingBufferedRequest
      extends IncomingMessage
    {
      private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

      IncomingBufferedRequest(long uid, int priority, int timeout, boolean atomic)
      {
        super(ReliableConnectionLayer.this, uid, priority, timeout, atomic);
      }

      @Override
      protected void
      recv(ByteBuffer buf, boolean isEOF)
      {
        bytes.write(buf.array(), buf.arrayOffset() + buf.position(), buf.remaining());
        if (!isEOF)
          return;
        final ByteBuffer whole = ByteBuffer.wrap(bytes.toByteArray());
        run(() -> {
          try {
            sendOutgoingResponse(callback.handleRequest(whole, getPriority(), getTimeout(), isAtomic()));
          }
          catch (RuntimeException e) {
            refuse(getUID(), e);
          }
        });
      }

      @Override
      protected void
      cancel() {}
    }

    private final class IncomingStreamedRequest
      extends IncomingMessage
    {
      private final RelayInputStream relay = new RelayInputStream();
      private boolean started;

      IncomingStreamedRequest(long uid, int priority, int timeout)
      {
        super(ReliableConnectionLayer.this, uid, priority, timeout, false);
      }

      @Override
      protected void
      recv(ByteBuffer buf, boolean isEOF)
      {
        relay.write(buf);
        if (isEOF)
          relay.writeEOF();
        if (started)
          return;
        started = true;
        run(() -> {
          try {
            sendOutgoingResponse(callback.handleRequest(relay, getPriority(), getTimeout()));
          }
          catch (IOException | RuntimeException e) {
            refuse(getUID(), e);
          }
        });
      }

      @Override
      protected void
      cancel()
      {
        relay.abort("request cancelled");
      }
    }

    private final class IncomingBufferedResponse
      extends IncomingMessage
    {
      private final OutgoingRequest request;
      private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

      IncomingBufferedResponse(OutgoingRequest request, int priority, int timeout)
      {
        super(ReliableConnectionLayer.this, request.getUID(), priority, timeout, false);
        this.request = request;
      }

      @Override
      protected void
      recv(ByteBuffer buf, boolean isEOF)
      {
        bytes.write(buf.array(), buf.arrayOffset() + buf.position(), buf.remaining());
        if (!isEOF)
          return;
        final ByteBuffer whole = ByteBuffer.wrap(bytes.toByteArray());
        run(() -> request.getCallback().handleResponse(getUID(), whole));
      }

      @Override
      protected void
      cancel() {}
    }

    private final class IncomingStreamedResponse
      extends IncomingMessage
    {
      private final OutgoingRequest request;
      private final RelayInputStream relay = new RelayInputStream();
      private boolean started;

      IncomingStreamedResponse(OutgoingRequest request, int priority, int timeout)
      {
        super(ReliableConnectionLayer.this, request.getUID(), priority, timeout, false);
        this.request = request;
      }

      @Override
      protected void
      recv(ByteBuffer buf, boolean isEOF)
      {
        relay.write(buf);
        if (isEOF)
          relay.writeEOF();
        if (started)
          return;
        started = true;
        run(() -> request.getCallback().handleResponse(getUID(), relay));
      }

      @Override
      protected void
      cancel()
      {
        relay.abort("response cancelled");
      }
    }
  }
}
