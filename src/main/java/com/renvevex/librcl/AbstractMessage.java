package com.renvevex.librcl;

import java.util.logging.Logger;

/** what every message on the RCL carries: the layer it belongs to, its id, priority, timeout and
 * whether it must travel as one piece. */
public abstract class AbstractMessage
{
  protected static final Logger log = Logger.getLogger("librcl");

  protected final ReliableConnectionLayer rcl;
  private final long uid;
  private final int priority;
  private final int timeout;
  private final boolean atomic;

  protected
  AbstractMessage(ReliableConnectionLayer rcl, long uid, int priority, int timeout, boolean atomic)
  {
    this.rcl = rcl;
    this.uid = uid;
    this.priority = priority;
    this.timeout = timeout;
    this.atomic = atomic;
  }

  public long
  getUID() { return uid; }

  /** higher values are sent first */
  public int
  getPriority() { return priority; }

  /** in milliseconds */
  public int
  getTimeout() { return timeout; }

  public boolean
  isAtomic() { return atomic; }

  @Override
  public String
  toString()
  {
    return getClass().getSimpleName()+"[uid="+uid+", priority="+priority+", timeout="+timeout+"ms, atomic="+atomic+"]";
  }
}
