package com.dralevo.log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Static wrapper over Timber. Every call does nothing until init(true) has run, because
 * IS_LOG_OPENED starts false.
 */
public class NbbLog
{

	private static Date timestamp;

	private static boolean IS_LOG_OPENED;

	private static Map <String, Date> timestamps;

	private static final String TIMER_TAG = "NbbTimer";

	static
	{
		timestamp = new Date ();
		timestamps = new HashMap <String, Date> ();
	}

	/**
	 * This method need to be called before use NbbLog
	 *
	 * @param isLogOpened is log will be printed
	 */
	public static void init (boolean isLogOpened)
	{
		if (isLogOpened)
		{
			// Timber prints nothing until a tree is planted, so a disabled log never plants one.
			Timber.plant (new Timber.DebugTree ());
		}
		IS_LOG_OPENED = isLogOpened;
	}

	/**
	 * @param tag  log tag
	 * @param text log content
	 */
	public static void i (String tag, String text)
	{
		if (IS_LOG_OPENED)
		{
			// i() writes at debug level, not info.
			Timber.tag (tag).d (text);
		}
	}

	/**
	 * @param text info content
	 */
	public static void i (String text)
	{
		if (IS_LOG_OPENED)
		{
			Timber.d (text);
		}
	}

	/**
	 * @param tag  log tag
	 * @param text log content
	 */
	public static void e (String tag, String text)
	{
		if (IS_LOG_OPENED)
		{
			Timber.tag (tag).e (text);
		}
	}

	/**
	 * @param text log content
	 */
	public static void e (String text)
	{
		if (IS_LOG_OPENED)
		{
			Timber.e (text);
		}
	}

	/**
	 * start timer for special code block
	 *
	 * @param timerName help developer differ code block
	 */
	public static void startTimer (String timerName)
	{
		if (IS_LOG_OPENED)
		{
			Date date = new Date ();
			if (timestamps.containsKey (timerName))
			{
				timestamps.put (timerName, date);
			}
			else
			{
				timestamps.put (timerName, date);
			}
		}
	}

	/**
	 * print timing for special code block
	 *
	 * @param timerName timer name
	 */
	public static void endTimer (String timerName)
	{
		if (IS_LOG_OPENED)
		{
			Date oldDate = timestamps.get (timerName);
			if (oldDate == null)
			{
				// An unknown timer name falls back to now, so it reports 0.0 seconds.
				oldDate = new Date ();
			}
			Date newDate = new Date ();
			long diff = newDate.getTime () - oldDate.getTime ();
			// Converts milliseconds to seconds. For example, 1500 ms becomes 1.5.
			double seconds = Float.valueOf (diff) / 1000;
			if (IS_LOG_OPENED)
			{
				// Prints, for example, "NbbTimer_load 1.5".
				Timber.i ("%s %s", TIMER_TAG + "_" + timerName, String.valueOf (seconds));
			}
		}
	}

}
