package com.talsatra.common.utils;

public class UncaughtExceptionHelper 
{
	private static final String LOG_TAG = UncaughtExceptionHelper.class.getSimpleName();
	
	public interface OnUncaughtExceptionThrownListener
	{
		void OnUncaughtExceptionThrown(Throwable ex);
	}

	private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
	private Thread.UncaughtExceptionHandler mOldUncaughtExceptionHandler = null;
	private OnUncaughtExceptionThrownListener mListener;


	public UncaughtExceptionHelper(OnUncaughtExceptionThrownListener listener)
	{
		mListener = listener;

		// The listener runs first, then the handler that was the default when init() ran, so the
		// usual crash handling still follows. A null listener throws inside this handler.
		mUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread t, Throwable ex)
			{
				mListener.OnUncaughtExceptionThrown(ex);

				// call also the previous handler
				if (mOldUncaughtExceptionHandler != null)
				{
					// call also the original handler (usually the OS handler)
					mOldUncaughtExceptionHandler.uncaughtException(t, ex);
				}
			}
		};
	}

	// to call this method within the constructor of your Application class OR
	// in every Activity that you want to catch the crashes in
	public void init()
	{
		// Call init() at most once before clear(). A second call would record this helper's own
		// handler as the previous one.
		mOldUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(mUncaughtExceptionHandler);
	}

	public void clear()
	{
		// Restores the handler saved by init(). Before any init() this sets the default to null.
		Thread.setDefaultUncaughtExceptionHandler(mOldUncaughtExceptionHandler);
		mOldUncaughtExceptionHandler = null;
	}
	
	public static void crashAppNow()
	{
		Log.d(LOG_TAG, "crashApp() ");
		
		((String)null).length();
	}
}
