/*
 * Builds its screen in code from the intent extras, with no layout resource: a title, the address,
 * the coordinates to six decimals and a button. Tapping the button builds a geo: URI from the same
 * fields in getMapUri and hands it to whatever app handles ACTION_VIEW. When no app does, it shows
 * a toast instead.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * Shows a geocoded place (ADDComposite's "Location" map action): its address and coordinates
 * (extras "addr", "lat", "lng"), with a button that opens the place in the device's map app
 * through a geo: link. It draws no map itself.
 */
public class ADDLocator extends Activity implements View.OnClickListener {

	private double _lat;
	private double _lng;
	private String _address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra reads as 0, and the screen then shows 0.000000, 0.000000.
		_lat = intent.getDoubleExtra("lat", 0);
		_lng = intent.getDoubleExtra("lng", 0);
		_address = intent.getStringExtra("addr");
		setTitle("Location");

		// 16 dp converted to pixels for this screen's density; half of it spaces the text lines.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(this);
		title.setText("Location");
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		layout.addView(title);

		TextView address = new TextView(this);
		address.setText(_address != null ? _address : "");
		address.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		address.setPadding(0, padding / 2, 0, 0);
		layout.addView(address);

		TextView coordinates = new TextView(this);
		// Locale.US keeps a dot as the decimal mark, so the comma between the two numbers stays
		// unambiguous in any device language.
		coordinates.setText(String.format(Locale.US, "%.6f, %.6f", _lat, _lng));
		coordinates.setPadding(0, padding / 2, 0, padding);
		layout.addView(coordinates);

		Button open = new Button(this);
		open.setText("Open in Maps");
		open.setGravity(Gravity.CENTER);
		open.setOnClickListener(this);
		layout.addView(open, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(layout);
	}

	/** The geo: link for the place, with the address as the pin's label. */
	Uri getMapUri() {
		String point = String.format(Locale.US, "%f,%f", _lat, _lng);
		String label = (_address != null && _address.length() > 0) ? "(" + _address + ")" : "";
		// For lat 1.5, lng -2.25 and no address, point is "1.500000,-2.250000" and q is that point
		// encoded, with the comma as %2C. A non-empty address is appended in parentheses before
		// encoding.
		return Uri.parse("geo:" + point + "?q=" + Uri.encode(point + label));
	}

	@Override
	public void onClick(View v) {
		// ActivityNotFoundException is thrown when no installed app can view a geo: URI.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, getMapUri()));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "There is no map application on this device.", Toast.LENGTH_LONG).show();
		}
	}
}
