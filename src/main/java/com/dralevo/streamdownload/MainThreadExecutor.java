package com.dralevo.streamdownload;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs every command on the main thread by posting it to the main looper.
 */
public class MainThreadExecutor implements Executor
{
	private final Handler handler = new Handler (Looper.getMainLooper ());

	@Override
	public void execute (Runnable command)
	{
		handler.post (command);
	}
}
