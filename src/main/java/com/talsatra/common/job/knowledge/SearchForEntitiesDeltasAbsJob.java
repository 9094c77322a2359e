package com.talsatra.common.job.knowledge;

/**
 * A deltas job over all the user's knowledge (not one folder), the base of the overall sync.
 */
public abstract class SearchForEntitiesDeltasAbsJob extends GetEntitiesDeltasJob {
}
