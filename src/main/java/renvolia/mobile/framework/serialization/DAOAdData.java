package renvolia.mobile.framework.serialization;

import renvolia.mobile.framework.IWebResponseParam;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.WebRequestParam;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * One ad (sponsor banner) as kept in the ad store: {"_LinkURL":str,"_AdvertiserID":int,
 * "_imgdata":<Base64 of the image bytes>}. The _imgBitmap fields hold decoded bitmaps for display
 * and are not written.
 */
public class DAOAdData extends WebRequestParam implements IWebResponseParam {
  public String _LinkURL;
  
  public int _AdvertiserID;
  
  public byte[] _imgdata;
  
  /**
   * Decoded bitmaps for display. They are held as Object and never serialised.
   */
  public Object _imgBitmap;
  
  public Object _imgBitmap2;
  
  public Object _imgBitmap3;
  
  public Object _imgBitmap4;
  
  public DAOAdData() {}
  
  public void fromJSON(JSONObject json) throws JSONException {
    this._LinkURL = json.optString2("_LinkURL");
    this._AdvertiserID = json.optInt("_AdvertiserID");
    String img = json.optString2("_imgdata");
    // A missing or empty _imgdata gives null, not an empty array.
    this._imgdata = (img != null && img.length() > 0) ? (byte[])Utilities.Decode(img) : null;
  }
  
  public JSONObject toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("_LinkURL", this._LinkURL);
    json.put("_AdvertiserID", this._AdvertiserID);
    // The key is left out when there is no image, so a round trip keeps it absent.
    if (this._imgdata != null)
      json.put("_imgdata", Utilities.Encode(this._imgdata)); 
    return json;
  }
}
