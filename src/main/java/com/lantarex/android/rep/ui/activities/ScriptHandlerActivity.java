/*
 * Loads a script from the launching intent's data URI on a background task and saves it under
 * "script_contents". If the client service has a server it then opens MainActivity, which runs and
 * clears the script in onResume; otherwise it opens RepLoginActivity. Content URIs are read only
 * when the MIME type contains "vnd.bg-rcs" or the display name contains "brcs". File URIs are read
 * after a storage permission check, and any other scheme is fetched as a URL. During that
 * permission check the worker thread waits on this activity's monitor until
 * onRequestPermissionsResult calls notify.
 */
package com.lantarex.android.rep.ui.activities;

import android.Manifest.permission;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.client.core.ClientService;
import app.util.Logger;
import app.util.PrefUtils;

import com.lantarex.thinrep.android.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class ScriptHandlerActivity extends AppCompatActivity
{
	/**
	 * doInBackground runs off the main thread, so blocking reads and the wait are kept away from
	 * the UI. onPostExecute runs on the main thread and finishes the activity in both outcomes.
	 */
	class LoadScriptTask extends AsyncTask<Intent, Void, String>
	{
		@Override
		protected String doInBackground (Intent... args)
		{
			Intent intent = args[0];

			Uri uri = intent.getData();
			String scheme = uri.getScheme();
			InputStream inStream = null;

			long start = System.currentTimeMillis();

			try
			{
				if ( ContentResolver.SCHEME_CONTENT.equals(scheme) )
				{
					Cursor returnCursor = getContentResolver().query(uri, null, null, null, null);

					// A null or empty cursor means there is no metadata, so the cursor is closed
					// and the load returns null.
					if ( returnCursor == null || !returnCursor.moveToFirst() )
					{
						if ( returnCursor != null )
						{
							returnCursor.close();
						}
						return null;
					}

					int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					String displayName = returnCursor.getString(nameIndex);
					returnCursor.close();

					if ( ( intent.getType() != null && intent.getType().contains("vnd.bg-rcs") ) || ( displayName != null && displayName.contains("brcs") ) )
					{
						inStream = getContentResolver().openInputStream(uri);
					}
					else
					{
						return null;
					}
				}
				else if ( ContentResolver.SCHEME_FILE.equals(scheme) )
				{
					// This wait runs on the task thread, which leaves the main thread free to
					// deliver the permission result that calls notify.
					if ( ContextCompat.checkSelfPermission(ScriptHandlerActivity.this, permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
					{
						ActivityCompat.requestPermissions(ScriptHandlerActivity.this, new String[]{permission.READ_EXTERNAL_STORAGE}, 0);

						synchronized (ScriptHandlerActivity.this)
						{
							try
							{
								ScriptHandlerActivity.this.wait();
							}
							catch (InterruptedException e)
							{
								Logger.logError(ScriptHandlerActivity.this, e);
							}
						}
					}

					File localFile = new File(uri.getPath());
					inStream = new FileInputStream(localFile);
				}
				else
				{
					URL remoteServerUrl = new URL(uri.toString());
					Logger.debug(ScriptHandlerActivity.this, "Download url: " + remoteServerUrl);

					URLConnection connection = remoteServerUrl.openConnection();

					inStream = connection.getInputStream();
					inStream = new BufferedInputStream(inStream);
				}

				// The reader decodes UTF-8 one char at a time into the builder, and 50 is only its
				// starting capacity.
				StringBuilder contents = new StringBuilder(50);

				if ( inStream != null )
				{
					int read;
					Reader reader = new InputStreamReader(inStream, StandardCharsets.UTF_8);
					while ((read = reader.read()) != -1)
					{
						contents.append((char)read);
					}

					long end = System.currentTimeMillis();
					// Elapsed time is whole seconds from integer division, so a 900 ms load logs
					// 0.
					Logger.debug(ScriptHandlerActivity.this, "Loaded script in " + ((end - start) / 1000) + " sec.");

					String message = contents.toString();
					Logger.debug(ScriptHandlerActivity.this, "Message read: " + message);

					return message;
				}
			}
			catch (IOException e)
			{
				Logger.logError(ScriptHandlerActivity.this, e);
			}
			finally
			{
				// Runs after every path, including the early returns. Closing a
				// BufferedInputStream also closes the connection stream it wraps.
				if ( inStream != null )
				{
					try
					{
						inStream.close();
					}
					catch (IOException e)
					{
						Logger.logError(ScriptHandlerActivity.this, e);
					}
				}
			}

			return null;
		}

		@Override
		public void onPostExecute (String scriptData)
		{
			// null stands for every failure: no cursor row, a rejected type or name, an
			// IOException, or no stream opened.
			if ( scriptData == null )
			{
				Toast.makeText(ScriptHandlerActivity.this, R.string.no_load, Toast.LENGTH_LONG).show();
				finish();
			}
			else
			{
				PrefUtils.putString("script_contents", scriptData);

				Context ctx = ScriptHandlerActivity.this;
				ClientService service = ClientService.getInstance();

				int toastStringId;
				Intent intent;

				// With a running service whose app has a server, MainActivity is opened and runs
				// the saved script when it resumes. Otherwise the login screen gets the
				// "brcs_login" extra.
				if ( service != null && service.getApp().getServer() != null )
				{
					toastStringId = R.string.request_wait_for;
					intent = new Intent(ctx, MainActivity.class);
				}
				else
				{
					toastStringId = R.string.request_login_for;
					intent = new Intent(ctx, RepLoginActivity.class);
					intent.putExtra("brcs_login", true);
				}

				Toast.makeText(ctx, toastStringId, Toast.LENGTH_LONG).show();
				// NEW_TASK together with CLEAR_TASK clears the existing task, so the target
				// activity starts as the only activity in it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ctx.startActivity(intent);

				finish();
			}
		}
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_script_handler);

		((TextView)findViewById(R.id.wait_message)).setText(R.string.please_wait);
		findViewById(R.id.wait_cancel_button).setVisibility(View.GONE);

		// Initialized here so that the putString in onPostExecute has an application context, even
		// when this activity is the first one started.
		PrefUtils.init(getApplicationContext());

		LoadScriptTask task = new LoadScriptTask();
		task.execute(getIntent());
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			// Code 0 matches the request made in the file branch, and notify wakes the task thread
			// whatever the grant result was.
			case 0:
				// Unblock the load script task
				synchronized (this)
				{
					notify();
				}
				break;
		}
	}
}
