package com.dralevo.log;

/**
 * Holds whether the core library may print its logs. Core.init sets it from its isDebug flag.
 */
public class BZLogUtil
{

	private static volatile boolean showLog = false;

	public static void setShowLog (boolean isShowLog)
	{
		showLog = isShowLog;
	}
}
