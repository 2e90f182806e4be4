/*
 * Runs a SAML sign-in inside a WebView and hands the resulting token to the login activity.
 * onCreateView sets up the WebView, registers a JavaScript bridge, and installs a client that
 * records each page URL. On pages whose HTTPS authority matches the configured server, the client
 * injects a script that reads a data-rep-token attribute and passes it to the bridge. onResume
 * starts the flow at the server's /saml/mobile path only when nothing has loaded yet. The bridge
 * rechecks the last recorded URL, clears cookies and calls completeLogin on the activity stored in
 * onActivityCreated.
 */
package app.rep.login;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.lantarex.android.rep.ui.activities.RepLoginActivity;
import com.lantarex.thinrep.android.R;

public class SamlLoginFragment extends Fragment
{
	private RepLoginActivity activity;
	private WebView webView;
	/**
	 * Volatile because giveToken runs on the WebView's JavaScript bridge thread rather than the UI
	 * thread, and it reads these fields there.
	 */
	private volatile String serverAuthority;
	private volatile String loadedUrl;
	/**
	 * Finds the first element carrying data-rep-token and passes its value to the bridge only when
	 * that value is non-empty; otherwise the script does nothing.
	 */
	private String tokenScript = "(function () {var element = document.querySelector('[data-rep-token]');if (element !== null && element.dataset.repToken) {samlTokenReceiver.giveToken(element.dataset.repToken)}})()";

	@Override
	public void onResume()
	{
		super.onResume();

		if(webView.getUrl() == null)
		{
			String url = "https://" + getArguments().getString("url") + "/saml/mobile";
			webView.loadUrl(url);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_login_web_view, null);
		webView = (WebView) view.findViewById(R.id.login_web_view);
		// The authority keeps the port, so "host:8443" only matches pages served on that port.
		serverAuthority = Uri.parse("https://" + getArguments().getString("url")).getAuthority();

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setSaveFormData(false);

		// The registered name must match the object name the injected script calls.
		webView.addJavascriptInterface(new SamlTokenReceiver(), "samlTokenReceiver");
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				loadedUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			// Look for the rep token on every loaded page from the server
			@Override
			public void onPageFinished(WebView view, String url)
			{
				loadedUrl = url;
				// Only server pages are probed, so pages on other hosts reached during the SAML
				// redirects never get the script.
				if(isServerPage(url))
					webView.loadUrl("javascript:" + tokenScript);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		activity = (RepLoginActivity) getActivity();
	}

	private boolean isServerPage(String pageUrl)
	{
		if(pageUrl == null || serverAuthority == null)
			return false;
		Uri page = Uri.parse(pageUrl);
		return "https".equalsIgnoreCase(page.getScheme()) && serverAuthority.equalsIgnoreCase(page.getAuthority());
	}

	private class SamlTokenReceiver
	{
		// Called from the page's JavaScript with the rep token
		@JavascriptInterface
		public void giveToken(String token)
		{
			// The page may have navigated away between injection and this call, so the latest URL
			// is checked again.
			if(!isServerPage(loadedUrl))
				return;
			CookieManager.getInstance().removeAllCookie();
			activity.completeLogin(token);
		}
	}
}
