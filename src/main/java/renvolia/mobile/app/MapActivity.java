package renvolia.mobile.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * A place on the map (extras "LAT", "LNT" as doubles, "TITLE", "ADD" the address): the screen
 * shows the title, the address and the coordinates, and its button hands the place to the
 * device's map app with a geo: intent. No map is drawn here.
 */
public class MapActivity extends Activity {

	private double _lat, _lng;
	private String _title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Missing extras fall back to 0, so the place shows as 0.000000, 0.000000.
		_lat = intent.getDoubleExtra("LAT", 0);
		_lng = intent.getDoubleExtra("LNT", 0);
		_title = intent.getStringExtra("TITLE");
		String address = intent.getStringExtra("ADD");

		setContentView(ADDConstants.CustomR.layout.maplayout());
		// The layout's map view is hidden; only the text and the button are shown.
		findViewById(ADDConstants.CustomR.id.map_view()).setVisibility(View.GONE);

		StringBuilder text = new StringBuilder();
		if (_title != null && _title.length() > 0)
			text.append(_title).append('\n');
		if (address != null && address.length() > 0)
			text.append(address).append('\n');
		// Locale.US keeps the decimal separator a dot on any device locale, e.g. 48.8584 shows as
		// 48.858400.
		text.append(String.format(Locale.US, "%.6f, %.6f", _lat, _lng));
		TextView location = (TextView) findViewById(ADDConstants.CustomR.id.myLocationText());
		location.setText(text.toString());

		Button open = new Button(this);
		open.setText("Open in Maps");
		open.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openMapApp();
			}
		});
		ViewGroup parent = (ViewGroup) location.getParent();
		// The button goes right after the text, in the text view's own parent, which must be a
		// ViewGroup.
		parent.addView(open, parent.indexOfChild(location) + 1,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** geo:lat,lng?q=lat,lng(title) opens the place, with its title as the label, in a map app. */
	void openMapApp() {
		String point = String.format(Locale.US, "%f,%f", _lat, _lng);
		// e.g. 48.858400,2.294500(Hall A). Encoding it keeps title characters such as '&' or '#'
		// from breaking the URI.
		String query = point + ((_title != null && _title.length() > 0) ? "(" + _title + ")" : "");
		Uri uri = Uri.parse("geo:" + point + "?q=" + Uri.encode(query));
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "No map application is installed.", Toast.LENGTH_LONG).show();
		}
	}
}
