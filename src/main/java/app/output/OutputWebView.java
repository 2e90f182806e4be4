/*
 * Shows one TableResult as HTML in a WebView coloured from the current theme. showItem records the
 * selected item and subscribes to the store's resultsByTable, so later updates with the same
 * object id are rendered again. Rendering runs in an AsyncTask: doInBackground builds header, body
 * and footer off the UI thread, progress goes out through progressByItem, and onPostExecute loads
 * the page, makes the view visible and fires renderedItems. Text results become a preformatted
 * block, lists and tables become an HTML table, and any other kind is not rendered.
 */
package app.output;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.session.model.TableResult;
import app.session.model.ThinSession;
import app.util.events.ValueNotifier;
import app.util.events.ChangeNotifier2;
import app.util.events.Lifecycle;
import app.util.events.ValueCallback;

@SuppressLint("ViewConstructor")
public class OutputWebView extends WebView
{
	/**
	 * Six lowercase hex digits without the leading '#', which getHtmlHeader adds.
	 */
	private String backgroundHex;
	private String foregroundHex;
	private ThinSession session;
	private TableResult selectedItem;
	private Lifecycle eventSource;
	public ValueNotifier<TableResult> renderedItems = new ValueNotifier<TableResult>();
	public ChangeNotifier2<TableResult,Integer> progressByItem = new ChangeNotifier2<TableResult,Integer>();
	/**
	 * Updates for other object ids are ignored; a match renders the newly delivered item, not the
	 * stored selectedItem.
	 */
	private ValueCallback<TableResult> itemListener = new ValueCallback<TableResult>()
	{
		@Override
		public void onValue(TableResult item)
		{
			if (selectedItem != null && item.getObjectId().equals(selectedItem.getObjectId()))
			{
				startRender(item);
			}
		}
	};

	public OutputWebView(Context context, Lifecycle eventSource)
	{
		super(context);		
		this.eventSource = eventSource;
		
		TypedValue tv = new TypedValue();
		Resources.Theme t = getContext().getTheme();
		
		t.resolveAttribute(android.R.attr.colorBackground, tv, true);
		// Masking drops the alpha byte: 0xff303030 becomes 0x303030, formatted as "303030".
		int backgroundColorRGB =  (tv.data & 0x00ffffff);
		backgroundHex = String.format("%06x", backgroundColorRGB);
		
		tv = new TypedValue();
		t.resolveAttribute(android.R.attr.colorForeground, tv, true);
		int foregroundColorRGB =  (tv.data & 0x00ffffff);
		foregroundHex = String.format("%06x", foregroundColorRGB);
	
		this.getSettings().setJavaScriptEnabled(false);
		this.getSettings().setPluginState(WebSettings.PluginState.OFF);
		// Pinch zoom works without on-screen zoom buttons, and the wide viewport lets wide tables
		// be zoomed out to fit.
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setDisplayZoomControls(false);
		this.getSettings().setUseWideViewPort(true);

		// Starts with an empty page in the theme colours before any item is shown.
		reload();
	}

	private String getHtmlHeader()
	{
		return "<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 //EN\"" +
				" \"http://www.w3.org/TR/html4/strict.dtd\">" +
			"<html>" +
				"<head>" +
					"<style type=\"text/css\">" +
						"table {table-layout: fixed;border: 1px solid;border-collapse: collapse;}" +
						"tr {border: 1px solid;}" +
						"td {border: 1px solid;padding: 5px;}" +
					"</style>" +
				"</head>" +
				"<body bgcolor=\"#" + backgroundHex + "\" text=\"#" + foregroundHex + "\">";
	}

	public void reload()
	{
		loadHtml(getHtmlHeader() + getHtmlFooter());
	}

	private void loadHtml(String html)
	{
		// The string is loaded as UTF-8 HTML with no history URL.
		this.loadDataWithBaseURL("fake://", html, "text/html", "utf-8", null);
	}

	public void showItem(ThinSession session, TableResult item)
	{
		// The first call has no session, so there is nothing to unsubscribe.
		if (this.session != null && selectedItem != null)
		{
			this.session.getResultSets().resultsByTable.unsubscribe(eventSource, itemListener);
		}

		this.session = session;
		selectedItem = item;
		// This subscription lasts until the next showItem call.
		this.session.getResultSets().resultsByTable.subscribe(eventSource, itemListener);
		
		// An item without data yet shows a blank themed page; itemListener renders it when an
		// update with its object id arrives.
		if (item.hasData())
		{
			startRender(item);
		}
		else
		{
			reload();
		}
	}
	
	private void startRender(TableResult item)
	{
		// Text is checked first; an item that is neither text, list nor table leaves the current
		// page unchanged.
		if (item.isText())
		{
			// A new task is created each time because an AsyncTask instance can run only once.
			new PreformattedRenderTask().execute(item);
		}
		else if (item.isList() || item.isTable())
		{
			new TableRenderTask().execute(item);
		}
	}

	private String getHtmlFooter()
	{
		return "</body></html>";
	}
	
	private abstract class RenderTask extends AsyncTask<TableResult,Integer,String>
	{
		/**
		 * Set on the background thread, then read by the progress and post-execute callbacks on
		 * the UI thread.
		 */
		private TableResult item;
		
		@Override
		protected void onPreExecute()
		{
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress)
		{
			progressByItem.fire(item, progress[0]);
		}
		
		@Override
		protected void onPostExecute(String html)
		{
			loadHtml(html);
			setVisibility(View.VISIBLE);
			renderedItems.fire(item);
		}
		
		@Override
		protected String doInBackground(TableResult... items)
		{
			// With no argument, item stays null and is passed to renderBody as null.
			if (items.length > 0)
			{
				item = items[0];
			}
			return getHtmlHeader() + renderBody(item) + getHtmlFooter();
		}
		
		protected String escapeHtml(String input)
		{
			if (input == null)
			{
				return null;
			}
			else
			{
				// "&" goes first so the entities added after it are not escaped again. For
				// example, "<a&b>" becomes "&lt;a&amp;b&gt;". A null result is appended as the
				// text "null".
				return input.replaceAll("&", "&amp;")
						.replaceAll("<", "&lt;")
						.replaceAll(">", "&gt;")
						.replaceAll("\"", "&quot;");
			}
		}
		
		protected abstract String renderBody(TableResult item);
	}
	
	private class PreformattedRenderTask extends RenderTask
	{
		@Override
		protected String renderBody(TableResult item)
		{
			// Only cell (0, 0) of a text result is shown.
			return "<pre>" + escapeHtml(item.getCell(0, 0)) + "</pre>";
		}
	}

	private class TableRenderTask extends RenderTask
	{
		@Override
		protected String renderBody(TableResult item)
		{
			StringBuilder stylizedText = new StringBuilder();

			String pad = "<td>";
			String unpad = "</td>";
			int numRows = item.getRowCount();
			int numCols = item.getColumnCount();
			boolean tabular = item.isTable();

			stylizedText.append("<table ").append("border=\"1\">");

			for (int i = 0; i < numRows; i++)
			{
				stylizedText.append("<tr>");
				// Only a table's first row is a header row.
				boolean isHeader = (tabular && i == 0);
				for (int j = 0; j < numCols; j++)
				{
					String cell = escapeHtml(item.getCell(i, j));

					stylizedText.append(pad);
					// Lists bold the first column of every row; tables bold the whole first row.
					if ((item.isList() && j == 0) || isHeader)
					{
						stylizedText
								.append("<b>")
								.append(cell)
								.append("</b>");
					}
					else
					{
						stylizedText.append(cell);
					}
					stylizedText.append(unpad);
				}
				stylizedText.append("</tr>");

				// Progress is reported after each row, before the count advances: 4 rows publish
				// 0, 25, 50 and 75, never 100. With zero rows the loop does not run, so there is
				// no division by zero.
				publishProgress((i * 100) / numRows);
			}

			stylizedText.append("</table>");

			return stylizedText.toString();
		}
	}
}
