/*
 * Shows a full-screen, repeatedly refreshed camera image, switching between the live image URL and
 * a disabled-camera image according to a status queried from the server. onCreate reads the camera
 * id and image URL from the intent extras, builds the view and starts a status check on an
 * AsyncTask; while the camera is enabled, each check schedules the next one on a Timer. The first
 * check that sets a status starts one downloader thread, which loops fetching and decoding the
 * image and posting showImage to the UI-thread Handler until the viewer closes. The bitmap is
 * shared between those threads under lock, and onPause, onResume and onStop pause, wake or end the
 * loop through isPaused, isViewerActive and pauseLock.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.serialization.DAOFilterRunInfo;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ADDCameraViewActivity extends Activity {
	
	/**
	 * Image target; showImage sets each downloaded frame, scaled to the screen, as its background
	 * drawable.
	 */
	ImageView _imView = null;
	View _v = null;
	
	/**
	 * Built in prepareViewer: the download runnable runs on threadDownloader, and the show
	 * runnable is posted to _mHandler after each decoded frame.
	 */
	Runnable _runnableDownload = null;
	Runnable _runnableShow = null;
	
	/**
	 * Set to false once the first image has been shown.
	 */
	boolean firstLaunch = true;
	
	/**
	 * Read from the intent extras and sent as condition ordinal 1 of the camera status filter.
	 */
	int cameraId;
	
	// 1 = enabled, 0 = disabled
	int cameraStatus;
	
	/**
	 * Live image URL from the "path" extra, used while cameraStatus is 1; offImageUrl is replaced
	 * on every completed status check and stays null when no record reports a disabled camera.
	 */
	String imageUrl = null;
	String offImageUrl = null;

	/**
	 * Fallback delay for the next status check when the server gives no positive minute value.
	 */
	static int CAMERA_CHECK_INTERVAL_MINS = 5;
	/**
	 * Latest decoded frame, written by the downloader thread and read by showImage on the UI
	 * thread, both inside synchronized(lock).
	 */
	Bitmap bitmap = null;
	
	/**
	 * Created in onCreate, so whatever is posted to it runs on the UI thread.
	 */
	private Handler _mHandler = null;
	
	/**
	 * Loop condition of the downloader and guard for showImage, updateImageInBackground and timer
	 * rescheduling; set false by closeViewer and onStop.
	 */
	boolean isViewerActive = false;
	
	/**
	 * Set by onPause and cleared by onResume; while it is true the downloader waits on pauseLock.
	 */
	boolean isPaused = false;

	Object pauseLock = new Object();
	
	/**
	 * Holds one-shot tasks only, since each check that finds the camera enabled schedules the
	 * next. It is set to null after cancel because a cancelled Timer accepts no new tasks.
	 */
	Timer timerCameraStatus;
	
	/**
	 * Current status-check task; each new check cancels the previous one with interruption.
	 */
	AsyncTask<Void, Void, Void> asyncTask = null;
	
	/**
	 * Started at most once per activity; its loop ends when isViewerActive turns false.
	 */
	Thread threadDownloader = null;
	
	private Object lock = new Object();
	
	/**
	 * cameraStatus starts at -1, so the first completed check always differs from it and triggers
	 * updateImageInBackground. The Handler must be created here, on the UI thread, before any
	 * download posts to it.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = this.getIntent().getExtras();

		cameraId = bundle.getInt("cameraId");
		String cameraName = bundle.getString("title");
		
		imageUrl = bundle.getString("path");

		cameraStatus = -1;
		
		_mHandler = new Handler();
		
		isViewerActive = true;
		
		// The runnables must exist before the status check, since that check can start the
		// downloader thread with _runnableDownload.
		prepareViewer();
		
		checkCameraStatusInBackground();
	}
	
	/**
	 * Builds a black, centered vertical layout holding only the ImageView, then creates the two
	 * runnables shared with the downloader.
	 */
	void prepareViewer() {

		LinearLayout l = new LinearLayout(this);
		
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		l.setBackgroundColor(Color.BLACK);
		
		_imView = new ImageView(this);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				0);
		
		lp.gravity = Gravity.CENTER;

		_imView.setLayoutParams(lp);
		
		l.addView(_imView);
		
		setContentView(l);

		_runnableDownload = new Runnable() {
			@Override
			public void run() {
				try {
					// The URL is chosen when the thread starts. The download loop chooses it again
					// on each pass, so a later status change switches the image.
					String url = (1 == cameraStatus) ? imageUrl : offImageUrl;
					
					if(url == null || url.length() == 0) {
						return;
					}
					
					downloadImageFromUrl(url);
				}
				catch(Exception ex) {
					ExceptionThrown(ex);
				}
			}
		};
		
		_runnableShow = new Runnable() {
			@Override
			public void run() {
				try {
					showImage();
				}
				catch(Exception ex) {
					ExceptionThrown(ex);
				}
			}
		};
	}
	
	// Check camera status after "interval" minutes.
	void scheduleTimerForCameraStatus(int interval) {
		// Created lazily, and again after closeViewer or onStop have set it to null.
		if(timerCameraStatus == null) {
			timerCameraStatus = new Timer();
		}
		
		// Example: interval 5 gives a delay of 5*60*1000 = 300000 ms; the task runs once, and the
		// check it starts schedules the next one.
		timerCameraStatus.schedule(new TimerTask() {
			@Override
			public void run() {
				checkCameraStatusInBackground();
			}
		}, interval*60 * 1000);
	}
	
	void checkCameraStatusInBackground() {
		// The AsyncTask is created and executed on the UI thread, as AsyncTask requires, even when
		// this method is called from the Timer thread.
		runOnUiThread(new Runnable() {
			public void run() {
				
				if (asyncTask != null) {
					asyncTask.cancel(true);
					asyncTask = null;
				}
				
				asyncTask = new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... params) {
						checkCameraStatus();
						return (null);						
					}
				};
				
				asyncTask.execute();
			}
		});
		
	}

	/**
	 * Runs on the AsyncTask thread. It asks the server filter whether the camera is on, stores the
	 * result in cameraStatus and offImageUrl, and if the camera is enabled schedules the next
	 * check at the soonest positive minute value in the records.
	 */
	void checkCameraStatus() {
		DAOFilterRunInfo  ftInfo = new DAOFilterRunInfo();
		
		int minutesToNextTrigger = 0;
		
		try {			
			ftInfo.FilterId = Constants.Filter.FID_IS_CAMERA_ON;

			TimeZone tz = TimeZone.getTimeZone("America/New_York");
			Date d = new Date();
			Boolean daylight_ongoing = tz.inDaylightTime(d);
			
			// Condition ordinal 2 is 60 while New York observes daylight saving time and 0
			// otherwise, for example 60 in July and 0 in January.
			int dst = daylight_ongoing ? 60 : 0;
			
			DAOFilterConditionValue fcv = new DAOFilterConditionValue();
			
			fcv.Ordinal = 1;
			fcv.Value = Integer.toString(cameraId);

			DAOFilterConditionValue fcvDST = new DAOFilterConditionValue();
			fcvDST.Ordinal = 2;
			fcvDST.Value = Integer.toString(dst);
			
			Vector<DAOFilterConditionValue> conditionValues = new Vector<DAOFilterConditionValue>(2);
			conditionValues.add(fcv);
			conditionValues.add(fcvDST);
			ftInfo.ConditionValues = conditionValues;
			
			// Blocks this background thread until the server replies.
			Response rs = CommMgr.executeSynchronous(false, new Cookie("CHECK_CAMERA_STATUS", -1), "EZREADER_RUN_FILTER", new Object[]{ftInfo});

			// These defaults leave the camera enabled with no disabled URL when the call fails or
			// returns no records.
			boolean enabled = true;
			String disabledImageUrl = null;
			
			if(rs.getError().getErrorCode() == 0) {
				DAOInstanceData daoInstanceData = (DAOInstanceData)rs.getRetObject();

				if (daoInstanceData != null) {
					if(daoInstanceData.RecordList != null && daoInstanceData.RecordList.size() != 0) {
						Iterator iterator = daoInstanceData.RecordList.iterator();
						while(iterator.hasNext()) {
							DAOInstanceData inst = (DAOInstanceData)iterator.next();
							// Fields by position: 0 is the status, 1 the disabled-image URL, 2 to
							// 4 minute values. Any record with status 0 marks the camera disabled,
							// and the URL of the last such record wins.
							int status = Integer.parseInt(((DAOPropertyData)inst.DataList.elementAt(0)).Value);
							
							if(status == 0) {
								enabled = false;
								
								disabledImageUrl = ((DAOPropertyData)inst.DataList.elementAt(1)).Value;
								
								if(disabledImageUrl == null || disabledImageUrl.length() == 0) {
									// An empty URL falls back to an image path beside the
									// configured server URL.
									disabledImageUrl = Application.getTheConfig().getUrl() + "/../" + ConstantString.IMG_CAM_DISABLED;
								}
							}

							DAOPropertyData na = (DAOPropertyData)inst.DataList.elementAt(2);
							DAOPropertyData nb = (DAOPropertyData)inst.DataList.elementAt(3);
							DAOPropertyData nc = (DAOPropertyData)inst.DataList.elementAt(4);

							// Finding the minimum time from all timesets
							Vector<Integer> minuteValues = new Vector<Integer>(4);

							// The running minimum is included so the result is the least positive
							// value across all records. Example: a first record with 30, 0 and -5
							// gives 30; a second with 45, 10 and 0 then gives 10.
							minuteValues.add(minutesToNextTrigger);
							minuteValues.add(Integer.parseInt(na.Value));
							minuteValues.add(Integer.parseInt(nb.Value));
							minuteValues.add(Integer.parseInt(nc.Value));
							
							minutesToNextTrigger = leastPositiveMinuteInArray(minuteValues);
						}
					}
				}
			}
			
			// An exception anywhere above skips these assignments, leaving the previous status and
			// URL in place.
			int lastStatus = cameraStatus;
			offImageUrl = disabledImageUrl;
			cameraStatus = enabled ? 1 : 0;
			
			// Status changed, update image
			if(lastStatus != cameraStatus) {
				// Runs on this background thread; the downloader starts only once, and afterwards
				// its loop reads the new status itself.
				updateImageInBackground();
			}
		}
		catch(Exception ex) {
			Trace.WriteInfo("checkCameraStatus", ex.getMessage());
		}
		finally {
			// Only an enabled camera reschedules, so after a disabled result this method schedules
			// no further check.
			if(1 == cameraStatus) {
				// Zero means no record gave a positive minute value, so the 5-minute default is
				// used.
				if(minutesToNextTrigger <= 0) {
					minutesToNextTrigger = CAMERA_CHECK_INTERVAL_MINS;
				}
				
				final int mins = minutesToNextTrigger;
				
				// The timer is scheduled from the UI thread, and only while the viewer is still
				// active: closeViewer and onStop clear that flag before they cancel the timer.
				runOnUiThread(new Runnable() {
					public void run() {
						if(isViewerActive) {
							scheduleTimerForCameraStatus(mins);
						}
					}
				});
			}
		}
	}
	
	// Get the least positive minute value from the set of minutes.
	int leastPositiveMinuteInArray(Vector<Integer> arr) {
		// Zero also means none found yet, so the method returns 0 when no value is positive.
		// Example: 0, 12, -3 and 7 give 7.
		int min = 0;

		for(Integer i : arr) {
			if(i <= 0) {
				continue;
			}

			if(min == 0 || i < min) {
				min = i;
			}				
		}
		return min;
	}

	/**
	 * A subscription status of 1 or -1 lets the viewer continue; any other value closes it.
	 */
	void updateImageInBackground() {
		if(!isViewerActive) {
			return;
		}

		int status = Application.getThePurchaseManager().getSubscriptionStatus();
		
		if(1 != status && -1 != status) {
			closeViewer();
			return;
		}

		// Only one downloader thread is ever started. Its loop picks up later status changes.
		if(threadDownloader == null) {
			threadDownloader = new Thread(_runnableDownload);
			threadDownloader.start();
		}
	}
	
	/**
	 * One HttpClient serves every request of the loop and is shut down only after the loop ends.
	 * Passes follow each other with no delay, so the image refreshes as fast as downloads finish.
	 */
	void downloadImageFromUrl(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		InputStream in = null;

		while(isViewerActive) {
			
			// Pause this thread if paused
			if(isPaused) {
				try {
					synchronized (pauseLock)
					{
						// The thread waits here until onResume or onStop calls notify. The flags
						// are checked under the lock, so a notify cannot come before the wait.
						// After waking, it loops again if the activity is still paused.
						if(isPaused && isViewerActive) {
							pauseLock.wait();
						}
					}
				}
				catch (InterruptedException e) {}
				
				// Resumed
				if(isPaused) {
					continue;
				}
			}
			
			// Rechecked on each pass, so a lapsed subscription closes the viewer while images are
			// loading.
			int status = Application.getThePurchaseManager().getSubscriptionStatus();
			
			if(1 != status && -1 != status) {
				closeViewer();
				break;
			}
			
			url = (1 == cameraStatus) ? imageUrl : offImageUrl;
			in = null;

			try {
				HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
				StatusLine statusLine = httpResponse.getStatusLine();
				int statusCode = statusLine.getStatusCode();

				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity httpEntity = httpResponse.getEntity();
					in = httpEntity.getContent();

					synchronized (lock) {
						// Decoding inside the lock keeps showImage from scaling the bitmap while
						// it is being replaced.
						bitmap = BitmapFactory.decodeStream(in);						
					}
					
					// The view is touched only on the UI thread, through the Handler.
					_mHandler.post(_runnableShow);
				}
				else {
					Trace.WriteInfo("DownloadImage error", Integer.toString(statusCode));
					if(httpResponse.getEntity() != null) {
						// Consuming the body frees the connection for the next request on the same
						// client.
						httpResponse.getEntity().consumeContent();
					}
				}
			}
			catch (Exception e) {
				ExceptionThrown(e);
			}
			finally {
				if(in != null) {
					try { in.close(); } catch(Exception ex) {}
				}
			}			
		}
		httpClient.getConnectionManager().shutdown();
	}

	/**
	 * Runs on the UI thread. ScaleImg returns null on any failure, including when the last
	 * download decoded to no bitmap.
	 */
	void showImage() {
		if(!isViewerActive) {
			return;
		}
		
		try {
			Bitmap bitmapResized = null;
			
			synchronized (lock) {
				// Both screen dimensions are in pixels already, as the bitmap's are.
				int width = getScreenWidth();
				int height = getScreenHeight();
				
				bitmapResized = ScaleImg(bitmap, width, height);
			}
			
			BitmapDrawable bmpDrawable = new BitmapDrawable(bitmapResized);
			
			_imView.setBackgroundDrawable(bmpDrawable);
			
			firstLaunch = false;
		}
		catch(Exception ex) {
			ExceptionThrown(ex);
		}
	}
	
	/**
	 * Uses the full size of the default display in pixels.
	 */
	int getScreenWidth() {
		int screenWidth = 0;
		int screenHeight = 0;
		
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();  // deprecated
		screenHeight = display.getHeight();  // deprecated
		
		return screenWidth;
	}

	int getScreenHeight() {
		int screenWidth = 0;
		int screenHeight = 0;
		
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();  // deprecated
		screenHeight = display.getHeight();  // deprecated
		
		return screenHeight;
	}
	
	/**
	 * Returns 1 for portrait, 2 for landscape and 0 for any other orientation.
	 */
	public int getScreenOrientation()
	{
	    if(getResources().getConfiguration().orientation
	            == Configuration.ORIENTATION_PORTRAIT)
	    {
	        return 1;
	    }
	    else if(getResources().getConfiguration().orientation
	            == Configuration.ORIENTATION_LANDSCAPE)
	    {
	        return 2;
	    }

	    return 0;
	}
	
	/**
	 * Scales both axes by one factor, so the aspect ratio holds. Example: a 400x300 image at width
	 * 200 gives factor 0.5 and a 200x150 result. Returns null for width 0 or on any exception.
	 */
	public static Bitmap ScaleByWidth(Bitmap img, int width) {
		if(width == 0) {
			return null;
		}
		try {
			

			int nWidthOri = img.getWidth();
			int nHeightOri = img.getHeight();

			// calc for scale rate.
			float fScaleWidth = (float) width / (float) nWidthOri;

			Matrix matrix = new Matrix();
			matrix.postScale(fScaleWidth, fScaleWidth);
			return Bitmap
					.createBitmap(img, 0, 0, nWidthOri, nHeightOri, matrix,
							true);

		} catch (Exception e) {

		}

		return null;
	}
	
	/**
	 * Fit Bitmap to given sizes. Scale rate will keep origin rate. This will show full of bitmap.
	 */
	public static Bitmap ScaleImg(Bitmap img, int width, int height) {

		if(width == 0 || height == 0) {
			return null;
		}
		
		try {

			int nWidthOri = img.getWidth();
			int nHeightOri = img.getHeight();

			// calc for scale rate.
			float fScaleWidth = (float) width / (float) nWidthOri;
			float fScaleHeight = (float) height / (float) nHeightOri;

			Matrix matrix = new Matrix();

			// The smaller factor wins, so the whole image fits on screen. Example: a 640x480 image
			// on a 1080x1920 screen gives 1.6875 and 4.0; 1.6875 is used, producing 1080x810.
			if (fScaleWidth > fScaleHeight) {
				fScaleWidth = fScaleHeight;
			} else {
				fScaleHeight = fScaleWidth;
			}

			matrix.postScale(fScaleWidth, fScaleHeight);
			return Bitmap
					.createBitmap(img, 0, 0, nWidthOri, nHeightOri, matrix,
							true);

		} catch (Exception e) {

		}

		// Reached on any exception, such as a null img, so callers get null rather than an
		// exception.
		return null;
	}
	
	void ExceptionThrown(Exception ex) {
		Trace.WriteInfo("Exception Thrown", ex.getMessage());
	}

	void closeViewer() {
		// Clearing the flag first stops the downloader loop at its next check and blocks the
		// rescheduling queued by a pending status check.
		isViewerActive = false;

		if(timerCameraStatus != null) {
			timerCameraStatus.cancel();
			timerCameraStatus = null;
		}
		
		if(asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}

		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    if (isPaused) {
	    	synchronized (pauseLock) {
		    	// This only wakes the downloader if it was paused. The isPaused flag is cleared
		    	// first, under the lock, and the woken loop checks that flag.
		    	isPaused = false;
		    	pauseLock.notify();
	    	}
	    }
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	    
	    // The downloader reads this at the start of its next pass, so a request already running
	    // completes first.
	    isPaused = true;
	}

	@Override
	public void onStop() {
		super.onStop();

		// Clearing the flag before notify lets a paused downloader wake, find its loop condition
		// false and exit.
		isViewerActive = false;
		
		synchronized (pauseLock) {
			pauseLock.notify();
    	}
		
		if(timerCameraStatus != null) {
			timerCameraStatus.cancel();
			timerCameraStatus = null;
		}
		
		if(asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}

		// The activity finishes on every stop, so leaving the screen always ends the viewer.
		finish();
	}
}
