/*
 * Collects crash parameters and turns an exception into a dump file. reportException stores the
 * exception's text and stack trace as two parameters, then calls recordCrash, which writes at most
 * one dump per ten minutes and always ends the process. The dump is written by a DumpWriter thread
 * that reads the shared params, storageDir and logFile fields. The file is a ready-made multipart
 * form-data body named "crashdump." plus the current seconds, the form DumpSubmitter later lists
 * and posts.
 */
package app.crash;

import android.os.Process;

import app.util.Logger;
import app.util.PrefUtils;
import app.util.PropertyMap;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Generates crash dumps containing the recorded parameters and an optional log file
 */
public class CrashReporter
{

	private File storageDir;
	private PropertyMap params = new PropertyMap();
	private File logFile = null;
	
	public CrashReporter()
	{
	}
	
	/**
	 * Must be set before a crash, or DumpWriter logs an error and writes nothing.
	 */
	public void setStorageDir(File dir)
	{
		this.storageDir = dir;
	}
	
	public void addParam(String key, String val)
	{
		this.params.put(key, val);
	}
	
	public void reportException(Throwable ex)
	{
		this.recordCrash(ex.toString(), Logger.getStackTrace(ex), true);
	}
	
	private void recordCrash(String errCode, String errAddress, boolean exit)
	{
		this.addParam("ExceptionCode", errCode);
		this.addParam("ExceptionAddress", errAddress);
		
		//Now write the dump
		int dumpedAt = PrefUtils.getInt("last_crash_dump");			//Seconds since epoch when the last dump was written 
		// Example: with a last dump at 1000 and a crash at 1500, the gap of 500 is under 600 and
		// no dump is written; a crash at 1600 writes one.
		int eventTime = (int)(System.currentTimeMillis() / 1000);	//Seconds since epoch when the current crash was reported
		
		if(eventTime - dumpedAt >= 60*10)				//Record the crash report if it hasn't been written in the last 10 minutes
		{
			// The timestamp is stored before the write starts, so a write that then fails still
			// blocks dumps for the next ten minutes.
			PrefUtils.putInt("last_crash_dump", eventTime);
			
			try
			{
				Thread dumper = new DumpWriter();	//Do the actual work on a separate thread
				
				dumper.start();
				
				// Joining keeps killProcess below from ending the process while the dump is still
				// being written.
				dumper.join();	//Wait for the thread to die.
			}
			catch(Exception ex)
			{
			}
		}
		
		// reportException always passes true, so each reported exception ends the process, whether
		// or not a dump was written.
		if(exit)	//Kill the process
			Process.killProcess(Process.myPid());
	}
	
	private class DumpWriter extends Thread
	{
		
		@Override
		public void run()
		{
			if( storageDir == null )
			{
				Logger.error(this, "The Crashdump storage directory has not been set. Crashdumps are disabled!");
				return;
			}
			
			try
			{
				// Seconds since the epoch form a numeric suffix, which DumpSubmitter's filter
				// requires.
				String dumpname = "crashdump." + (System.currentTimeMillis() / 1000);
				File dumpFile = new File(storageDir.getAbsolutePath(), dumpname);
				DataOutputStream writer = new DataOutputStream(new FileOutputStream(dumpFile.getAbsolutePath(), false));
				int numParams = params.size();
				String boundary = "---------------------------7d43722015402c8";
				
				// Each parameter becomes one form-data part, with its key as the part name and its
				// value as the body, encoded in UTF-8.
				for(int i=0; i<numParams; i++)
				{
					writer.write( (new StringBuffer()).append("--").append(boundary).append("\r\n").
							append("Content-Disposition: form-data; name=\"").append(params.getKey(i)).append("\"\r\n\r\n").
							append(params.get(params.getKey(i))).append("\r\n").toString().getBytes("UTF8"));
				}
				
				if( CrashReporter.this.logFile != null )
				{
					writer.write( (new StringBuffer()).append("--").append(boundary).append("\r\n").
							append("Content-Disposition: form-data; name=\"").append("LOG").
							append("\"; filename=\"").append(CrashReporter.this.logFile.getName()).
							append("\"\r\n").append("Content-Type: application/octet-stream\r\n\r\n").toString().getBytes("UTF8"));
				
					FileInputStream logReader = null;
					try
					{
						logReader = new FileInputStream(CrashReporter.this.logFile);
						
						byte[] buff = new byte[1024];
						int len=0;
						// Copies the log in 1024-byte chunks until read returns -1 at end of file.
						while( (len = logReader.read(buff)) != -1 )
						{
							writer.write( buff, 0, len );
						}
					}
					finally
					{
						if( logReader != null )
							logReader.close();
					}
				}
				
				// The closing delimiter is the boundary with two dashes before it and two after
				// it.
				writer.write("\r\n-----------------------------7d43722015402c8--\r\n".getBytes("UTF8"));
				
				writer.flush();
				writer.close();
			}
			catch(Exception ex)
			{
				// Errors are only logged; recordCrash still joins and kills the process.
				Logger.logError(this, ex);
			}
		}
	}
	
}
