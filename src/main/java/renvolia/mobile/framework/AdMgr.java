package renvolia.mobile.framework;

import renvolia.mobile.framework.serialization.DAOAdData;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The event's ads (sponsor banners). Init copies the Advert rows synced into the event store
 * (Advert: Id, LinkURL, Image, AdvertiserID) into StoreMgr.AdvtStore and fetches each image
 * through ImageMgr; the image bytes are kept with the ad in AdvtStore. Without an Advert table
 * the ads last kept in AdvtStore are shown. GetPtAd is the ad on show, Refresh moves on to the
 * next one.
 */
public class AdMgr
{
	/**
	 * The column order is fixed: value(row, 0..3) reads Id, LinkURL, Image and AdvertiserID by
	 * position. ORDER BY Id sets the order in which the ads are shown.
	 */
	static String ADSELECT = "SELECT Id, LinkURL, Image, AdvertiserID FROM Advert ORDER BY Id";

	private Object _syncobj = new Object();
	/**
	 * -1 until the first Init. A late image reply compares its event against this.
	 */
	private int _eventId = -1;
	private boolean _initialized = false;
	/** the ad ids in show order, and ad id -> ad */
	private Vector<String> _adIds = new Vector<String>();
	private Hashtable<String, DAOAdData> _ads = new Hashtable<String, DAOAdData>();
	private int _current = 0;

	public AdMgr()
	{
	}

	public void Init(int eventId)
	{
		IDevStore store = StoreMgr.getDevStore(eventId);
		// The old ads are cleared before loading, so readers see no ads rather than another
		// event's. _initialized is set even without a store, so hasAds then gives 0, not -1.
		synchronized (_syncobj)
		{
			_eventId = eventId;
			_adIds.clear();
			_ads.clear();
			_current = 0;
			_initialized = true;
		}
		if (store == null)
			return;

		try
		{
			if (StoreGroup.hasTable("Advert", eventId))
				loadFromAdvertTable(store, eventId);
			else
				loadFromAdvtStore(store);
		}
		catch (Exception ex)
		{
			// Ads added before the failure stay listed.
			RenvoliaException.InnerException(ex);
		}
	}

	/**
	 * Moves to the next ad, so each screen title shows the following sponsor.
	 */
	public void Refresh()
	{
		synchronized (_syncobj)
		{
			if (_adIds.size() > 0)
				_current = (_current + 1) % _adIds.size();
		}
	}

	/**
	 * The ad on show; an empty DAOAdData (no link, no image) when the event has no ads.
	 */
	public DAOAdData GetPtAd()
	{
		synchronized (_syncobj)
		{
			if (_adIds.size() > 0)
			{
				// The modulo keeps the index within the list's size.
				DAOAdData ad = _ads.get(_adIds.elementAt(_current % _adIds.size()));
				if (ad != null)
					return ad;
			}
		}
		// A new empty ad on each call, so callers never share one.
		return new DAOAdData();
	}

	/**
	 * The number of ads; -1 before Init.
	 */
	public int hasAds()
	{
		synchronized (_syncobj)
		{
			if (!_initialized)
				return -1;
			return _adIds.size();
		}
	}

	private void loadFromAdvertTable(IDevStore store, int eventId)
	{
		// With no result, the stored ads and the list stay as they are.
		DAOInstanceData rs = StoreMgr.FilterResultStore.GetRowsForRawSQL(ADSELECT, null, eventId);
		if (rs == null || rs.RecordList == null)
			return;

		// Ads no longer in the Advert table leave the ad store.
		Hashtable stored = (Hashtable) ((IDevStore) store.Get("advtstore")).GetAll();
		Hashtable<String, String> current = new Hashtable<String, String>();

		for (int i = 0; i < rs.RecordList.size(); i++)
		{
			DAOInstanceData row = (DAOInstanceData) rs.RecordList.elementAt(i);
			String id = value(row, 0);
			if (id == null)
				continue;
			int adId;
			try
			{
				// " 5 " is read as 5. Rows whose id is missing or not a number are skipped.
				adId = Integer.parseInt(id.trim());
			}
			catch (NumberFormatException ex)
			{
				continue;
			}
			String image = value(row, 2);

			DAOAdData ad = new DAOAdData();
			ad._LinkURL = (value(row, 1) == null) ? "" : value(row, 1);
			// A missing or non-numeric advertiser id becomes 0.
			ad._AdvertiserID = Utilities.IntegerFromString(value(row, 3), 0);

			// The image kept from before shows until the fetch below brings the current one.
			DAOAdData kept = StoreMgr.AdvtStore.GetAdvt(adId, store);
			if (kept != null && kept._imgdata != null && kept._imgdata.length > 0)
			{
				ad._imgdata = kept._imgdata;
				setBitmap(ad, decode(kept._imgdata));
			}

			// Drop before Persist: the stored ad is replaced whole by the row's current link and
			// advertiser.
			StoreMgr.AdvtStore.Drop(adId, store);
			StoreMgr.AdvtStore.Persist(adId, ad, store);
			current.put(Integer.toString(adId), "");
			// If an id repeats, it keeps its first place in the order, and the later row's ad
			// replaces the earlier one.
			add(Integer.toString(adId), ad);

			// Without an image name, the kept bytes (if any) stay the ad's image.
			if (image != null && image.length() > 0)
				fetchImage(adId, image, eventId);
		}

		if (stored != null)
		{
			Enumeration keys = stored.keys();
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				// Stored keys are compared as Integer.toString(adId), e.g. "12".
				if (!current.containsKey(key))
					((IDevStore) store.Get("advtstore")).Drop(key);
			}
		}
	}

	private void loadFromAdvtStore(IDevStore store)
	{
		Hashtable stored = (Hashtable) ((IDevStore) store.Get("advtstore")).GetAll();
		if (stored == null)
			return;
		Vector<Integer> adIds = new Vector<Integer>();
		Enumeration e = stored.keys();
		while (e.hasMoreElements())
		{
			// Keys that are not numbers, or are negative, are skipped.
			int adId = Utilities.IntegerFromString((String) e.nextElement(), -1);
			if (adId >= 0)
				adIds.addElement(Integer.valueOf(adId));
		}
		// A numeric sort puts 9 before 10, matching the Advert path's ORDER BY Id; sorting the key
		// strings would put "10" first.
		java.util.Collections.sort(adIds);

		for (int i = 0; i < adIds.size(); i++)
		{
			int adId = adIds.elementAt(i).intValue();
			DAOAdData ad = StoreMgr.AdvtStore.GetAdvt(adId, store);
			if (ad == null)
				continue;
			// Ads without kept bytes are listed without a bitmap.
			if (ad._imgdata != null && ad._imgdata.length > 0)
				setBitmap(ad, decode(ad._imgdata));
			add(Integer.toString(adId), ad);
		}
	}

	private void add(String adId, DAOAdData ad)
	{
		synchronized (_syncobj)
		{
			// A repeated id keeps its place in the order.
			if (!_ads.containsKey(adId))
				_adIds.addElement(adId);
			_ads.put(adId, ad);
		}
	}

	/**
	 * The bytes are kept with the ad in the ad store; the bitmap goes on the ad on show.
	 */
	private void fetchImage(final int adId, String image, final int eventId)
	{
		ImageMgr.getImage(new Cookie("GET_IMAGE", eventId), image, new INotify()
		{
			public void Notify(ExecutionContext context, Response response)
			{
				// Only a reply with an ErrorObject whose code is 0 counts as success; a null error
				// object is ignored too.
				if (response.getError() == null || response.getError().getErrorCode() != 0)
					return;
				byte[] data = (byte[]) response.getRetObject();
				if (data == null || data.length == 0)
					return;
				DAOAdData ad;
				synchronized (_syncobj)
				{
					// Init ran for another event since this fetch started, so the image is
					// dropped.
					if (_eventId != eventId)
						return;
					ad = _ads.get(Integer.toString(adId));
				}
				if (ad == null)
					return;
				// The bytes go on the ad already in the list, so GetPtAd shows them without
				// another load.
				ad._imgdata = data;
				setBitmap(ad, decode(data));
				// The store is looked up again at reply time, not when the fetch started.
				IDevStore store = StoreMgr.getDevStore(eventId);
				if (store != null)
					StoreMgr.AdvtStore.UpdateImage(adId, data, store);
			}
		});
	}

	/**
	 * An Advert row has one image, so it fills every size variant ADDPanel chooses from.
	 */
	private static void setBitmap(DAOAdData ad, Object bitmap)
	{
		ad._imgBitmap = bitmap;
		ad._imgBitmap2 = bitmap;
		ad._imgBitmap3 = bitmap;
		ad._imgBitmap4 = bitmap;
	}

	private static Object decode(byte[] data)
	{
		try
		{
			return Application.getTheApp().GetDeviceFactory().GetUtil().decodeByteArray(data);
		}
		catch (Exception ex)
		{
			RenvoliaException.InnerException(ex);
		}
		// A decode failure gives a null bitmap for every size variant, while the bytes are still
		// kept.
		return null;
	}

	private static String value(DAOInstanceData row, int col)
	{
		// A row with too few columns reads as null for the missing ones.
		if (row.DataList == null || row.DataList.size() <= col)
			return null;
		return ((DAOPropertyData) row.DataList.elementAt(col)).Value;
	}
}
