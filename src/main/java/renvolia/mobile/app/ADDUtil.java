/*
 * Supplies the Android side of the IDevUtil contract: JSON and image requests to the app server
 * over Apache HttpClient that return CommResponse objects, PDF and image downloads saved to
 * external storage, bitmap scaling and circle drawing, launching viewer, browser, mail, video and
 * map activities, date parsing, a small show/hide expression evaluator, and permission checks.
 * Nearly every UI method reaches the foreground activity through ADDApp.getTheApp().getActivity(),
 * so it needs one to be live. Download progress is kept per user in a Download table as cStatus
 * "1" in progress, "2" done and "0" failed. shouldDownloadFile reads that status, and
 * downloadFile, shouldDownloadFile and openPdf write it through updateFileDownloadStatus. The
 * static lock makes emailContent and saveFile write their files one at a time.
 */
package renvolia.mobile.app;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ConfigStrings;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.Error;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Login;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds no per-instance fields; the only shared state is the static lock, so instances are
 * interchangeable and the static helpers need no instance.
 */
public class ADDUtil implements IDevUtil
{
    /**
     * Monitor shared by every instance; emailContent and saveFile hold it for their whole write,
     * so two calls never interleave output to a file.
     */
    private static Object lock = new Object();

	/**
	 * Looks the name up as a drawable through getResource, with any extension stripped, and
	 * decodes it; returns null when no drawable of that name exists, so callers must handle a
	 * missing image.
	 */
	public Object getBitmapResource(String name)
	{
		int rsc = getResource(name);
        if (rsc == 0)
			return null;

	    return BitmapFactory.decodeResource( ADDApp.getTheApp().getActivity().getResources(), rsc );
	}

    /**
     * This getter and the four after it only forward to the matching flags in
     * ADDConstants.CustomR.id and add no logic of their own.
     */
    public int getMasterEventId()
    {
		return ADDConstants.CustomR.id.GetMasterEventID();
    }
    
	public boolean getAppAnonymousLogin()
	{
    	return ADDConstants.CustomR.id.IsAppAnonymousLogin();
    }

	public boolean getappAllowRegister()
	{
    	return ADDConstants.CustomR.id.IsappAllowRegister();
    }
    
	public boolean getIsStandaloneEventApp()
	{
    	return ADDConstants.CustomR.id.IsStandaloneEventApp();
    }
    
	public boolean getSkipMasterApp()
	{
    	return ADDConstants.CustomR.id.SkipMasterApp();
    }
    
	/**
	 * POSTs message as a UTF-8 JSON body to Address and returns the reply text in result.content,
	 * with its content type. Status 200 fills content. Any other status sets ERROR_HTTPERROR with
	 * the status number as errorMessage (for example "500") and empty content. An IOException,
	 * which includes failing to connect, sets ERROR_GENERAL. Only IOException is caught, so other
	 * exceptions reach the caller. A new client is built on every call.
	 */
	public CommResponse getCommunicationStream(String Address, String message)
	{
        CommResponse result = new CommResponse();
        InputStream is = null;

	    try 
	    {
	    	HttpClient httpclient = new DefaultHttpClient();
	    	HttpPost postMethod = new HttpPost(Address);

	    	StringEntity stringEntity = new StringEntity(message, "UTF-8");

	    	postMethod.setEntity(stringEntity);

	    	postMethod.setHeader("User-Agent", "bravuramobile");
	    	postMethod.setHeader("Content-Type", "application/json");
	    	// Because gzip is requested, the body may come compressed; the Content-Encoding check
	    	// below wraps the stream in GZIPInputStream only when the server says it did, so an
	    	// uncompressed reply is read as it is.
	    	postMethod.addHeader("Accept-Encoding", "gzip");

			HttpResponse response = httpclient.execute(postMethod);

			HttpEntity entity = response.getEntity();
            is = entity.getContent();

            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
            {
                    is = new GZIPInputStream(is);
            }
             
	        int httpStatusCode = response.getStatusLine().getStatusCode();
            if (httpStatusCode == HttpURLConnection.HTTP_OK)
            {
                result.contentType = response.getFirstHeader("content-type").getValue();
                
                if (response.getEntity() != null)
                {
                	// Reads the body in 256-character chunks, always decoded as UTF-8 whatever
                	// charset the content type names. Each chunk is appended only up to the count
                	// actually read, so a short last read adds no stale characters.
                	char[] sBuffer = new char[256];
                	StringBuffer buffer = new StringBuffer();
                	Reader reader = new InputStreamReader(is, "UTF-8");
                	
                	int i;
            		while ( -1 != (i = reader.read(sBuffer)))
            			buffer.append ( sBuffer, 0, i );

            		result.content = buffer.toString();
                }
            }
        	else
        	{
                result.errorCode = Error.ERROR_HTTPERROR;
                result.errorMessage = Integer.toString( httpStatusCode );
                result.content = "";
        	}
        }
        catch (IOException e) 
        {
        	// content carries the same text as errorMessage, so a caller that only shows content
        	// still tells the user what happened.
        	result.errorCode = Error.ERROR_GENERAL;
        	// Handle case where we are in the middle of an appservice call and the wifi/3G signal is lost
           	result.errorMessage = "Unable to connect to the server. Please try again when there is network coverage.";
        	result.content = "Unable to connect to the server. Please try again when there is network coverage.";
        }
        finally
        {
        	// Closing runs whether or not the request worked; a failure to close is ignored
        	// because the result is already filled in.
        	if (is != null)
            {
        		try
        		{
        			is.close();
        		}
        		catch (IOException e)
        		{
        			
        		}
        	}
        }
        
        return result;
    }

	/**
	 * Works like getCommunicationStream; the JSON is sent as UTF-8 too.
	 */
	public CommResponse uploadFile(String Address, String json)
	{
        CommResponse result = new CommResponse();
        InputStream is = null;

	    try 
	    {
	    	HttpClient httpclient = new DefaultHttpClient();
	    	HttpPost postMethod = new HttpPost(Address);

	    	// Request headers, gzip handling and result fields match getCommunicationStream; json
	    	// goes out as the raw request body, not as a multipart form.
	    	StringEntity stringEntity = new StringEntity(json, "UTF-8");

	    	postMethod.setEntity(stringEntity);

	    	postMethod.setHeader("User-Agent", "bravuramobile");
	    	postMethod.setHeader("Content-Type", "application/json");
	    	postMethod.addHeader("Accept-Encoding", "gzip");

			HttpResponse response = httpclient.execute(postMethod);

			HttpEntity entity = response.getEntity();
            is = entity.getContent();

            Header contentEncoding = response.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip"))
            {
            	is = new GZIPInputStream(is);
            }
             
	        int httpStatusCode = response.getStatusLine().getStatusCode();
            if (httpStatusCode == HttpURLConnection.HTTP_OK)
            {
                result.contentType = response.getFirstHeader("content-type").getValue();
                
                if (response.getEntity() != null)
                {
                	char[] sBuffer = new char[256];
                	StringBuffer buffer = new StringBuffer();
                	Reader reader = new InputStreamReader(is, "UTF-8");
                	
                	int i;
            		while ( -1 != (i = reader.read(sBuffer)))
            			buffer.append ( sBuffer, 0, i );

            		result.content = buffer.toString();
                }
            }
        	else
        	{
                result.errorCode = Error.ERROR_HTTPERROR;
                result.errorMessage = Integer.toString( httpStatusCode );
                result.content = "";
        	}
        }
        catch (IOException e) 
        {
        	result.errorCode = Error.ERROR_GENERAL;
        	// Handle case where we are in the middle of an appservice call and the wifi/3G signal is lost
           	result.errorMessage = "Unable to connect to the server. Please try again when there is network coverage.";
        	result.content = "Unable to connect to the server. Please try again when there is network coverage.";
        }
        finally
        {
        	if (is != null)
            {
        		try
        		{
        			is.close();
        		}
        		catch (IOException e)
        		{
        			
        		}
        	}
        }
        
        return result;
    }

    /**
     * GETs Address and returns the raw reply bytes in result.byteContent, with the reply's content
     * type. Every exception is caught, so a result is always returned. errorCode stays 0 and
     * errorMessage null only when the body was read in full.
     */
    public CommResponse getImageStream(String Address)
    {
        CommResponse result = new CommResponse();
        InputStream is = null;
		int errorCode = 0;
		String errorMessage = null;

         try
         {
             DefaultHttpClient httpclient = new DefaultHttpClient();
             HttpGet httpRequest = new HttpGet( Address );
             HttpResponse response = httpclient.execute ( httpRequest );
             int httpStatusCode = response.getStatusLine().getStatusCode();
             if (httpStatusCode == HttpURLConnection.HTTP_OK)
             {
                 HttpEntity entity = response.getEntity();
                 is = entity.getContent();

                 result.contentType = response.getFirstHeader("content-type").getValue();
                 
                 BufferedInputStream bis = new BufferedInputStream(is);
                 ByteArrayOutputStream buf = new ByteArrayOutputStream(100);
                 // Reads one byte at a time through a BufferedInputStream, so most reads come from
                 // its buffer rather than the socket; the output array starts at 100 bytes and
                 // grows as needed.
                 int read = bis.read();

                 while (read != -1)
                 {
                	 buf.write(read);
                	 read = bis.read();
                 }

                 byte[] data = buf.toByteArray();
                 
         		if ( data == null)
         		{
     				errorCode = Error.ERROR_NOIMAGEBYTECODES;
     				errorMessage = "Could not get the bytecodes for the image.";
         		}

                 result.byteContent = data;
             }
             else
             {
		 		errorCode = Error.ERROR_HTTPERROR;
		 		errorMessage = Integer.toString(httpStatusCode);

             	// This IOException is caught just below, which replaces the code with
             	// ERROR_GENERAL and the message with the exception text, for example
             	// "java.io.IOException: HTTP response code: 404".
             	throw new IOException ( "HTTP response code: " + httpStatusCode);
             }
         }
         catch(Exception e)
         {
 			errorCode = Error.ERROR_GENERAL;
 			errorMessage = e.toString();
         }
         finally
         {
        	if ( is != null )
         	{
         		try
         		{
         			is.close();
         		}
         		catch(IOException e)
         		{
         			
         		}
         	}
         }

         // Set from the locals here, after the stream is closed; on success the caller sees code 0
         // and a null message.
         result.errorCode = errorCode;
         result.errorMessage = errorMessage;

         return result;
    }

    /**
     * TextUtils.split treats the separator as a regular expression and keeps empty pieces. So "a
     * b" gives "a", "", "b", while an empty string gives an empty array instead of one empty
     * element.
     */
    public String[] stringToWords(String str)
    {
    	return TextUtils.split(str, " ");
    }

    /**
     * Maps a file-like name to a drawable resource id. It returns 0 for null input or when no
     * drawable of that name exists in the app package. Only the last extension is removed:
     * "logo.png" looks up "logo" and "a.b.png" looks up "a.b".
     */
    public static int getResource(String resourceString)
    {
        int rsc = 0;
        if (resourceString == null)
            return rsc;

		// In case resourceString has extension, strip it.
		int dotPos = resourceString.lastIndexOf('.');
		String baseName;
		if (dotPos != -1)
			baseName = resourceString.substring(0, dotPos);
		else
			baseName = resourceString;
		
        // getIdentifier yields 0 when nothing matches, and the id > 0 test keeps rsc at 0 in that
        // case.
        int id = ADDApp.getTheApp().getResources().getIdentifier(baseName, "drawable", ADDApp.getTheApp().getPackageName() );
		if (id > 0)
			rsc = id;
		
		return rsc;
    }

	/**
	 * Both logging methods write only when the test build flag is set and the message is non-null,
	 * so other builds emit nothing through them.
	 */
	public void WriteInfo(String TAG, String msg)
	{
		if (ADDConstants.CustomR.string.test_Build() && msg != null)
			Log.i(TAG, msg);
	}
	
	public void WriteError(String TAG, String msg)
	{
		if (ADDConstants.CustomR.string.test_Build() && msg != null)
			Log.e(TAG, msg);
	}

	/**
	 * Hands the camera id, title and path to ADDCameraViewActivity as extras named cameraId, title
	 * and path; that activity must read those exact keys.
	 */
	public void showCamera(int cameraID, String title, String path)
	{
		Intent intent = new Intent(ADDApp.getTheApp(), ADDCameraViewActivity.class);
        intent.putExtra("cameraId", cameraID);
        intent.putExtra("title", title);
        intent.putExtra("path", path);

        ADDApp.getTheApp().getActivity().startActivity(intent);
	}

	/**
	 * Builds a new formatter on each call in the device's default locale, so month and day names
	 * follow the device language. A pattern that SimpleDateFormat rejects throws
	 * IllegalArgumentException to the caller.
	 */
	public String getDateTimeString(String dateTimeFormat, Date date)
	{
		SimpleDateFormat simpleDateFormat =  new SimpleDateFormat(dateTimeFormat);
		return simpleDateFormat.format(date) ;
	}

	/**
	 * Enlarges a small image to fill 60% of the screen while keeping its shape. If the image
	 * already exceeds 60% of the screen in either dimension, it is returned unchanged, and any
	 * failure returns null. In portrait the width sets the scale, and in landscape the height
	 * does. On a 1080x1920 screen a 300x300 code becomes 648x648, which is 60% of 1080 in width.
	 * On a 1920x1080 screen it also becomes 648x648, now 60% of 1080 in height.
	 */
	public static Bitmap ScaleQRCode(Bitmap image)
    {
        Bitmap resizedBitmap = null;
        
        try
        {
            int newWidth;
            int newHeight;

			DisplayMetrics displayMetrics = new DisplayMetrics();
			ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			int height = displayMetrics.heightPixels;
			int width = displayMetrics.widthPixels;

			boolean isLandscape = false;
			if(width > height)
				isLandscape = true;

			newWidth = (width * 60) / 100;
			newHeight = (height * 60) / 100;

            // newWidth and newHeight are 60% of the screen: 1080x1920 gives 648x1152, so an image
            // wider than 648 or taller than 1152 comes back as the same Bitmap object.
            if((newWidth < image.getWidth()) || (newHeight < image.getHeight()))
            	return image;

            // Fit the image into 60% of the screen, keeping its aspect ratio
            float scaledWidth = newWidth;
            float scaledHeight = image.getHeight() * (scaledWidth / image.getWidth());
            // A square screen counts as portrait here, since only width > height sets isLandscape.
            if(isLandscape)
            {
				scaledHeight = newHeight;
				scaledWidth = scaledHeight / image.getHeight() * image.getWidth();
            }

            resizedBitmap = Bitmap.createBitmap((int) scaledWidth, (int) scaledHeight, Bitmap.Config.ARGB_8888);

            Matrix matrix = new Matrix();

            // The matrix ratios equal target size over source size, so drawing at the origin fills
            // the new bitmap exactly; FILTER_BITMAP_FLAG smooths the enlarged pixels.
            float ratioX = scaledWidth / image.getWidth();
            float ratioY = scaledHeight / image.getHeight();
            matrix.setScale(ratioX, ratioY, 0, 0);

            Canvas canvas = new Canvas(resizedBitmap);
            canvas.setMatrix(matrix);
            canvas.drawBitmap(image, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        catch (Exception e)
        {
        	resizedBitmap = null;
        }
         
        return resizedBitmap;
    }
    
    /**
     * Resizes to maxWidth by maxHeight after both pass through the device info's getPxlFromDpi.
     * Each axis gets its own ratio, so the aspect ratio is not kept. For example, a 200x100 bitmap
     * with targets that convert to 100x100 pixels uses ratios 0.5 and 1.0 and comes out 100x100. A
     * zero width or height returns null, as does any exception while scaling.
     */
    public static Bitmap Scale(Bitmap image, int maxWidth, int maxHeight)
    {
		if (maxWidth != 0 && maxHeight != 0)
        {
			Bitmap resizedBitmap = null;

            try
            {
                int width = image.getWidth();
                int height = image.getHeight();

                int newWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(maxWidth);
                int newHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(maxHeight);

                Matrix matrix = new Matrix();
            
                float ratioX = newWidth / (float) width;
                float ratioY = newHeight / (float) height;

                matrix.postScale(ratioX, ratioY);

                // The final true asks createBitmap to filter while scaling, which gives smoother
                // results than nearest-pixel sampling.
                resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
            }
            catch (Exception e)
            {
            	resizedBitmap = null;
            }
            
            return resizedBitmap;
        }

        return null;
    }
    
    /**
     * Scales both axes by the width ratio, so the aspect ratio holds. A 400x200 bitmap with a
     * width that converts to 200 pixels gets ratio 0.5 and becomes 200x100. A zero maxWidth
     * returns null, as does any exception.
     */
    public static Bitmap ScaleByWidth(Bitmap image, int maxWidth)
    {
    	if (maxWidth == 0)
    		return	null;

        Bitmap resizedBitmap = null;
        
		try
        {
			int width = image.getWidth();
            int height = image.getHeight();

            int newWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(maxWidth);

            Matrix matrix = new Matrix();
        
            float ratioX = newWidth / (float) width;

            matrix.postScale(ratioX, ratioX);

            resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
        }
        catch (Exception e)
        {
        	resizedBitmap = null;
        }
        
        return resizedBitmap;
    }

    /**
     * Mirror of ScaleByWidth driven by height. A 400x200 bitmap with a height that converts to 100
     * pixels gets ratio 0.5 on both axes and becomes 200x100. Zero returns null, as does any
     * exception.
     */
    public static Bitmap ScaleByHeight(Bitmap image, int maxHeight)
    {
    	if (maxHeight == 0)
    		return	null;
        
        Bitmap resizedBitmap = null;
        
        try
        {
			int width = image.getWidth();
            int height = image.getHeight();

            int newHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(maxHeight);

            Matrix matrix = new Matrix();
        
            float ratioY = newHeight / (float) height;

            matrix.postScale(ratioY, ratioY);

            resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
        }
        catch (Exception e)
        {
        	resizedBitmap = null;
        }
        
        return resizedBitmap;
    }

    /**
     * Downloads the file named by the cookie's contentUri extra into the shared others folder,
     * under the name in the localFileName extra. It reports the outcome as a Response built by
     * writeResponse. Success gives code 0 and a return object of 0. Any failure gives -1 with the
     * exception message.
     */
    public Response downloadDocument(String url, Cookie c, int userID)
	{
		String contentUri = (String)c.getExtra("contentUri");
		String localPath = (String)c.getExtra("localPath");
	    String localFileName = (String)c.getExtra("localFileName");
		InputStream is = null;
		FileOutputStream fos = null;
		int retValue=-1;
		String exceptionMsg = "";
		int responseCode=0;
		Response response=null;

		try
		{
			if(contentUri==null)
				throw new Exception("Invalid URL");

			// A missing contentUri or unmounted external storage fails before any directory is
			// made or any request is sent.
			if (!isSDCardMounted())
				throw new Exception("SDCard could not be found.");
			
			// Create the directory to save off the file
			File savePath =	new File(ADDConstants.Path.getPathForOthers(null));
			savePath.mkdirs();

			File file = new File(savePath, localFileName);
			// Rejects names that resolve outside the folder. A localFileName of "../x.pdf"
			// canonicalises to a sibling of savePath and throws "Invalid file name" before
			// anything is downloaded.
			if (!isInsideFolder(savePath, file))
				throw new Exception("Invalid file name");
			localPath = file.getPath();

			DefaultHttpClient httpclient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(contentUri);
			
			HttpResponse httpResponse = httpclient.execute(getRequest);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
				
				// The whole body is buffered in memory, and the output file is created only after
				// the content type passes, so a rejected reply never leaves a file behind. The
				// type comparison is exact, so a type that carries extra parameters, such as a
				// charset, is rejected.
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream ();
				byte[] buf = new byte[1024];
				int n = 0;
				while ((n=is.read(buf))!=-1)
				{
					byteArrayOutputStream.write (buf, 0, n);
				}
				byte[] data = byteArrayOutputStream.toByteArray ();
				
				// Validations to ensure the Web server didn't respond with some unexpected Error page
				if(httpEntity.getContentType().getValue().equals("application/pdf")
					|| httpEntity.getContentType().getValue().equals("application/jpg")
					|| httpEntity.getContentType().getValue().equals("application/jpeg")
					|| httpEntity.getContentType().getValue().equals("application/png")
					|| httpEntity.getContentType().getValue().equals("image/jpg")
					|| httpEntity.getContentType().getValue().equals("image/jpeg")
					|| httpEntity.getContentType().getValue().equals("image/png")
					|| httpEntity.getContentType().getValue().equals("image/svg+xml"))
				{
					fos = new FileOutputStream(file);
					fos.write(data);
					retValue = 0;
				}
				else
				{
					// exceptionMsg is still empty at this point, so a rejected content type
					// reaches the caller as -1 with an empty message.
					throw new Exception(exceptionMsg);
				}
			}
			else
			{
				exceptionMsg = "HTTP error occured";
				throw new IOException ( "HTTP response code: " + responseCode);
			}
		}
		catch(Exception e)
		{
			// Every failure ends here with retValue -1 and the exception's own message. So an HTTP
			// failure reports "HTTP response code: 404" rather than the text set before the throw.
			retValue = -1;
			exceptionMsg = e.getMessage();
			RenvoliaException.InnerException(e);
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();

				if(fos != null)
					fos.close();
				
				// The response is built in finally, so it exists for every outcome, and only after
				// both streams are closed; retValue is passed as both the error code and the
				// status argument.
				if(retValue == 0)
					response = writeResponse(0, "", 0, userID);
				else
					response = writeResponse(retValue, exceptionMsg, retValue, userID);
		   }
		   catch(IOException e)
		   {
			   RenvoliaException.InnerException(e);
		   }
		}

		// Only a successful download carries a return object, the value 0.
		if(retValue == 0)
			response.setRetObject(retValue);
		return response;
	}
	
	/**
	 * Fetches a PDF for the server-side path in args[0] through downloadfile.aspx with the user's
	 * token, and saves it under a name derived from that path. Progress goes to the Download
	 * table, keyed by the path: "1" before the request, "2" after the file is written, "0" on any
	 * failure. When shouldDownloadFile returns false, no request is made and a success response
	 * comes back at once. Otherwise the response is 0 on success or -1 with the exception message.
	 */
	public Response downloadFile(String url, Object[] args,int userID)
	{
		String filePathNForDownloadFileUrl = (String) args[0];
		InputStream is = null;
		FileOutputStream fos = null;
		String fileName = "";
		String exceptionMsg = "";
		int responseCode=0;
		Response response=null;
		String fullUrl = "";

		try
		{
			if(filePathNForDownloadFileUrl==null)
				throw new Exception("Invalid URL");

			// The URL joins the configured server URL, the path as the fN query value and the
			// user's token; path "docs/guide" gives
			// ".../downloadfile.aspx?fN=docs/guide&token=...".
			fullUrl = Application.getTheConfig().getUrl() + "/downloadfile.aspx?fN=" + filePathNForDownloadFileUrl;
			fullUrl += "&token=" + Application.getUserToken(userID);
			
			if (!isSDCardMounted())
				throw new Exception("SDCard could not be found.");

			// Slashes become underscores and ".pdf" is appended, so "docs/guide" is saved as
			// "docs_guide.pdf" in PATH_FOR_OTHER_FILES; fileName then holds the full path that
			// goes into the Download table.
			fileName = filePathNForDownloadFileUrl.replaceAll("/", "_") + ".pdf";
			
			// Create the directory to save off the file
			File savePath =	new File(ADDConstants.Path.PATH_FOR_OTHER_FILES);
			savePath.mkdirs();

			File file = new File(savePath, fileName);
			fileName = file.getPath();

			// shouldDownloadFile returns false for a download already marked in progress, or for a
			// completed one whose file still exists.
			if(shouldDownloadFile(filePathNForDownloadFileUrl, file,userID))
			{
				// Fill Status as download in Progress
				updateFileDownloadStatus(filePathNForDownloadFileUrl, fileName, "1",userID);
	
				//Refresh Layout to show Download in-Progress image file.
				Application.getTheLM().setRefreshLayout(true);
				Application.getTheLM().refreshLayout(null);
				
				DefaultHttpClient httpclient = new DefaultHttpClient();
				HttpGet getRequest = new HttpGet(fullUrl);
				
				HttpResponse httpResponse = httpclient.execute(getRequest);
				responseCode = httpResponse.getStatusLine().getStatusCode();
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
					
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream ();
					byte[] buf = new byte[1024];
					int n = 0;
					while ((n=is.read(buf))!=-1)
					{
						byteArrayOutputStream.write (buf, 0, n);
					}
					byte[] data = byteArrayOutputStream.toByteArray ();
					
					// Validations to ensure the Web server didn't respond with some unexpected Error page
					if(httpEntity.getContentType().getValue().equals("application/pdf"))
					{
						fos = new FileOutputStream(file);
						fos.write(data);
						//Fill Download Status as complete.
						updateFileDownloadStatus(filePathNForDownloadFileUrl, fileName, "2",userID);
					}
					else
					{
						String strData = new String(data);
						// A reply that is not a PDF is read as text. The two exact messages
						// checked here mean the token was refused, so the user is invalidated and
						// a back navigation is queued before the method fails.
						if(strData.equals("Sorry, unrecognized username or password.") || strData.equals("Invalid user."))
						{
							Login.invalidateUser(userID);
							// Enqueue hands SimulateBack to the app's own queue instead of calling
							// it directly here.
							Application.getTheApp().Enqueue(new Runnable()
							{
								public void run()
								{
									//Invalid user. Go back.
									Application.getTheApp().SimulateBack();
								}
							});
						}
						// The reply text becomes the exception message, so the caller sees the
						// server's own wording.
						throw new Exception(strData);
					}
				}
				else
				{
					exceptionMsg = "HTTP error occured";
					throw new IOException ( "HTTP response code: " + responseCode);
				}
			}
		}
		catch(Exception e)
		{
			// Failure marks the path "0" so that the next attempt downloads again. If the failure
			// happened before fileName was set, the row is written with an empty path. If args[0]
			// was null, updateFileDownloadStatus takes its null branch and sets every row in
			// status 1 to 0.
			responseCode = -1;
			updateFileDownloadStatus(filePathNForDownloadFileUrl, fileName, "0",userID);
			exceptionMsg = e.getMessage();
			RenvoliaException.InnerException(e);
		}
		finally
		{
			try
			{
				if (is != null)
					is.close();

				if(fos != null)
					fos.close();

				if(responseCode == -1)
					response = writeResponse(-1, exceptionMsg, -1, userID);
				else
					response = writeResponse(0, "", 0, userID);

		   }
		   catch(IOException e)
		   {
			   RenvoliaException.InnerException(e);
		   }
		}

		return response;
	}
	
	/**
	 * Wraps a result code in the framework's Response pair: an ErrorObject with that code and an
	 * empty message, and a DAOOpResult whose Error is the same code and whose message is set for
	 * the user. Callers pass 0 and "" for success, and -1 with a message for failure.
	 */
	public Response writeResponse(int responseCode,String errorMsg,int httpStatusCode,int userID)
	{
		ErrorObject errorObj = new ErrorObject(responseCode,"");
		DAOOpResult DBResult = new DAOOpResult();
		DBResult.Error = responseCode;
		DBResult.setMessage(errorMsg,userID);
		return new Response(errorObj,DBResult);
	}

	/**
	 * Decides from the stored cStatus for the uri whether a download may start. Status "1" gives
	 * false. Status "2" gives false while localFile exists; otherwise it resets the row to "0" and
	 * gives true. No row, any other status, or a failing query gives true.
	 */
	public boolean shouldDownloadFile(String contentUri,File localFile,int userID)
	{
		DAOInstanceData data;
		DAOPropertyData prop;
		String status="";
		try
		{
			data = Application.getTheApp().GetDeviceFactory().GetStore(userID).getRowsForRawSQL("select cStatus from download where cUri = ? ", new String[]{contentUri});
			if(data.RecordList != null && data.RecordList.size() != 0)
			{
		        // Takes the single selected column of the first row; only cStatus is selected, so
		        // DataList holds just that value.
		        prop = (DAOPropertyData)(((DAOInstanceData)data.RecordList.elementAt(0)).DataList.elementAt(0));
		        status = prop.Value;
				if(status.equalsIgnoreCase("1"))
				{
					return false;
				}
				else if(status.equalsIgnoreCase("2"))
				{
					if(localFile.exists())
					{
						return false;
					}
					else
					{
						//Fill Download Status as Failed/zero length.
						updateFileDownloadStatus(contentUri, localFile.getPath(), "0",userID);
					}
				}
			}
			
		}
		catch(Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		return true;
	}
	
	/**
	 * Records download status in the user's device store. With a url, it writes the row for that
	 * uri with its local path and the given status. With a null url, it moves every row now in
	 * status 1 to the given status. Errors are logged and never thrown.
	 */
	public static void updateFileDownloadStatus(String url,String fileName,String status,int userID)
    {
		try
		{
    	String sql = "";
    	Vector<Object> params = new Vector<Object>();
    	
    	if(url == null)
    	{
    		sql = "update Download set cStatus = ? where cStatus = 1";
    		params.add(status);
    	}
    	else
    	{
    		params.add(url);
    		params.add(fileName);
    		params.add(status);
    		// The parameter order of url, fileName and status must match the column list cUri,
    		// cLocalPath, cStatus.
    		sql = "INSERT OR REPLACE INTO Download (cUri, cLocalPath, cStatus) VALUES (?, ?, ?)";
    	}
		StoreMgr.getDevStore(userID).execRawSql(sql, params, null);
		}
		catch(Exception e)
		{
		   RenvoliaException.InnerException(e); 
		}
    }

    /**
     * Instance wrapper, so callers holding an IDevUtil reach the static check.
     */
    public boolean SDCardMounted()
    {
        return isSDCardMounted();
    }
    
    /**
     * Only MEDIA_MOUNTED counts. A read-only mount or any other state returns false, so downloads
     * treat it as no storage.
     */
    public static boolean isSDCardMounted()
    {
        String sDCardStatus = Environment.getExternalStorageState();
        if (sDCardStatus.equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }
    
    /**
     * Opens a PDF given as a local path or an http/https URL. From API level R onward it always
     * uses ADDFileViewActivity. Below that it asks another app through ACTION_VIEW, and shows a
     * message when no app can handle PDFs. Launch errors are logged, not thrown.
     */
    public void openPdfFile(String filePathOrURL)
    {
        try
        {
            Uri path;
            if(filePathOrURL.startsWith("http://") || filePathOrURL.startsWith("https://"))
            {
                path = Uri.parse(filePathOrURL);
            }
            else
            {
                File pdfFile = new File(filePathOrURL);
                path = Uri.fromFile(pdfFile);
            }

			Intent intent;
            // From API level R onward the app's own viewer is used. Earlier versions hand a
            // FileProvider URI of a local file, or the web URL itself, to an external PDF app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				intent = new Intent(ADDApp.getTheApp().getActivity(), ADDFileViewActivity.class);
				intent.putExtra("fileUrlKey", path.toString());
				intent.putExtra("ReadFromStorage", true);
			}
            else
			{
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// A local file is shared through FileProvider with the fixed authority, rebuilt
				// from filePathOrURL; the read grant set above lets the receiving app open it. Web
				// URLs pass through as they are.
				intent = intent.setDataAndType("file".equals(path.getScheme()) ? FileProvider.getUriForFile(ADDApp.getTheApp().getActivity(), "com.tordetec.MTS2023", new File(filePathOrURL)) : path, "application/pdf");
				final IDevContainer cdlg = Application.getTheLM().getActiveLayout().getContainer();
				// Checking first avoids ActivityNotFoundException and lets the user see why
				// nothing opened.
				if(!isIntentAvailable(ADDApp.getTheApp().getActivity(), intent))
				{
					final String msg = "There is no application available that allows you to view a PDF file. Please install one.";
					// runOnUiThread posts the dialog to the UI thread; 6 is passed to show and is
					// reused by the callback to end the dialog of the container captured above.
					ADDApp.getTheApp().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Application.getTheApp().GetDeviceFactory().GetConfirmation().show(msg, 6, new ICallBack()
							{
								public void Call(CallContext cc, Object param)
								{
									cdlg.endDialog(6);
								}
							}, cdlg);
                        }
					});
         
                    return;
				}
			}
			ADDApp.getTheApp().getActivity().startActivity(intent);
         }
         catch(ActivityNotFoundException e)
         {
            RenvoliaException.InnerException(e);
         }
         catch(Exception e)
         {
             RenvoliaException.InnerException(e);
         }
    }
    
    /**
     * Opens a downloaded PDF in an external viewer. The argument is first tried as a file path; if
     * no such file exists, it is used as the cUri key to look up the stored cLocalPath. A missing
     * file marks the row "0", so shouldDownloadFile lets it download again. All errors are logged
     * rather than thrown.
     */
    public void openPdf(String filePathNForDownloadFileUrl,int userID) throws Exception
    {
    	File file = new File(filePathNForDownloadFileUrl);
    	String localPath = "";
    	
    	try
    	{
    		if(!file.exists())
    		{
    			String sql = "select cLocalPath from Download where cUri = ?";
    			DAOInstanceData instanceData = StoreMgr.getDevStore(userID).getRowsForRawSQL(sql, new String[]{filePathNForDownloadFileUrl});
    			// A uri with no Download row makes elementAt(0) throw, which the catch below logs,
    			// so nothing opens.
    			DAOPropertyData propData = (DAOPropertyData)((DAOInstanceData)instanceData.RecordList.elementAt(0)).DataList.elementAt(0);
    			localPath = propData.Value;
    			file = new File(localPath);
    		}
    		
    		if(file.exists())
            {
				Uri path = FileProvider.getUriForFile(ADDApp.getTheApp().getActivity(), "com.tordetec.MTS2023", file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                // setFlags replaces any earlier flags, so FLAG_ACTIVITY_CLEAR_TOP and the read
                // grant for the content URI must be set together here.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				final IDevContainer cdlg = Application.getTheLM().getActiveLayout().getContainer();
				if (!isIntentAvailable(ADDApp.getTheApp().getActivity(), intent))
				{
					ADDApp.getTheApp().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Application.getTheApp().GetDeviceFactory().GetConfirmation().show("No Application Available to View PDF", 6, new ICallBack()
							{
								public void Call(CallContext cc, Object param)
								{
									cdlg.endDialog(6);
								}
							}, cdlg);
						}
					});

					return ;
				}
				ADDApp.getTheApp().getActivity().startActivity(intent);

            }
            else
            {
                updateFileDownloadStatus(filePathNForDownloadFileUrl, file.getPath(), "0",userID);
            }
    	}
        catch(ActivityNotFoundException e)
        {
           RenvoliaException.InnerException(e);
        }
        catch(Exception e)
        {
            RenvoliaException.InnerException(e);
        }
    }
    
    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, which are
     * the ones startActivity can reach with an implicit intent. So true means a launch would find
     * a handler.
     */
    public static boolean isIntentAvailable(Context context, Intent intent)
	{
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
    }
    
    /**
     * Turns a relative image path into an absolute URL on the configured server, with the server
     * prefix lower-cased; http and https URLs come back unchanged. With prefix P, both
     * "./img/a.png" and "img/a.png" give P + "/img/a.png".
     */
    public String prepareImageUrl(String urlPath)
    {
        String absPath = null;
        if (!urlPath.startsWith("http://") && !urlPath.startsWith("https://"))
        {
            String prefix = ConfigStrings.STR_URL.toLowerCase();
            if (urlPath.startsWith("./"))
            {
                absPath = prefix + urlPath.substring(1);
            }
            else if (urlPath.startsWith("../"))
            {
                // For "../", the last segment of the prefix is dropped and every "../" in the path
                // becomes "/". With P ending in "/app", "../img/a.png" gives P without "/app",
                // followed by "/img/a.png". Only one prefix segment is removed, however many "../"
                // there are.
                int i = prefix.lastIndexOf("/");
                String sub = prefix.substring(0, i);
                absPath = sub + urlPath.replace("../", "/");
            }
            else
            {
                absPath = prefix + "/" + urlPath;
            }
            
        }
        else
        {
            return urlPath;
        }
        
        return absPath;
    }
    /**
     * Resolves urlPath against the configured server URL like prepareImageUrl, except that the
     * prefix keeps its case and "../" gets no special handling. It then opens the result inside
     * the app. A path ending in .pdf, in any case, goes to ADDFileViewActivity; anything else goes
     * to ADDHTMLFileViewActivity. Both receive the URL in the fileUrlKey extra.
     */
    public void launchBrowser(String urlPath)
    {
        String prefix = ConfigStrings.STR_URL;
        
        String absPath = null;
        
        
        if (!urlPath.startsWith("http://") && !urlPath.startsWith("https://"))
        {
            if (urlPath.startsWith("./"))
            {
                absPath = prefix + urlPath.substring(1);
            }
            else
            {
                absPath = prefix + "/" + urlPath;
            }
            
        }
        else
        {
			absPath = urlPath;
        }
        
        String lowerCaseURL=absPath.toLowerCase();
        
        if(lowerCaseURL.endsWith(".pdf"))
        {
            Intent intent = new Intent(ADDApp.getTheApp().getActivity(), ADDFileViewActivity.class);
            intent.putExtra("fileUrlKey", absPath);
			ADDApp.getTheApp().getActivity().startActivity(intent);
		 }
		 else
		 {
		     Intent intent = new Intent(ADDApp.getTheApp().getActivity(), ADDHTMLFileViewActivity.class);
		     intent.putExtra("fileUrlKey", absPath);
			ADDApp.getTheApp().getActivity().startActivity(intent);
		 }
    }

	/**
	 * Hands the URL to whatever app handles ACTION_VIEW; if there is none, startActivity throws
	 * ActivityNotFoundException to the caller.
	 */
	public void launchUrlInBrowser(String url)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ADDApp.getTheApp().getActivity().startActivity(browserIntent);
	}
	/**
	 * Opens a file in an external app chosen by MIME type, which getMIMETypeOfaFile takes from the
	 * extension, so url must contain a dot.
	 */
	public void launchFileInBrowser(String url)
	{
    	String mimeType = getMIMETypeOfaFile(url);
    	Uri path = null;
        if (!url.startsWith("http://") && !url.startsWith("https://"))
        {
        	File file = new File(url);
			// Local paths are shared as content URIs through FileProvider with the fixed
			// authority, and the flags below grant the receiver read and write access to that URI.
			path = FileProvider.getUriForFile(ADDApp.getTheApp().getActivity(),"com.tordetec.MTS2023", file);
         }
	        
        
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, path);
        browserIntent.setDataAndType(path, mimeType);
        browserIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		ADDApp.getTheApp().getActivity().startActivity(browserIntent);
    }
    
	/**
	 * Identical to launchBrowser in resolution and routing; a path that does not end in .pdf opens
	 * in the HTML viewer.
	 */
	public void launchPdfInBrowser(String urlPath)
	{
        
        String prefix = ConfigStrings.STR_URL;
        
        String absPath = null;
		
		if (!urlPath.startsWith("http://") && !urlPath.startsWith("https://"))
		{
			if (urlPath.startsWith("./"))
			{
				absPath = prefix + urlPath.substring(1);
			}
			else
			{
				absPath = prefix + "/" + urlPath;
			}
            
		}
		else
		{
			absPath = urlPath;
		}
        
        String lowerCaseURL=absPath.toLowerCase();
        
        if(lowerCaseURL.endsWith(".pdf"))
        {
            Intent intent = new Intent(ADDApp.getTheApp().getActivity(), ADDFileViewActivity.class);
            intent.putExtra("fileUrlKey", absPath);
			ADDApp.getTheApp().getActivity().startActivity(intent);
		 }
		 else
		 {
             Intent intent = new Intent(ADDApp.getTheApp().getActivity(), ADDHTMLFileViewActivity.class);
             intent.putExtra("fileUrlKey", absPath);
			ADDApp.getTheApp().getActivity().startActivity(intent);
		 }
    }
    
    /**
     * Takes the text from the last dot on: "files/report.pdf" gives ".pdf". MimeTypeMap extracts
     * "pdf" from that and maps it to "application/pdf". An unknown extension returns null. A url
     * with no dot makes substring(-1) throw StringIndexOutOfBoundsException.
     */
    public String getMIMETypeOfaFile(String url)
    {
    	String extension = null;
    	extension=url.substring(url.lastIndexOf("."));
    	String extType=MimeTypeMap.getFileExtensionFromUrl(extension);
    	return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extType);
    }
    
    /**
     * Returns 1 for portrait, 2 for landscape and 3 for a square display, judged from the default
     * display's width and height; any failure, such as no activity, gives 0.
     */
    private static int getImageModeStatic()
    {
        int currentOrientation = 0 ;

        try
        {
            Display display =
                ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay();
            if (display.getWidth() == display.getHeight())
                currentOrientation = 3;
            else if (display.getWidth() < display.getHeight())
                currentOrientation = 1;
            else
                currentOrientation = 2;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            currentOrientation = 0;
        }

        return currentOrientation;
    }

	/**
	 * Uses the same codes as getImageModeStatic, but has no fallback, so a failure reaching the
	 * display throws to the caller.
	 */
	public int getImageMode()
	{
        Display display = ADDApp.getTheApp().getActivity()
                .getWindowManager().getDefaultDisplay();

        if (display.getWidth() == display.getHeight())
            return 3;
        else if (display.getWidth() < display.getHeight())
	            return 1;
        else
            return 2;
    }
    
    /**
     * Estimates the physical diagonal from pixel counts over the reported dpi on each axis, and
     * calls the device a tablet at 6 inches or more. Any failure gives false.
     */
    public boolean isTablet()
	{
		boolean isTablet = false;

		try
		{
	        DisplayMetrics dm = ADDApp.getTheApp().getActivity().getResources().getDisplayMetrics();
	        // At 1080x1920 pixels and 480 dpi on both axes, the sides are 2.25 and 4 inches, a
	        // diagonal of about 4.59, so not a tablet. At 1600x2560 and 320 dpi they are 5 and 8,
	        // about 9.43, so a tablet.
	        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
	        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
	        double screenInches = Math.sqrt(x + y);
			if (screenInches >= 6.0)
			{
				isTablet = true;
			}
		}
		catch(Throwable t)
		{
		}

		return (isTablet);
	}

	/**
	 * Opens the system chooser for an ACTION_SEND message. The recipient is added only when
	 * non-empty, a missing subject becomes "Email: Subject", and message is passed as the text
	 * even when null.
	 */
	public void launchEmailClient(String to, String subject, String message)
	{
		Intent data = new Intent(Intent.ACTION_SEND);

		data.setType("plain/text");

		if (to != null && to.length() > 0)
		{
			data.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { to });
		}

		if (subject == null || subject.length() == 0)
            subject = "Email: Subject";
		data.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

		data.putExtra(android.content.Intent.EXTRA_TEXT, message);

		// Wrapping in createChooser makes the user pick an app each time; the empty string is the
		// chooser title.
		ADDApp.getTheApp().getActivity().startActivity(Intent.createChooser(data, ""));
	}

	public void launchVideoPlayer(String path)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(path), "video/*"); // any video player may handle it
		ADDApp.getTheApp().getActivity().startActivity(Intent.createChooser(intent, ""));
	}
	/**
	 * Chooses a pattern from the separator and the first field: a value above 1000 is taken as a
	 * year ("yyyy-MM-dd"), otherwise the text is read day first. Time is "HH:mm", or "hh:mm a" when
	 * the text holds am or pm. The text is parsed in GMT and null is returned when parsing fails.
	 */
	public Date parseDate(String date)
	{

		String dateFormatPattern = "";
        String[] parts;
        String dateStr = new String(date);

        // Append Time
        SimpleDateFormat _simpleDateFormat;

        // The test runs on a lower-cased copy, so "AM" and "PM" also select the 12-hour "hh:mm a"
        // form, while other text gets 24-hour "HH:mm". Either way, the time part follows the date
        // part chosen below.
        if(dateStr.toLowerCase().contains("am") || dateStr.toLowerCase().contains("pm"))
        {
            dateFormatPattern += " hh:mm";
            dateFormatPattern += " a";
            dateStr.replace("am","").replace("pm","").trim();
        }
        else
        {
            dateFormatPattern += " HH:mm";
        }

        // Prepend the date
        if (dateStr.contains("-"))
        {
            // The first field decides the order. A first field of 2000 selects "yyyy-MM-dd", and
            // one of 31 selects "dd-MM-yyyy". A first field that is not a number leaves 0, so it
            // also selects day first. The "/" branch below repeats this with slashes.
            parts = dateStr.split("-");
            int firstPart = 0;
            try
            {
                firstPart = Integer.parseInt(parts[0].trim());
            }
            catch (NumberFormatException E)
            {
                E.printStackTrace();
            }

            if (firstPart > 1000)
                dateFormatPattern = "yyyy-MM-dd" + dateFormatPattern;
            else
                dateFormatPattern = "dd-MM-yyyy" + dateFormatPattern;

        }
        else if (dateStr.contains("/"))
        {
            parts = dateStr.split("/");
            int firstPart = 0;
            try
            {
                firstPart = Integer.parseInt(parts[0].trim());
            }
            catch (NumberFormatException E)
            {
                E.printStackTrace();
            }

            if (firstPart > 1000)
                dateFormatPattern = "yyyy/MM/dd" + dateFormatPattern;
            else
                dateFormatPattern = "dd/MM/yyyy" + dateFormatPattern;
        }
        else
            dateFormatPattern = "EEE, MMM dd, yyyy, hh:mm a";

        // Text with neither "-" nor "/" uses the fixed long form "EEE, MMM dd, yyyy, hh:mm a",
        // which replaces the time part built above. The formatter uses the default locale, so day
        // names, month names and the am/pm marker must match the device language.
        _simpleDateFormat = new SimpleDateFormat(dateFormatPattern);
        try
        {
            // Every pattern ends with a time, so text holding only a date fails to parse and the
            // method returns null; the parsed value is read as GMT, not local time.
            _simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            return _simpleDateFormat.parse(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
		return null;
	}
	
	/**
	 * Shutdown this application
	 */
	public static void EndApp()
	{
		try 
		{
			// Asks the ActivityManager to restart the package. Any exception from that call is
			// printed and ignored. The process is killed below in every case, so the method does
			// not return normally.
			ActivityManager am = (ActivityManager) ADDApp.getTheApp().getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(ADDApp.getTheApp().getPackageName());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Register a BroadcastReceiver to be run in the main activity thread. The intent filter used to register the
	 * receiver must match on scheme "file". The receiver will be called with any broadcast Intent that matches the
	 * filter, in the main application thread.
	 */
	public static BroadcastReceiver regSDCardStateChangeLstnrRemoved(Activity activity)
	{
		BroadcastReceiver _mediaStateReceiverRemoved;

		_mediaStateReceiverRemoved = new BroadcastReceiver()
		{
		   @Override
		   public void onReceive(Context context, Intent intent)
		   {
			   String strIntentAction = intent.getAction();

               // Any of the four removal or unmount actions, compared without regard to case,
               // shows the status message and then ends the app through the app's EnqueueAndWait.
               if (strIntentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED)
                   || strIntentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)
                   || strIntentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL)
                   || strIntentAction.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT))
			   {
                   ADDConfirmation
                       .showStatus1("Could not open Database. Please check if" + " SDCard is present. Exiting application...");
				   ADDApp.getTheApp().EnqueueAndWait(new Runnable()
	    	    	{
	    				public void run()
	    				{
                            ADDUtil.EndApp();
                        }
	    			});
			   }
			   
			   return;
		   }
		};

		IntentFilter filterRemoved = new IntentFilter();
		filterRemoved.addAction(Intent.ACTION_MEDIA_REMOVED);
		filterRemoved.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filterRemoved.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filterRemoved.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media broadcasts carry a file: URI of the volume, and a filter with no data scheme
		// matches only intents without data, so the "file" scheme is needed for any of these
		// actions to arrive.
		filterRemoved.addDataScheme("file");
		try
		{
			// A copy of the filter is registered. If registration fails, the error is logged and
			// the receiver is still returned. Callers can pass it to
			// unRegisterSDCardStateChangeListener, which tolerates a receiver that was never
			// registered.
			activity.registerReceiver(_mediaStateReceiverRemoved, new IntentFilter(filterRemoved));
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		
		return _mediaStateReceiverRemoved;
	}
	
	/**
	 * Register a BroadcastReceiver to be run in the main activity thread. The intent filter used to register the
	 * receiver must match on scheme "file". The receiver will be called with any broadcast Intent that matches the
	 * filter, in the main application thread.
	 */
	public static BroadcastReceiver regSDCardStateChangeLstnrAdded(Activity activity)
	{
		BroadcastReceiver _mediaStateReceiverAdded;

		_mediaStateReceiverAdded = new BroadcastReceiver()
		{
		   // Receives ACTION_MEDIA_MOUNTED broadcasts and takes no action on them.
		   public void onReceive(Context context, Intent intent)
		   {
			   // Not yet handled logic
		   }
		};

		IntentFilter filterAdded = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		// The same "file" scheme rule as the removal filter applies here.
		filterAdded.addDataScheme("file");
		
		try
		{
			activity.registerReceiver(_mediaStateReceiverAdded, new IntentFilter(filterAdded));
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
		
		return _mediaStateReceiverAdded;
	}

	/**
	 * A null receiver is ignored. An unregister that fails, for example for a receiver whose
	 * registration failed, is logged instead of thrown, so shutdown code can call this
	 * unconditionally.
	 */
	public static void unRegisterSDCardStateChangeListener(Activity activity, BroadcastReceiver _mediaStateReceiver)
	{
	    if (_mediaStateReceiver == null)
	    {
	        return;
	    }

		try
		{
			activity.unregisterReceiver(_mediaStateReceiver);
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
		}
	}

	/**
	 * Decodes the whole array. BitmapFactory returns null for bytes that are not an image, and a
	 * null array throws at imageBytes.length; decodeByteArray and getBitmap below behave the same
	 * way.
	 */
	public Object getImageFromBytes(byte[] imageBytes)
	{
		
		return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	}
	
	/**
	 * Writes body to the app-private file attachment.html, replacing any earlier content. It then
	 * opens a chooser for an HTML email that carries body both as text and as that file, attached
	 * through FileProvider. Holding the lock keeps another saveFile or emailContent call from
	 * running in between. Exceptions are rethrown unchanged.
	 */
	public void emailContent(String subject, String body) throws Exception
	{
		try
    	{
            synchronized(lock){
    		    FileOutputStream fos = ADDApp.getTheApp().getActivity().openFileOutput("attachment.html", Context.MODE_PRIVATE);
    		
    		    // getBytes uses the platform default charset, which on Android is UTF-8.
    		    fos.write(body.getBytes());
    		    fos.close();
    		    
    		    // The mail app reads the private file through the FileProvider's grant.
    		    Uri uri = FileProvider.getUriForFile(ADDApp.getTheApp().getActivity(), "com.tordetec.MTS2023", ADDApp.getTheApp().getActivity().getFileStreamPath("attachment.html"));
    		
    		    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/html");
    		    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    		    emailIntent.putExtra(Intent.EXTRA_TEXT, body);

                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    		    ADDApp.getTheApp().getActivity().startActivity(Intent.createChooser(emailIntent, "Email:"));
            }
    	}
    	catch(Exception e) 
    	{
    		throw e;
    	}
	}
	
	/**
	 * Writes content to fileName inside the shared others folder, creating the folder if needed
	 * and replacing any existing file. Names that resolve outside the folder throw "Invalid file
	 * name" before anything is written. Exceptions reach the caller.
	 */
	public void saveFile(String url, String fileName, String content) throws Exception
	{
		try
		{
			synchronized (lock)
			{
                Activity activity = ADDApp.getTheApp().getActivity();
                File folder = new File(ADDConstants.Path.getPathForOthers(null));
                if (!folder.exists())
                    folder.mkdirs();

                String fullPath = folder + "/" + fileName;
                if (!isInsideFolder(folder, new File(fullPath)))
                    throw new Exception("Invalid file name");
                FileOutputStream fos = new FileOutputStream(fullPath);
                fos.write(content.getBytes());
                fos.close();
            }
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the check. A
	 * trailing separator is added to the folder so that "/data/files2/a" is not taken to be inside
	 * "/data/files". The folder is never counted as inside itself.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		return target.startsWith(base);
	}

	/**
	 * Returns the text after the last "/", so "a/b/c.pdf" gives "c.pdf"; with no "/", lastIndexOf
	 * gives -1 and the whole string comes back.
	 */
	public static String getFileName(String fileUrl)
	{
		int filePosition=fileUrl.lastIndexOf('/');
		return fileUrl.substring(filePosition + 1);
	}
	
	/**
	 * Replaces each of the 17 listed characters with "%", so "a/b:c" becomes "a%b%c". Different
	 * keys can map to one name, such as "a/b" and "a:b", and any "%" already present is left
	 * alone.
	 */
	public String safeFileNameForKey(String key)
    {
        String sResult = key;
        String[] symbols = new String[] { "|", "!", "*", "\\", "?", "<", ">", ":", ";", "+", "[", "]", "/", "\"", "\'", "(", ")" };
        for (int i = 0; i < symbols.length; i++)
        {
            sResult = Utilities.replace(sResult, symbols[i], "%");
        }

        return sResult;
    }
	
	/**
	 * A random (version 4) UUID in its 36-character hyphenated form.
	 */
	public String getUUID()
	{
		return UUID.randomUUID().toString();
	}
	
	public Object decodeByteArray(byte[] data)
	{
		return (BitmapFactory.decodeByteArray(data, 0, data.length));
	}
	
	/**
	 * Returns 0, 1 or -1 when date is equal to, after or before date2, comparing instants to the
	 * millisecond; a null argument throws.
	 */
	public int CompareDates(Date date, Date date2)
	{
		if(date.equals(date2))
			return 0;
		else if(date.after(date2))
			return 1;
		else
			return -1;
		
	}

	public Object getBitmap(byte[] imgByteCode) {
		return (BitmapFactory.decodeByteArray(imgByteCode, 0, imgByteCode.length));
	}
	/**
	 * BitmapVerHor needs at least two slots: index 0 caches the portrait image and index 1 the
	 * landscape one. Only the slot for the current orientation is filled, and only while it is
	 * still null, so a cached image is not decoded again. A square display (mode 3) fills neither
	 * slot. Failures are traced and logged.
	 */
	public void getOrientedAds(Vector BitmapVerHor, String adnurl) 
	{
		try
		{

			if(getImageMode() == 1){//portrait
				if(BitmapVerHor.elementAt(0) == null)
					BitmapVerHor.set(0, BitmapFactory.decodeResource(ADDApp.getTheApp().getActivity().getResources(), ADDUtil.getResource(adnurl)));
			}
			else if(getImageMode() == 2){//landscape
				if(BitmapVerHor.elementAt(1) == null)
					BitmapVerHor.set(1, BitmapFactory.decodeResource(ADDApp.getTheApp().getActivity().getResources(), ADDUtil.getResource(adnurl)));
			}
		}
		catch(Exception e)
		{
		      Trace.WriteInfo("ADDUtilL.getOrientedAds-",e.getMessage());
		      RenvoliaException.InnerException(e);
		}
	}
	
	  /**
	   * Reads map parameters from url, split on the user's configured delimiter into key=value
	   * pairs. The "ll" pair supplies "lat,lon" and the "q" pair supplies the label. Pieces
	   * "ll=12.5,77.6" and "q=Hall" give 12.5, 77.6 and "Hall". Pairs that do not split into
	   * exactly two parts are skipped. An unparsable number throws NumberFormatException to the
	   * caller.
	   */
	  public void loadMap(String url,int userID)
	  {
	            String viewPoint = "";
	            double lat = 0;
	            double lon = 0;

	            String urlDelimiter=StoreMgr.getGlobalConfig(userID).GeturlDelimiter();

	            String[] keysAndValues = Utilities.split(url, urlDelimiter);
	            if (keysAndValues != null && keysAndValues.length > 0)
	            {
	                for (int i = 0; i < keysAndValues.length; i++)
	                {
	                    String keyvalue = keysAndValues[i];
	                    String[] key_value = Utilities.split(keyvalue, "=");

	                    if (key_value != null && key_value.length == 2)
	                    {
	                        String key = key_value[0];
	                        String value = key_value[1];
	                        if (key.equals("ll"))
	                        {
	                            String[] latLn = Utilities.split(value, ",");

	                            lat = Double.parseDouble(latLn[0].trim());
	                            lon = Double.parseDouble(latLn[1].trim());
	                        }

	                        if (key.equals("q"))
	                        {
	                            viewPoint = value;
	                        }
	                    }
	                }

	                try
	                {
	                    // Whether this check returns or throws, the same steps follow: open the
	                    // maps activity, and open the web map when that activity is missing.
	                    GooglePlayServicesUtil.isGooglePlayServicesAvailable(ADDApp.getTheApp().getActivity().getBaseContext());
	                    try
	                    {
	                        stratActivityforMAP(viewPoint, lat, lon);
	                    }
	                    catch (ActivityNotFoundException e)
	                    {
	                        stratActivityforURL(viewPoint, lat, lon);
	                        e.printStackTrace();
	                    }
	                }
	                catch (Throwable t)
	                {
	                    try
	                    {
	                        stratActivityforMAP(viewPoint, lat, lon);
	                    }
	                    catch (ActivityNotFoundException e)
	                    {
	                        stratActivityforURL(viewPoint, lat, lon);
	                        e.printStackTrace();
	                    }
	                    t.printStackTrace();
	                }
	            }
	    }
	  
	  /**
	   * Starts MapActivity with coordinates and text under the extra keys LAT, LNT, TITLE, ACTION,
	   * SOURCE, DEST and ADD. The coordinates go in as doubles, so the activity must read them
	   * with getDoubleExtra.
	   */
	  public void stratActivityforGPS(String title, double lat, double lon, String src, String dst, String ad,
	            String action)
	    {
	        Intent intent = new Intent(ADDApp.getTheApp(), MapActivity.class);
	        intent.putExtra("LAT", lat);
	        intent.putExtra("LNT", lon);
	        intent.putExtra("TITLE", title);

	        intent.putExtra("ACTION", action);
	        intent.putExtra("SOURCE", src);
	        intent.putExtra("DEST", dst);
	        intent.putExtra("ADD", ad);
			ADDApp.getTheApp().getActivity().startActivity(intent);

	    }

    /**
     * Opens the point in the maps app activity named below, through a geo: URI at zoom 18 with the
     * title as the search label. When that activity is not installed, startActivity throws
     * ActivityNotFoundException, which loadMap catches and answers with stratActivityforURL.
     */
    public void stratActivityforMAP(String title, double lat, double lon)
    {
        String encodedTitle = null;
        try
        {
            encodedTitle = URLEncoder.encode(title, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            encodedTitle = "";
        }
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device language, and %f
        // prints six decimals, so 12.5 becomes "12.500000".
        String url = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&t=m&q=%s", lat, lon, 18, encodedTitle);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		ADDApp.getTheApp().getActivity().startActivity(intent);

    }

    /**
     * Web fallback with the same point, label and zoom 18, opened by whichever app handles the
     * http URL.
     */
    public void stratActivityforURL(String title, double lat, double lon)
    {
        String encodedTitle = null;
        try
        {
            encodedTitle = URLEncoder.encode(title, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            encodedTitle = "";
        }
        String url = String.format(Locale.ENGLISH, "http://maps.google.com/?ll=%f,%f&q=%s&t=m&z=%d", lat, lon, encodedTitle, 18);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
		ADDApp.getTheApp().getActivity().startActivity(intent);

    }

    /**
     * Picks the border colour for an action icon by its file name suffix. Add, check, plus and
     * add-contact icons use THEME_COLOR1, and ic_wait.png uses yellow. Every other name, the
     * remove and cancel icons included, keeps ACTION_BORDER_COLOR.
     */
    public static int borderColorForActionIcon(int userID,String url)
    {
        Constants.GetThemeColors theme =  StoreMgr.getConferenceMgr(userID).GetThemeColors();
        int clrBorder = theme.getColor("ACTION_BORDER_COLOR");
        if(url == null) // an action without an icon keeps the default colour
            return clrBorder;
        if(url.endsWith("ic_addtodo.png")||url.endsWith("ic_check.png")||url.endsWith("ic_plus.png")||url.endsWith("ic_addcontact.png"))
            clrBorder = theme.getColor("THEME_COLOR1");
        else if(url.endsWith("ic_wait.png"))
            clrBorder = Color.YELLOW;
        else if(url.endsWith("ic_removetodo.png")||url.endsWith("ic_cancel.png")||url.endsWith("ic_cross.png")||url.endsWith("ic_removecontact.png"))
            clrBorder = theme.getColor("ACTION_BORDER_COLOR");
        return  clrBorder;
    }
    
    /**
     * Tint for table action icons: add-type icons use THEME_COLOR1, and everything else uses
     * TABLE_DEFAULT_ACTION_ICON_TINT. fillColorForTableActionIcon swaps these roles, so
     * remove-type icons get a THEME_COLOR1 fill under the default tint.
     */
    public static int tintColorForTableActionIcon(int userID,String url)
    {
        Constants.GetThemeColors theme =  StoreMgr.getConferenceMgr(userID).GetThemeColors();
        int clrTint = theme.getColor("TABLE_DEFAULT_ACTION_ICON_TINT");
        if(url == null) // an action without an icon keeps the default colour
            return clrTint;
        if(url.endsWith("ic_addtodo.png")||url.endsWith("ic_check.png")||url.endsWith("ic_plus.png")||url.endsWith("ic_addcontact.png"))
            clrTint = theme.getColor("THEME_COLOR1");
        else if(url.endsWith("ic_removetodo.png")||url.endsWith("ic_cancel.png")||url.endsWith("ic_cross.png")||url.endsWith("ic_removecontact.png"))
            clrTint = theme.getColor("TABLE_DEFAULT_ACTION_ICON_TINT");
        return  clrTint;
    }
    
    /**
     * Fill colour: remove, cancel, cross and remove-contact icons use THEME_COLOR1, and all other
     * names, add-type icons included, use TABLE_DEFAULT_ACTION_ICON_TINT.
     */
    public static int fillColorForTableActionIcon(int userID,String url)
    {
        Constants.GetThemeColors theme =  StoreMgr.getConferenceMgr(userID).GetThemeColors();
        int clrFill = theme.getColor("TABLE_DEFAULT_ACTION_ICON_TINT");
        if(url == null) // an action without an icon keeps the default colour
            return clrFill;
        if(url.endsWith("ic_addtodo.png")||url.endsWith("ic_check.png")||url.endsWith("ic_plus.png")||url.endsWith("ic_addcontact.png"))
            clrFill = theme.getColor("TABLE_DEFAULT_ACTION_ICON_TINT");
        else if(url.endsWith("ic_removetodo.png")||url.endsWith("ic_cancel.png")||url.endsWith("ic_cross.png")||url.endsWith("ic_removecontact.png"))
            clrFill = theme.getColor("THEME_COLOR1");
        return  clrFill;
    }
    
    /**
     * Draws a ring as two concentric circles on a square bitmap: the border colour at full radius,
     * then the fill colour at radius minus stroke width, which leaves a border-coloured band. If
     * the radius converts to 40 pixels and the stroke to 4, the bitmap is 80x80, the outer circle
     * has radius 40 and the inner circle 36.
     */
    public static Drawable getCircle(Activity activity,int border,int color,int borderRadiusdp,int StrokeWidthdp)
    {
        Paint fillPaint = new Paint();
        Paint borderPaint = new Paint();
        int borderRadius = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(borderRadiusdp);
        int shapeRadius = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(borderRadiusdp);
        int fillRadius = shapeRadius - ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(StrokeWidthdp);

        Bitmap mbitmap = Bitmap.createBitmap(2 * borderRadius, 2 * borderRadius, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(mbitmap);

        borderPaint.reset();
        borderPaint.setAlpha(255);
        borderPaint.setStrokeWidth(1);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(border);
        mCanvas.drawCircle(borderRadius, borderRadius, shapeRadius, borderPaint);
        borderPaint.setAntiAlias(false);

        fillPaint.reset();
        fillPaint.setAlpha(255);
        fillPaint.setStrokeWidth(1);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        mCanvas.drawCircle(borderRadius, borderRadius, fillRadius, fillPaint);
        fillPaint.setAntiAlias(false);

        return new BitmapDrawable(activity.getResources(), mbitmap);
    }

	/**
	 * Evaluates a condition made of field tests joined by "&&" and "||" against appFieldValues.
	 * The operators are recorded in order and the text is cut into tests at each operator. The
	 * results are then combined strictly left to right, with no precedence. An expression with no
	 * operator is a single test.
	 */
	public static boolean evalExpression(String expr, FieldValue[] appFieldValues)
	{
		// Matches exactly two pipes or two ampersands; a single "|" or "&" stays inside a test's
		// text.
		Pattern pattern = Pattern.compile("(([\\|]{2}|[\\&]{2}))");
		Matcher matcher = pattern.matcher(expr);
		List<String> operatorList = new ArrayList<String>();

		String[] subExpr = null;

		if (matcher.find())
		{
			operatorList.add(expr.substring(matcher.start(), matcher.end()));

			while (matcher.find())
			{
				operatorList.add(expr.substring(matcher.start(), matcher.end()));
			}

			// replaceAll turns each operator into a newline and split cuts there, so subExpr[i]
			// pairs with operatorList.get(i - 1); split drops trailing empty pieces.
			subExpr = matcher.replaceAll("\n").split("\n");
		}
		else
			return evalSubExp(expr, appFieldValues);

        boolean show = false;
        boolean result = false;
		// Because evaluation runs left to right, "x=1||y=1&&z=1" means (x=1 or y=1) and z=1. With
		// x=1 true, y=1 false and z=1 false, the result is false.
		for (int i = 0; i < subExpr.length; i++)
		{
			show = evalSubExp(subExpr[i], appFieldValues);

			if (i == 0)
			{
				result = show;
				continue;
			}

			String boolOperator = operatorList.get(i - 1);

			// A false result so far stays false across "&&", so that term is skipped; a later "||"
			// term is still tested. "a=0&&b=1||c=1" with a=0 false gives the value of c=1.
			if (boolOperator.equals("&&"))
			{
				if (result == false)
					continue;
			}

			if (boolOperator.equals("&&"))
			{
				if (show == true && result == true)
					result = true;
				else
                    result = false;
            }
			else if (boolOperator.equals("||"))
			{
				if (show == true || result == true)
					result = true;
				else
                    result = false;
            }

        }
		return result;
	}

	/**
	 * Evaluates one test of the form "id=value" or "id!=value" against the field list. Null, text
	 * without "=", and text starting with "=" all count as true. The id is matched
	 * case-insensitively against each FieldValue.Id, and the last match wins. A missing field
	 * compares as "".
	 */
	static boolean evalSubExp(String expr, FieldValue[] appFieldValues)
    {
		String operator;
		int equalsPos;
		String id;
		String value;
		String actual;
		boolean show;

        if (expr == null)
            return true;
	
		equalsPos = expr.indexOf("=");

        if (equalsPos <= 0)
            return true;

		operator = expr.substring(0, equalsPos);
        // The operator is "!=" whenever "!=" appears after the first character. For "a!=1" the
        // first "=" is at index 2, so one character is trimmed and the id is "a". For "a=1" the id
        // is also "a". The value is everything after the first "=", here "1".
        operator = (expr.indexOf("!=") > 0) ? "!=" : "=";
		id = expr.substring(0, equalsPos + ((operator.length() > 1) ? -1 : 0));
		value = expr.substring(equalsPos + 1);
		actual = null;

		for (int k = 0; k < appFieldValues.length; k++)
        {
			if (id.equalsIgnoreCase(appFieldValues[k].Id))
				actual = appFieldValues[k].Value;
		}

		// An id of exactly one character is compared as literal text instead of being looked up:
		// "5=5" is true, and "x=1" compares "x" with "1", which is false.
		actual = (id.length() == 1) ? id : actual;

		if (actual == null)
			actual = "";

        // The result is true when the values match under "=" or differ under "!=", and false
        // otherwise; the constant true and false terms only select by operator.
        if (actual.equals(value))
        {
            show = (true && operator.equals("="));
            show = (show || (false && operator.equals("!=")));
        }
        else
        {
            show = (false && operator.equals("="));
            show = (show || (true && operator.equals("!=")));
        }

		return show;
	}
	
	/**
	 * True only when both calendar read and calendar write are granted.
	 */
	public boolean checkCalendarPermission()
	{
		return checkPermission(Manifest.permission.READ_CALENDAR) && checkPermission(Manifest.permission.WRITE_CALENDAR);
	}
	
	/**
	 * Casts the current screen to ADDScreenActivity, so it throws ClassCastException when another
	 * kind of screen is active.
	 */
	public static boolean checkPermission(String permission)
	{
		return ADDPermissionHelper.HasPermission((ADDScreenActivity) ADDApp.getTheApp().getCurrentScreen(), permission);
	}

	/**
	 * Maps the framework code to an Android permission name first; codes other than camera-scan
	 * and read-phone-state give null.
	 */
	public boolean hasPermission(int permission)
    {
        String permStr = getPermissionString(permission);

        return ADDPermissionHelper.HasPermission((Activity) Application.getTheApp().getCurrentScreen(), permStr);
    }
    
	/**
	 * Acts only when the current screen is an ADDScreenActivity, and stores the callback on that
	 * activity before sending the request. On any other screen nothing is requested and cb is
	 * never called.
	 */
	public void requestPermission(int permission, ICallBack cb)
    {
        String permStr = getPermissionString(permission);
        
        if (Application.getTheApp().getCurrentScreen() instanceof ADDScreenActivity)
        {
            ADDScreenActivity activity = (ADDScreenActivity) Application.getTheApp().getCurrentScreen();
            activity.setPermissionCallBack(cb);

            ADDPermissionHelper.RequestPermission(activity, permStr, permission);
        }
    }
    
    /**
     * Only PERMISSION_CAMERA_SCAN and PERMISSION_READ_PHONE_STATE have a mapping; any other code
     * returns null.
     */
    String getPermissionString(int permission)
    {
        String permStr = null;

        switch (permission)
        {
            case Constants.PermissionCode.PERMISSION_CAMERA_SCAN:
            {
                permStr = Manifest.permission.CAMERA;
                break;
            }
            
            case Constants.PermissionCode.PERMISSION_READ_PHONE_STATE:
            {
				permStr = Manifest.permission.READ_PHONE_STATE;
                break;
            }
        }
		return permStr;
    }

	/**
	 * Builds the chat page URL on the configured server, with device=android and an app name taken
	 * from the package name, then opens it. The URL does not end in .pdf, so launchBrowser routes
	 * it to ADDHTMLFileViewActivity. Errors are printed, not thrown.
	 */
	public void launchZendeskChat()
	{
		try {
			// The app name sent to the chat page is the package name with "com.tordetec."
			// removed.
			String appname = ADDApp.getTheApp().getActivity().getPackageName().replace("com.tordetec.","");
			String url = ConfigStrings.STR_URL + "/zendeskchat.html" + "?device=android" + "&app=" + appname;
			// ADDApp.retainLoginActivity is set before launchBrowser, so it is already true when
			// the viewer activity starts.
			ADDApp.retainLoginActivity = true;
			launchBrowser(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * conferenceID goes in as an int extra but ceCreditID as a String, so the receiver must read
	 * them with getIntExtra and getStringExtra respectively.
	 */
	public void viewSessionRecording(String sessionStreamURL, int conferenceId, int ceCreditId) {
		Intent intent = new Intent(ADDApp.getTheApp().getActivity(), ADDViewVideoActivity.class);
		intent.putExtra("fileUrlKey", sessionStreamURL);
		intent.putExtra("conferenceID", conferenceId);
		intent.putExtra("ceCreditID", Integer.toString(ceCreditId));
		ADDApp.getTheApp().getActivity().startActivity(intent);
	}
}
