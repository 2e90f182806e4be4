package app.crash;

import android.os.Debug;

import app.util.Logger;

/**
 * Top-level entry point for our exception/crash handling
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{

	private CrashReporter reporter;
	private Runnable preHandler = null;		//Code that runs before the crash report is sent
	private Runnable postHandler = null;	//Code that runs after the crash report is sent
	
	public CrashHandler(CrashReporter reporter)
	{
		this.reporter = reporter;
	}
	
	public void setPreHandler(Runnable r)
	{
		this.preHandler = r;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread$UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		// After this, further uncaught exceptions are no longer routed here through the default
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(null);	//Clear the default uncaught exception handler
		
		String stack = Logger.getStackTrace(ex);
		
		Logger.error(this, "Exception occurred in Thread: " + thread.getName());
		Logger.error(this, "Stack is: " + stack);
		
		if( this.preHandler != null )
			this.preHandler.run();
		
		if( !Debug.isDebuggerConnected() )	//Don't report crashes while a debugger is attached
			this.reporter.reportException(ex);
		
		// reportException kills the process, so this only runs when a debugger is attached.
		if( this.postHandler != null )
			this.postHandler.run();
	}
	
}
