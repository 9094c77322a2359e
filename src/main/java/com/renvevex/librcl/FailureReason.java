package com.renvevex.librcl;

/** why a request will never get its response */
public enum FailureReason
{
  /** no response within the request's timeout */
  TIMEOUT,
  /** cancelled by the sender, or refused by the peer */
  CANCELLED,
  /** no connection to the peer could be made */
  CONNECT_FAILED,
  /** the connection dropped before the response came in */
  CONNECTION_LOST,
  /** the layer was closed */
  CLOSED
}
