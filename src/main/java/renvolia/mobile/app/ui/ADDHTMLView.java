package renvolia.mobile.app.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ui.IDevContainer;

/**
 * Device side of the HTML composite (type 7): a WebView showing the HTML the composite sets with
 * setValue. Links open outside the view (ADDComposite.myWebViewClient).
 */
public class ADDHTMLView extends ADDComposite {

	private final WebView _webView;
	private String _html;

	public ADDHTMLView(IDevContainer container) {
		super(container, Constants.CompositeType.HTMLVIEW);
		// The control gets id "-1"; it is the composite's only view.
		_webView = (WebView) createHTMLControl("-1", Constants.PropertyType.PT_HTML);
		_webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		_panel.add(_webView);
	}

	@Override
	public String getValue(String id) {
		return _html;
	}

	@Override
	public void setValue(String id, String value) {
		_html = value;
		// PT_HTML is the HTML field type: the WebView branch of setValueToControl loads it.
		setValueToControl(Constants.PropertyType.PT_HTML, _webView, value, id, false);
		// Null or empty HTML hides the view so it takes no space.
		_webView.setVisibility((value == null || value.length() == 0) ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean isDirty() {
		// Nothing here is edited by the user, so there is never unsaved input.
		return false;
	}

	@Override
	public void setDirty(boolean dirty) {
	}

	@Override
	public boolean validateFields() {
		return true;
	}
}
