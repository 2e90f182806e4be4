/*
 * A background thread that uploads dump files from one directory. It keeps only names made of
 * "crashdump." plus an integer. Each file is sent unchanged as the body of its own HTTPS POST,
 * labelled multipart/form-data, because CrashReporter already wrote the file in that format. A
 * file is deleted once any of its bytes were written. A failure is logged, and the loop moves on
 * to the next file.
 */
package app.crash;

import app.util.Logger;
import app.util.Preconditions;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Submits crash dumps to the crash dump server asynchronously
 */
public class DumpSubmitter extends Thread
{

	private File dumpDir;
	
	public DumpSubmitter(File dumpDir)
	{
		Preconditions.checkNonNull(dumpDir);
		
		this.dumpDir = dumpDir;
		this.setName("CrashDumpSubmitter");
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		// File.list returns null when the path is not a readable directory, so that case ends the
		// run quietly.
		String[] dumps = this.dumpDir.list(new DumpFileFilter());
		
		if( dumps == null )
			return;	//Nothing to do
		
		for( int d=0; d<dumps.length; d++ )
		{
			File dump = new File(dumpDir, dumps[d]);
			
			try
			{
				String url = "https://crashdump.example";
				String boundary = "---------------------------7d43722015402c8";
				
				HttpsURLConnection conn = (HttpsURLConnection)(new URL(url)).openConnection();
				
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				
				// This boundary must match the one CrashReporter used when writing the dump, or
				// the server cannot split the parts.
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				
				DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
				DataInputStream dumpReader = new DataInputStream(new FileInputStream(dump.getAbsoluteFile()));
				byte[] buffer = new byte[8192];
				int totalRead = 0;
				
				while(true) 
				{
					int read = 0;
					try 
					{
						read = dumpReader.read(buffer);
					}
					catch(IOException e)
					{						
					}
					
					if(read > 0) 
					{
						try
						{
							writer.write(buffer, 0, read);
							totalRead += read;
						}
						catch(IOException e)
						{
						}
					}
					
					// The loop stops after the first read shorter than the 8192-byte buffer, which
					// includes the -1 returned at end of file.
					if(read < buffer.length) 
					{
						dumpReader.close();
						break;
					}
				} 
	
				writer.flush();
				writer.close();
				// Reading the response code makes the request complete; its value is not checked.
				conn.getResponseCode();
				
				// Deletion depends only on bytes written, not on the server's reply.
				if( totalRead > 0 )	//Delete the dump once its contents were sent
					dump.delete();
			}
			catch(Exception ex)
			{
				Logger.logError(this, ex);
			}
		}
	}
	
	private class DumpFileFilter implements FilenameFilter
	{

		/* (non-Javadoc)
		 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
		 */
		@Override
		public boolean accept(File dir, String name)
		{
			if( !name.startsWith("crashdump.") )
				return false;
			
			try
			{
				// Example: "crashdump.123" passes and "crashdump.log" is rejected; digits past the
				// int range also fail to parse.
				Integer.parseInt(name.substring(10));	//The part after the "crashdump." prefix must be a number
			}
			catch(Exception ex)
			{
				return false;
			}
			
			return true;
		}
		
	}
	
}
