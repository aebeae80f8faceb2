package renvolia.mobile.app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.framework.AdMgr;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.ui.IDevContainer;

/**
 * Device side of the ad composite (type 18): a banner of the current ad's image (AdMgr.GetPtAd)
 * in the screen's ads strip; tapping it opens the ad's link.
 */
public class ADDAdView extends ADDComposite {

	/** Banner height in dp, as the ad header of ADDPanel. */
	private static final int AD_HEIGHT = 40;

	public ADDAdView(IDevContainer container) {
		super(container, Constants.CompositeType.AD);
	}

	@Override
	public void Render() {
		AdMgr adMgr = Application.getTheAM(_composite.GetLayout().getEventId());
		// No ads means no banner and nothing added to the strip.
		if (adMgr.hasAds() <= 0)
			return;
		// Final so the click listener can read the link.
		final DAOAdData ad = adMgr.GetPtAd();
		// ADDPanel picks the image variant whose width-to-height ratio fills the strip.
		Bitmap bitmap = _panel.getImage(ad, AD_HEIGHT);
		// Without a usable image the ad is skipped rather than shown empty.
		if (bitmap == null)
			return;
		bitmap = ADDUtil.ScaleByHeight(bitmap, AD_HEIGHT);

		ImageView banner = new ImageView(_activity);
		banner.setImageBitmap(bitmap);
		banner.setAdjustViewBounds(true);
		banner.setScaleType(ImageView.ScaleType.CENTER);
		// Only an ad with a link is clickable.
		if (ad._LinkURL != null && ad._LinkURL.length() > 0) {
			banner.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Application.getTheApp().GetDeviceFactory().GetUtil().launchBrowser(ad._LinkURL);
				}
			});
		}
		// The banner goes to the ads strip of the screen's main panel.
		((ADDContainer) _container).getmainpanel().addAds(banner);
	}

	@Override
	public String getValue(String id) {
		return null;
	}

	@Override
	public void setValue(String id, String value) {
	}

	@Override
	public boolean isDirty() {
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
