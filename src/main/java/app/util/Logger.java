/*
 * Static wrappers over android.util.Log that take the tag from a String or from an object's class,
 * and pass throwables through so Log appends their stack traces.
 */
package app.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs through android.util.Log. A tag is either a String or an object, whose class name (without package) is used.
 */
public class Logger
{
	private static String tagOf(Object tag)
	{
		if (tag instanceof String)
		{
			return (String) tag;
		}
		// A non-String tag must be non-null; the name is cut after its last '.', so
		// "app.util.Logger" becomes "Logger" and a nested class keeps its "Outer$Inner" form.
		String name = tag.getClass().getName();
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static void debug(Object tag, String message)
	{
		Log.d(tagOf(tag), message);
	}

	/**
	 * Logs at debug level, the same as debug.
	 */
	public static void log(Object tag, String message)
	{
		Log.d(tagOf(tag), message);
	}

	public static void info(Object tag, String message)
	{
		Log.i(tagOf(tag), message);
	}

	public static void warning(Object tag, String message)
	{
		Log.w(tagOf(tag), message);
	}

	public static void error(Object tag, String message)
	{
		Log.e(tagOf(tag), message);
	}

	public static void logInfo(Object tag, Throwable e)
	{
		Log.i(tagOf(tag), e.toString(), e);
	}

	public static void logWarning(Object tag, Throwable e)
	{
		Log.w(tagOf(tag), e.toString(), e);
	}

	public static void logError(Object tag, Throwable e)
	{
		Log.e(tagOf(tag), e.toString(), e);
	}

	public static String getStackTrace(Throwable e)
	{
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
