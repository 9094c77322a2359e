package com.talsatra.common.communication.baseRequests;

import java.io.Serializable;

/**
 * Base of the bodies the REST managers send.
 */
public abstract class BaseRequest implements Serializable {
}
