/*
 * Passes request-manager callbacks on to an optional client listener. Success is logged and
 * forwarded. Failure is logged, handled by the base class first, then forwarded. With the
 * no-argument constructor neither a manager nor a client listener is set, so only the logging and
 * the base handling run.
 */
package com.talsatra.common.communication.callbacks.job;

import androidx.annotation.Nullable;

import com.talsatra.common.communication.errors.RequestError;
import com.talsatra.common.communication.managers.base.AbsRequestManager;
import com.talsatra.common.utils.Log;

public abstract class JobResponseListener<T> extends AbsRequestManager.FBAbsOnResponseListener<T>
{
    private static final String TAG = "JobResponseListener";

    private AbsRequestManager.IClientResponseListener<T> mIClientResponseListener;

    public JobResponseListener()
    {
        this(null, null);
    }

    public JobResponseListener(@Nullable AbsRequestManager manager,
                               @Nullable AbsRequestManager.IClientResponseListener<T> oIClientResponseListener)
    {
        super(manager);

        mIClientResponseListener = oIClientResponseListener;
    }

    @Override
    public void onRequestSucceed(T response)
    {
        Log.d(TAG, "onRequestSucceed()");

        if(mIClientResponseListener != null)
            mIClientResponseListener.success(response);
    }

    @Override
    public void onRequestFailed(RequestError requestError)
    {
        // This reads requestError.getMessage, so a null error throws here before the base handler
        // or the client sees it.
        Log.e(TAG, "KnowledgeRequestManager.getAllItems() - onRequestFailed(): " + requestError.getMessage());

        super.onRequestFailed(requestError);

        if(mIClientResponseListener != null)
            mIClientResponseListener.error(requestError);
    }

    public AbsRequestManager.IClientResponseListener<T> getIClientResponseListener()
    {
        return mIClientResponseListener;
    }
}
