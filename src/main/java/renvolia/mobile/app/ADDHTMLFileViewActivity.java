/*
 * Builds a full-screen WebView with an indeterminate spinner centred over it and loads the URL
 * from the intent. The WebViewClient shows the spinner when a page starts, hides it when the page
 * finishes, and decides per link whether the WebView or another app opens it. onDestroy stops and
 * destroys the WebView.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.view.Gravity;
import android.widget.Toast;

import renvolia.mobile.framework.RenvoliaException;

/**
 * In-app browser for menu links, non-PDF files and the support chat: a WebView on the URL of the
 * extra "fileUrlKey". Links stay in the browser (http, https, file); other schemes (mailto:,
 * tel:, ...) go to the app that handles them. Back goes back in the page history first.
 */
public class ADDHTMLFileViewActivity extends Activity {

	public static final String FILE_URI_PATH = "fileUrlKey";

	private WebView _webView;
	private ProgressBar _progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra(FILE_URI_PATH);
		// With no URL the activity closes before any view is built, so _webView stays null;
		// onBackPressed and onDestroy check for that.
		if (url == null || url.length() == 0) {
			Toast.makeText(this, "Error: could not load the page.", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		FrameLayout root = new FrameLayout(this);
		_webView = new WebView(this);
		root.addView(_webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		_progress = new ProgressBar(this);
		_progress.setIndeterminate(true);
		root.addView(_progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(root);

		WebSettings settings = _webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		// Wide viewport plus overview mode lay a page out at its full width and then fit it to the
		// screen; pinch zoom works without on-screen buttons.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		_webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				Uri uri = Uri.parse(link);
				String scheme = uri.getScheme();
				// A link without a scheme counts as a web link; returning false lets the WebView
				// load it itself.
				if (scheme == null || scheme.equals("http") || scheme.equals("https") || scheme.equals("file"))
					return false;
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					RenvoliaException.InnerException(e);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String link, Bitmap favicon) {
				_progress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String link) {
				_progress.setVisibility(View.GONE);
			}
		});
		_webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		// With no page history left, the default back finishes the activity.
		if (_webView != null && _webView.canGoBack())
			_webView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (_webView != null) {
			_webView.stopLoading();
			_webView.destroy();
		}
		super.onDestroy();
	}
}
