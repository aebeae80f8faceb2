/*
 * Shows a terms-and-conditions screen as its own activity and reports whether the user accepted.
 * show() stores the caller's callback in ADDMainScreen under an id and launches a new instance
 * with that id in the intent. onCreate takes the callback back out and builds the whole screen in
 * showTC. A button click sends its status to the server through CommMgr with this activity as the
 * INotify. Notify then closes the progress dialog, finishes on any status other than 1, records
 * acceptance in config on 1, and passes the status to the callback.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevTAndC;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;

import java.util.HashMap;

/**
 * The framework drives this class through IDevTAndC (setCallback, then show) and delivers the save
 * request's response through INotify.
 */
public class ADDTAndC extends Activity implements IDevTAndC, INotify 
{
	/**
	 * Root vertical container that stacks, in order, header, layout title band, content frame, ads
	 * strip and footer, as added in showTC.
	 */
	private LinearLayout _rootfm;
	private LinearLayout _headerfm;
	private LinearLayout _lytfm;
	private LinearLayout _fm;
	private LinearLayout _Adsfm;
	private LinearLayout _footerfm;
	/**
	 * Created lazily by ShowProgress and reused, so at most one dialog exists per activity;
	 * stopProgress dismisses it.
	 */
	ProgressDialog _progressdialog;

	/**
	 * In the instance that calls show() this is set by setCallback; in the launched instance it is
	 * restored in onCreate from ADDMainScreen.
	 */
	ICallBack _callBack;
	
	/**
	 * Loaded at the start of showTC; addAds and setHFPanel read colours from it, so they must run
	 * after that load.
	 */
	private Constants.GetThemeColors themeColors;
	
	/**
	 * Assigned only by the ButtonOnClickListener constructor; Notify uses it to finish the screen,
	 * which works because both buttons' listeners are built in showTC before any click.
	 */
	ADDTAndC _activity;
	ADDContainer _container;

	@Override
	public void show()
	{
		// An ICallBack object cannot travel inside an Intent, so it is parked in ADDMainScreen and
		// only the returned int id goes in the extras.
		int id = ADDMainScreen.put(_callBack);
		Activity a;
		
		// Starts from the active layout's screen activity when a layout is active, otherwise from
		// the application's main activity.
		if(Application.getTheLM().getActiveLayout()!=null)
		{
			ADDContainer ddc=(ADDContainer)Application.getTheLM().getActiveLayout().getContainer();
			a=ddc.screen.getScreenActivity();
		}
		else
		{
			a=ADDApp.getTheApp().getActivity();
		}
		Intent intent = new Intent(a.getBaseContext(),ADDTAndC.class);
		// NEW_TASK is needed because the intent is started from a base context rather than an
		// Activity; NO_HISTORY keeps the screen off the back stack once the user leaves it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.putExtra("id",id);
		a.getBaseContext().startActivity(intent);
	}
	
	@Override
	public void setCallback(ICallBack callback)
	{
		_callBack = callback;
	}
	
	// @see android.app.Activity#onCreate(android.os.Bundle)
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Expects the "id" extra put there by show().
		int id = extras.getInt("id");
		// remove takes the entry out of ADDMainScreen, so each stored callback is handed to one
		// launched screen only.
		_callBack = (ICallBack)ADDMainScreen.remove(id);
		
		try {
			// Registration failures are only printed, so the screen is still built and shown.
			ADDApp.getTheApp().setTnCActivity(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		showTC();
	}
	
	/**
	 * Rebuilds the full view tree from scratch on every call, including after rotation; the order
	 * of the addView calls on _rootfm sets the vertical order on screen.
	 */
	public void showTC() 
	{
		//set theme
		themeColors=StoreMgr.getConferenceMgr(Application.getCurrentEventId()).GetThemeColors();

		String message="";
		String title="";

		HashMap attrs = ActionRequestLocal.getEventAttributes((Application.getCurrentEventId()));
		// With no event attributes, the message and title stay empty strings; when attributes
		// exist, both TNCMESSAGE and TNCTITLE are expected among them.
		if(!attrs.isEmpty())
		{
			message=attrs.get("TNCMESSAGE").toString();
			title=attrs.get("TNCTITLE").toString();
		}

		_rootfm = new LinearLayout(this);
		_rootfm.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams rootParams= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1);
		_rootfm.setLayoutParams(rootParams);
		
								
		
		_headerfm = new LinearLayout(this);
		_headerfm.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams headerParams= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,0);
		_headerfm.setLayoutParams(headerParams);
		_rootfm.addView(_headerfm);
		
		
		_lytfm = new LinearLayout(this);
		_lytfm.setOrientation(LinearLayout.VERTICAL);
		_lytfm.setBackgroundColor(themeColors.getColor("LYTHDR_BGCOLOR"));
		_rootfm.addView(_lytfm);
		
		_fm = new LinearLayout(this);
		_fm.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams fmlayoutParams= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1);
		fmlayoutParams.gravity=Gravity.CENTER;
		_fm.setLayoutParams(fmlayoutParams);
		
		// The content column sits inside a FrameLayout with weight 1, so it takes whatever height
		// the header, title band, ads and footer leave.
		FrameLayout fmParent=new FrameLayout(this);
		fmParent.addView(_fm);
		fmParent.setVerticalScrollBarEnabled(false);
		
		LinearLayout.LayoutParams fmParentParams= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1);
		fmParentParams.gravity=Gravity.CENTER;
		fmParent.setLayoutParams(fmParentParams);
		
		
		_rootfm.addView(fmParent);
		
		_Adsfm = new LinearLayout(this);
		_Adsfm.setOrientation(LinearLayout.VERTICAL);
		_rootfm.addView(_Adsfm);
		
		_footerfm = new LinearLayout(this);
		LinearLayout.LayoutParams footerParams= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,0);
		footerParams.gravity=Gravity.CENTER_HORIZONTAL;
		_footerfm.setLayoutParams(footerParams);
		_footerfm.setOrientation(LinearLayout.VERTICAL);
		_footerfm.setGravity(Gravity.CENTER_HORIZONTAL);
		_rootfm.addView(_footerfm);
		
		
		
		
		// An empty title still passes the null check in setTitle, but setHFPanel never adds header
		// text, so the header shows only header.png.
		setTitle("","header.png");

		setLytTitle(title);

		// The footer text comes from the master event's global config and has no image.
		setFooter(StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetAppfooter(), null);

		showAds(null,"sponsor.png");
						
		 
		TextView view= new TextView(this);
		view.setText(Html.fromHtml(message));	
		// Makes links inside the HTML message clickable.
		view.setMovementMethod(LinkMovementMethod.getInstance());
		// The empty TextViews before and after the message act as vertical spacers.
		_fm.addView(new TextView(this));
		_fm.addView(view);
		_fm.addView(new TextView(this));
		
		// Each button is 2 × 120 dp wide, converted to pixels by the device info.
		int halfButtonWidth=((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(120);
		int textSize=ADDConstants.FieldSettings.BUTTON_FONTSIZE;
		LinearLayout btnLayout = new LinearLayout(this);
		btnLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams btnlayoutParams= new LinearLayout.LayoutParams(-3,LayoutParams.WRAP_CONTENT);
		btnlayoutParams.gravity=Gravity.CENTER;
		
		Button acceptButton= new Button(this);
		acceptButton.setLayoutParams(btnlayoutParams);
		acceptButton.setWidth(halfButtonWidth * 2);
		acceptButton.setText("Accept");
		acceptButton.setOnClickListener(new ButtonOnClickListener(this));
		acceptButton.setTextSize(textSize);
		acceptButton.setGravity(Gravity.CENTER);
		// These tags are the status values: onClick parses them, so Accept sends 1 and Cancel
		// sends 0.
		acceptButton.setTag("1");
		
		
		Button cancelButton= new Button(this);
		cancelButton.setLayoutParams(btnlayoutParams);
		cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(new ButtonOnClickListener(this));
		cancelButton.setWidth(halfButtonWidth * 2);
		cancelButton.setTextSize(textSize);
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setTag("0");

		btnLayout.addView(acceptButton);
		btnLayout.addView(cancelButton);
		
		_fm.addView(btnLayout);
		
		

		// Replaces any previous content, so a rebuild after rotation does not stack two trees.
		super.setContentView(_rootfm,rootParams);
	}

	
	
	
	//overide it for change in rotation.
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		// Rebuilds the screen so its sizes and scaled bitmaps are recomputed for the new
		// configuration.
		showTC();
	}
	
	@Override
	public void onStop()
	{
		// Dismisses the dialog before the activity stops so it does not stay attached to a screen
		// that is no longer visible.
		stopProgress();
		super.onStop();
	}
	public void stopProgress()
	{
		try
		{
			// The null and isShowing checks let this be called repeatedly or before any dialog
			// exists; any exception is logged and swallowed.
			if(_progressdialog != null && _progressdialog.isShowing())
				_progressdialog.dismiss();
		}
		catch(Exception e)
		{
			RenvoliaException.InnerException(e);
			e.printStackTrace();
		}
	}
	
	
	public void showAds(String AdsText,String AdsImageName)
	{
		// Decodes the named drawable, then scales it by height to ADS_HEIGHT before it is wrapped
		// in an ImageView.
		Bitmap AdsImage = BitmapFactory.decodeResource(this.getResources(),ADDUtil.getResource(AdsImageName));

		LinearLayout adsLayout=new LinearLayout(ADDApp.getTheApp().getActivity().getApplicationContext());
		AdsImage=ADDUtil.ScaleByHeight(AdsImage,ADDConstants.PANEL.ADS_HEIGHT);
		BitmapDrawable drawableAdsImage=new BitmapDrawable(AdsImage);

		ImageView imgView = new ImageView(ADDApp.getTheApp().getActivity().getApplication());
		imgView.setImageBitmap(AdsImage);
		imgView.setAdjustViewBounds(true);
		imgView.setScaleType(ImageView.ScaleType.CENTER);
		imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,0));
		adsLayout.addView(imgView);

		addAds(null,adsLayout); 
	}
		
	public void addAds(ADDPanel panelToDisplay,View adstoDisplay)
	{
		// Clears the strip first, so only the latest ad view is shown.
		_Adsfm.removeAllViews();
		_Adsfm.setBackgroundColor(themeColors.getColor("ADS_BG_COLOR"));
		
		LinearLayout.LayoutParams adsParams= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,0);
		adsParams.gravity=Gravity.CENTER;
		adstoDisplay.setLayoutParams(adsParams);

		
		LinearLayout.LayoutParams adsStripParams= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,0);
		_Adsfm.setLayoutParams(adsStripParams);
		_Adsfm.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
		adsStripParams.gravity=Gravity.CENTER;
		_Adsfm.addView(adstoDisplay);
	}


	public void setTitle(String title,String imgName)
	{
		Bitmap headerImg=null;
		title=title.trim();
		// With a null imgName, headerImg stays null and setHFPanel adds no image.
		if(title!=null)
		{
			if(imgName!=null)
			{
				headerImg = BitmapFactory.decodeResource(getResources(),ADDUtil.getResource(imgName));
			}
			// abId 0 with fIdType 1 selects the header branch; -1 as an ARGB colour int is opaque
			// white.
			setHFPanel(_headerfm,title,headerImg,0,1,-1);
		}
	}

	public void setLytTitle(String title)
	{
		TextView lytView= new TextView(this);
		lytView.setText(title);
		lytView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,ADDConstants.FieldSettings.LYT_HDR_FONTSIZE);
		lytView.setTypeface(lytView.getTypeface(), Typeface.BOLD);
		lytView.setTextColor(Color.WHITE);
		LayoutParams lytviewlayoutParams= new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.FILL_PARENT);
		lytView.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		lytviewlayoutParams.gravity=Gravity.CENTER;
		lytView.setLayoutParams(lytviewlayoutParams);
		lytView.setLines(1); 
		lytView.setMaxLines(1); 
		lytView.setHorizontalScrollBarEnabled(true); 
		lytView.setMarqueeRepeatLimit(1); 
		lytView.setInputType(InputType.TYPE_NULL); 
		lytView.setSelected(true); 
		lytView.setEllipsize(TextUtils.TruncateAt.MARQUEE); 
		lytView.setLayoutParams(lytviewlayoutParams);
		_lytfm.addView(lytView);
	}

	public void setFooter(String title,String imgName)
	{
		Bitmap footerImg=null;
		Application.getTheAM(Application.getMasterEventId()).GetPtAd();

		// abId 0 with fIdType 2 selects the footer branch; footerImg is always null here, so only
		// the text is added.
		setHFPanel(_footerfm,title,footerImg,0,2,themeColors.getColor("APPFOOTERBGCOLOR"));
	}

	/**
	 * abId 0 selects the header/footer styling, where fIdType 1 means header and anything else
	 * means footer; a non-zero abId selects a plain left-aligned title. iColor is the background
	 * colour.
	 */
	private void setHFPanel(ViewGroup fm, String title, Bitmap fimg, int abId,int fIdType, int iColor)
	{
		TextView textView= new TextView(this);
		if(title!=null)
		{
			textView.setText(title);
		}
		BitmapDrawable drawableImg=new BitmapDrawable(fimg);
		ImageView imgView = new ImageView(this){
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);

				int width = MeasureSpec.getSize(widthMeasureSpec);
				// Keeps the image's aspect ratio at the available width. For example, width 1080
				// with a 640×100 drawable gives 1080*100/640 = 168, since integer division drops
				// the .75.
				int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
				setMeasuredDimension(width, height);
			}
		};
		imgView.setAdjustViewBounds(true);
		imgView.setImageDrawable(drawableImg);

		if(abId==0)
		{
			if(fIdType==1)// header
			{
				textView.setTextColor(themeColors.getColor("APPTITLECOLOR"));
				imgView.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams topbanner= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,0.9f);
				topbanner.bottomMargin=0; //between ads and lyt
				topbanner.topMargin=0;
				topbanner.gravity=Gravity.CENTER;
				topbanner.height=((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(ADDConstants.PANEL.HEADER_HEIGHT);

				imgView.setLayoutParams(topbanner);
			}
			else// footer
			{
				textView.setTextColor(themeColors.getColor("APPFOOTERCOLOR"));
				textView.setTextSize(ADDConstants.PANEL.FOOTER_FONTHEIGHT);
				LinearLayout.LayoutParams lpImg= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,1);
				lpImg.gravity=Gravity.LEFT;
				lpImg.leftMargin=((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0);
				lpImg.bottomMargin=((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0);
				lpImg.topMargin=((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0);

				LinearLayout.LayoutParams lpt= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lpt.rightMargin=0;
				textView.setLayoutParams(lpt);

				imgView.setLayoutParams(lpImg);
				textView.setLayoutParams(lpt);
				textView.setGravity(Gravity.CENTER);
			}
		}
		else
		{
			LinearLayout.LayoutParams lpt= new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT,0);
			int titleColor=themeColors.getColor("COMPTITLECOLOR");
			lpt.gravity=Gravity.LEFT;
			textView.setPadding(((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(0),0,0,0);
			textView.setTextColor(titleColor);
			textView.setLayoutParams(lpt);
		}
		// The image view is added only when a bitmap was supplied, so the custom onMeasure always
		// has a drawable to read.
		if(fimg!=null)
			fm.addView(imgView);
		// Text is added only for abId 0 outside the header, so in practice only the footer shows
		// its title text.
		if(!(fIdType==1 && abId==0))
		{
			if(abId==0)
			{
				if(title!=null)
				{
					fm.addView(textView);
				}
			}
		}
		textView.setBackgroundColor(iColor);
		// Only the header/footer case tints the whole container; the title case colours just the
		// text view.
		if(abId==0) fm.setBackgroundColor(iColor);
	}
	
	/**
	 * Shows a progress dialog, then sends the status asynchronously with this activity as the
	 * listener; Notify reads the status back from the cookie.
	 */
	public void saveTnCStatus(int status)
	{
		try
		{	
			ShowProgress(null);
			CommMgr.execute(false,new Cookie ("CU_SAVE_TANDC_STATUS",null,status,Application.getCurrentEventId()),"CU_SAVE_TANDC_STATUS",this,new Object[]{status});
		}
		catch(Exception e)
		{
			RenvoliaException.InnerException(e);
		}	

	}
	public void ShowProgress(String Message)
	{
		// Reuses one dialog across calls; a null message falls back to "Loading...".
		if (_progressdialog == null) 
			_progressdialog = new ProgressDialog(this);

		if (Message == null) 
			Message = "Loading...";

		_progressdialog.setMessage(Message);
		_progressdialog.setIndeterminate(true);
		_progressdialog.setCancelable(false);
		_progressdialog.show();
	}
	
	@Override
	public void Notify(ExecutionContext context, Response response)
	{
		Cookie cookie=(Cookie)context.getCookie();
		
		// Responses to any other method are ignored.
		if(cookie.getMethod().equals("CU_SAVE_TANDC_STATUS"))
		{
			stopProgress();
		
			// Unboxes the status that saveTnCStatus placed in the cookie.
			int status=(Integer)cookie.getContext2();
			
			if(status!=1)
			{
				_activity.finish();
			}
			// Accepted: config 9 (CONFIG_ID_TERMSNCONDITION) keeps the terms from being asked again
			if(status==1)
				Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_TERMSNCONDITION, "1", Application.getCurrentEventId());
			
			// A progress dialog is shown for either status before the callback runs; the callback
			// receives the status and decides what follows.
			ShowProgress("Downloading, please do not abort. This may take a few moments." );
			_callBack.Call(null,status);
		}
	}

	class ButtonOnClickListener implements View.OnClickListener 
	{

		/**
		 * Every listener writes the same activity into _activity, so creating two listeners leaves
		 * one consistent value.
		 */
		ButtonOnClickListener(ADDTAndC activity)
		{
		_activity=activity;	
		}
		@Override
		public void onClick(View v) 
		{
			// Turns the clicked button's tag into the status, 1 for Accept and 0 for Cancel.
			int status =Integer.parseInt(v.getTag().toString());
			saveTnCStatus(status);	
		}

	}
}
