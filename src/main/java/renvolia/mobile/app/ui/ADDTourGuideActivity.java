/*
 * Shows a paged tour guide for the active layout, where each page is one visible TourGuide row
 * taken in cOrder order, with an optional title, an image fetched asynchronously, a rounded
 * content box and navigation buttons. onCreate sets layoutId, loads the page at currentRow through
 * getData and builds it with render. Next and Previous move currentRow, call getData again and
 * then render, which empties mainLayout and rebuilds it in place. getData fills the shared fields
 * (rows, title, imgUrl, imgAndroidUrl, txtContent) that render reads. On the last page the button
 * reads OK; it records the visit through auditGuideVisit, unless the layout reports it as already
 * visited, and then finishes the activity.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.IDevStore;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

public class ADDTourGuideActivity  extends AppCompatActivity{

    /**
     * Every view here except the content box is built on the activity taken from the app object
     * when this instance is constructed, not on this activity's own context; the content box uses
     * this.
     */
    private Activity _activity 	= ADDApp.getTheApp().getActivity();

    /**
     * parentLayout becomes the content view and holds only mainLayout; mainLayout holds the page
     * and is emptied and refilled by each render call.
     */
    private LinearLayout parentLayout = new LinearLayout(_activity);
    private LinearLayout mainLayout = new LinearLayout(_activity);
    /**
     * Zero-based index of the shown row within the query result; rows is the size of that result,
     * refreshed by each getData call.
     */
    private int currentRow=0;
    private int rows=0;

    private int layoutId = -1;
    private String imgUrl;
    private String imgAndroidUrl;
    private String txtContent;
    private String title;
    private DAOInstanceData guideRow;
    private DAOInstanceData iData;

    /**
     * Read in onCreate before render, which uses it for the content text color and both button
     * text colors.
     */
    public Constants.GetThemeColors themeColors;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        themeColors = StoreMgr.getConferenceMgr(Application.getMasterEventId()).GetThemeColors();

        // get layoutId of active layout
        layoutId =	Application.getTheLM().getActiveLayout().getId();

        // get data
        getData();

        // With no visible rows no view is built and setContentView is never called.
        if (rows > 0)
        {

            LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parentLayout.setOrientation(LinearLayout.VERTICAL);
            parentLayout.setLayoutParams(params);

            LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainLayout.setOrientation(LinearLayout.VERTICAL);

            mainLayout.setLayoutParams(mainParams);

            // render
            render();

            parentLayout.addView(mainLayout);

            setContentView(parentLayout);



        }


    }

    /**
     * Runs the whole TourGuide query again on each call and copies the row at currentRow into the
     * fields. The four columns are read by position, so indexes 0 to 3 must follow the SELECT
     * order cImage, cContent, cTitle, cImageAndroid. layoutId is the bound parameter, so it must
     * be set before the first call.
     */
    protected void getData() {
        iData = StoreMgr.getDevStore(Application.getTheLM().getActiveLayout().getEventId()).getRowsForRawSQL("Select cImage, cContent, cTitle, cImageAndroid From TourGuide Where ClayoutId = ? AND cIsVisible = 1 ORDER BY cOrder ASC",
                new String[]{Integer.toString(layoutId)});

        rows = iData.RecordList.size();
        if (iData.RecordList.size()>0)
        {
            guideRow = (DAOInstanceData) iData.RecordList.elementAt(currentRow);

            imgUrl = ((DAOPropertyData)guideRow.DataList.elementAt(0)).Value;
            txtContent=((DAOPropertyData)guideRow.DataList.elementAt(1)).Value;
            title = ((DAOPropertyData)guideRow.DataList.elementAt(2)).Value;
            imgAndroidUrl = ((DAOPropertyData)guideRow.DataList.elementAt(3)).Value;
        }
    }

    /**
     * Called only from the OK button. It writes one TourGuideAudit row unless the active layout
     * reports the guide as visited. Any exception is printed and traced but not rethrown, so the
     * OK click still goes on to finish the activity.
     */
    protected void auditGuideVisit()
    {
        if (!Application.getTheLM().getActiveLayout().layoutGuideVisited())
        {
            //audit the guide visit of the current attendee
            int eventId = Application.getMasterEventId();
            IDevStore store = StoreMgr.getDevStore(eventId);
            try
            {
                int attendeeId = Utilities.getNumericId(eventId);

                // The three bind values fill the three ? placeholders in the order they are added;
                // cDateTime is set in SQL by strftime('%s','now'), the current time in Unix
                // seconds.
                Vector binds = new Vector();//sql bind values
                binds.add(Integer.toString(attendeeId));
                binds.add(Integer.toString(layoutId));
                binds.add(Integer.toString(Application.getTheLM().getActiveLayout().getEventId())); // ConferenceId

                store.execRawSql("INSERT INTO TourGuideAudit (cId, cAttendeeId, cLayoutId, cDateTime, cConferenceId) " +
                                "VALUES (?, @ctx, ?, strftime('%s','now'), ?)",
                        binds, null);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Trace.WriteInfo("TourGuideActivity.auditGuideVisit", e.getMessage());
            }
        }
    }

    /**
     * Rebuilds the page from the current fields in this child order: the title if not empty, the
     * image placeholder, the content box if not empty, then the button bar. The placeholder index
     * is therefore 0 without a title and 1 with one.
     */
    protected void render()
    {
        if (rows > 0)
        {
            // Emptying first lets Next and Previous reuse mainLayout; without it the pages would
            // stack below each other.
            if (mainLayout.getChildCount() > 0){
                mainLayout.removeAllViews();
            }

            if ((title != null) && (title.length() > 0))
            {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 50, 10, 10);
                params.gravity = Gravity.CENTER;

                TextView txtTitle = new TextView(_activity);
                txtTitle.setLayoutParams(params);
                txtTitle.setText(title);
                txtTitle.setTextColor(Color.WHITE);
                txtTitle.setTextSize(20);
                mainLayout.addView(txtTitle);

            }

            //image view placeholder, directly after the title if there is one
            ImageView imageView = new ImageView(_activity);
            imageView.setAlpha((float)0.9);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,2);
            imageParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(imageParams);
            // The placeholder is only ever replaced, never shown, so a page whose image is skipped
            // or fails keeps an empty weighted slot.
            imageView.setVisibility(View.INVISIBLE);
            // The placeholder's index is captured before it is added so the async image callback
            // can swap in the loaded image at the same slot; it does so only while this placeholder
            // (the cookie's context) still holds that slot.
            final int imageIndex = mainLayout.getChildCount();
            mainLayout.addView(imageView, imageIndex);

            // The Android-specific image, when present, takes precedence over cImage.
            if ((imgAndroidUrl != null) && (imgAndroidUrl.length() >0))
            {
                imgUrl = imgAndroidUrl;
            }

            // The literal text "null" is treated the same as no image.
            if ((imgUrl != null) && (imgUrl.length()>0) && !imgUrl.equals("null"))
            {
                // Only relative paths starting with ./ or ../ and http or https URLs are fetched;
                // any other value leaves the placeholder as it is.
                if (imgUrl.startsWith("./") || imgUrl.startsWith("../") || imgUrl.startsWith("http://") || imgUrl.startsWith("https://"))
                {
                    ImageMgr.getImage(new Cookie("GET_IMAGE", "", imageView, Application.getMasterEventId()), imgUrl, new INotify()
                            {
                                /// <summary>
                                /// Callback notification after getting an image from ImageMgr.getImage
                                /// </summary>
                                public void Notify(ExecutionContext ctx, Response r)
                    {
                        Cookie cookie = (Cookie)ctx.getCookie();
                        // The page was left (Next/Previous) before its image came, or no image came.
                        if (mainLayout.getChildAt(imageIndex) != cookie.getContext2() || r.getRetObject() == null)
                            return;

                        // The replacement gets the placeholder's alpha, weight 2 and centering, so
                        // it fills the same slot under the same sizing rules.
                        ImageView imageView = new ImageView(_activity);


                        // The response object is taken as encoded image bytes and decoded with
                        // BitmapFactory; the drawable set on the view carries the activity's
                        // resources.
                        byte[] image = (byte[]) r.getRetObject();
                        Bitmap bitmap = BitmapFactory.decodeByteArray(image,0,image.length);
                        BitmapDrawable bmd = new BitmapDrawable(bitmap);

                        imageView.setImageDrawable(new BitmapDrawable(_activity.getResources(), bitmap));
                        imageView.invalidate();

                        imageView.setAlpha((float)0.9);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,2);
                        params.gravity = Gravity.CENTER;
                        imageView.setLayoutParams(params);

                        // delete placeholder
                        mainLayout.removeViewAt(imageIndex);
                        // insert imageview at place holder
                        mainLayout.addView(imageView, imageIndex);
                    }
                        });
                }
            }

            if  ((txtContent!= null) && (txtContent.length()>0))
            {
                //Instantiate a new GradientDrawable
                GradientDrawable shape = new GradientDrawable();

                //Specify corner radius
                shape.setCornerRadius(20);

                //Specify the fill color
                shape.setColor(Color.WHITE);

                LinearLayout textLayout = new LinearLayout(this);
                // In the vertical mainLayout, leftover height is shared by weight, 2 for the image
                // slot against 0.1 here, so the image takes most of it and this box grows mainly
                // with its wrapped text.
                LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,0.1f);
                containerParams.setMargins(50, 50, 50, 0);
                containerParams.gravity = Gravity.BOTTOM;
                textLayout.setLayoutParams(containerParams);
                textLayout.setBackgroundColor(Color.WHITE);

                // setBackground replaces the plain white color set just above with the rounded
                // white shape.
                textLayout.setBackground(shape);

                int txtContentPadding = 10;
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                param.setMargins(txtContentPadding, txtContentPadding, txtContentPadding, txtContentPadding);

                TextView txtContentView = new TextView(_activity);
                txtContentView.setLayoutParams(param);
                txtContentView.setText(txtContent);
                txtContentView.setTextColor(themeColors.getColor("THEME_DKGRAY"));
                txtContentView.setTextSize(15);
                // ScrollingMovementMethod lets long content scroll inside the text view.
                txtContentView.setMovementMethod(new ScrollingMovementMethod());
                textLayout.addView(txtContentView);

                mainLayout.addView(textLayout);
            }
            int btnPadding = 50;


            RelativeLayout buttonsLayout = new RelativeLayout(_activity);
            RelativeLayout.LayoutParams buttonsLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            buttonsLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
            buttonsLayout.setLayoutParams(buttonsLayoutParams);

            //Create a new gradient shape
            GradientDrawable normal = new GradientDrawable();

            //Assign corner radius and color for the GradientDrawable
            normal.setCornerRadius(ADDConstants.FieldSettings.BUTTON_CORNER_RADIUS);
            normal.setColor(Color.WHITE);


            RelativeLayout.LayoutParams nextBtnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nextBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            nextBtnParams.setMargins(btnPadding, btnPadding, btnPadding, btnPadding);

            // Starts as OK; the checks below relabel it Next where needed and attach its click
            // action.
            Button nextBtn = new Button(_activity);
            nextBtn.setLayoutParams(nextBtnParams);
            nextBtn.setText("OK");
            nextBtn.setTextColor(themeColors.getColor("THEME_COLOR1"));
            nextBtn.setBackgroundColor(Color.WHITE);
            nextBtn.setBackground(normal);


            RelativeLayout.LayoutParams previousBtnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            previousBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            previousBtnParams.setMargins(btnPadding, btnPadding, btnPadding, btnPadding);

            Button previousBtn = new Button(_activity);
            previousBtn.setLayoutParams(previousBtnParams);
            previousBtn.setText("Previous");
            previousBtn.setTextColor(themeColors.getColor("THEME_COLOR1"));
            previousBtn.setBackgroundColor(Color.WHITE);
            previousBtn.setBackground(normal);
            // Previous appears only from the second page on; INVISIBLE keeps its space, so the bar
            // keeps its size on the first page.
            if ((currentRow > 0) && (currentRow<rows) )
            {
                previousBtn.setVisibility(View.VISIBLE);
                previousBtn.setText("Previous");
                previousBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Moves back one row, for example from currentRow 2 to 1, reloads the
                        // fields for that row and rebuilds the page.
                        currentRow-=1;
                        getData();
                        if (rows > 0)
                            render();
                    }
                });
            }
            else
            {
                previousBtn.setVisibility(View.INVISIBLE);
            }
            // With rows 3, pages 0 and 1 get Next and page 2 gets OK.
            if (currentRow < (rows - 1))
            {
                nextBtn.setText("Next");
                nextBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        currentRow+=1;
                        getData();
                        if (rows>0)
                            render();
                    }
                });
            }
            else
            {
                //Instantiate a new GradientDrawable
                GradientDrawable okShape = new GradientDrawable();

                //Specify corner radius
                okShape.setCornerRadius(ADDConstants.FieldSettings.BUTTON_CORNER_RADIUS);

                //Specify the fill color
                okShape.setColor(Color.WHITE);

                // The last page's OK button gets its own rounded shape and extra padding in place
                // of the shared drawable.
                nextBtn.setPadding(60, 20, 60, 20);
                nextBtn.setBackground(okShape);

                nextBtn.setText("OK");
                nextBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Auditing runs before finish, so the visit is recorded as the guide
                        // closes.
                        auditGuideVisit();
                        finish();
                    }
                });
            }

            // add buttons
            buttonsLayout.addView(nextBtn);
            // Both buttons share one RelativeLayout, with Next aligned to the right edge and
            // Previous to the left.
            buttonsLayout.addView(previousBtn);

            mainLayout.addView(buttonsLayout);
        }
    }
}
