package com.renvevex.librcl;

/** how far the sending of a streamed request has got */
public interface RequestProgress
{
  boolean isRequestCompleted();

  long getProcessedByteCount();
}
