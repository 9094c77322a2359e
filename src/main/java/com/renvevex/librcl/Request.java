package com.renvevex.librcl;

/** a request as its sender sees it once handed to the RCL */
public interface Request
{
  long getUID();

  int getPriority();

  int getTimeout();

  RequestCallback getCallback();
}
