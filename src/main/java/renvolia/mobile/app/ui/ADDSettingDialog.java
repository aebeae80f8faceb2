/*
 * Shows the app's data-sync dialog with Sync Now, Cancel, auto-sync and connection buttons, all
 * handled by one click listener. onCreate sets the title when a title view exists, loads the
 * layout, fills in the explanation text and labels the two toggle buttons from the current config.
 * It also stores each toggle's state in the button tag as "1" or "0". onClick reads the clicked
 * view's id and those tags to decide what to change, shows a status message for the toggles, and
 * then closes the dialog.
 */
package renvolia.mobile.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.framework.ActionRequestLocal;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOOpResult;

public class ADDSettingDialog extends Dialog implements View.OnClickListener{

    private Button connectionButton;
    private Button autosyncButton;
    private Button cancelButton;
    private Button syncnowButton;
    public  ADDSettingDialog(Context context){
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int TITLE_BAR=android.R.id.title;
        TextView titleTv = findViewById(TITLE_BAR);
        // The window may have no title view, so the title is set only when one is found.
        if (titleTv != null) {
            titleTv.setText("App Data Synch");
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        }
        setContentView(ADDConstants.CustomR.layout.settingsdialog());
        TextView explanation= findViewById(ADDConstants.CustomR.id.SettingsDialog.Explanation());
        explanation.setText("The app synchronizes automatically. Typically you do not need to manually sync.\n" + "Select 'Sync Now' to synchronize server data with your device.");
        // Link handling lets any links in the explanation text respond to taps.
        explanation.setMovementMethod(LinkMovementMethod.getInstance());
        cancelButton = findViewById(ADDConstants.CustomR.id.SettingsDialog.cancelButton());
        connectionButton = findViewById(ADDConstants.CustomR.id.SettingsDialog.connectionButton());
        autosyncButton = findViewById(ADDConstants.CustomR.id.SettingsDialog.autosyncButton());
        syncnowButton = findViewById(ADDConstants.CustomR.id.SettingsDialog.syncnowButton());

        cancelButton.setOnClickListener(this);
        connectionButton.setOnClickListener(this);
        autosyncButton.setOnClickListener(this);
        syncnowButton.setOnClickListener(this);
        // Both toggles are hidden, but their labels and tags are still set below, so onClick finds
        // a consistent state if they are shown.
        connectionButton.setVisibility(View.GONE);
        autosyncButton.setVisibility(View.GONE);
        // A positive auto-sync setting means sync is on, so the button offers to disable it and
        // its tag is "1".
        if (StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCAutoSync() > 0) {
            autosyncButton.setText(ADDConstants.CustomR.string.disable_periodic_sync());
            autosyncButton.setTag("1");
        } else {
            autosyncButton.setText(ADDConstants.CustomR.string.enable_periodic_sync());
            autosyncButton.setTag("0");
        }
        // When connected, the button offers to disconnect and its tag is "1".
        if (Application.WorkConnected()) {
            connectionButton.setText(ADDConstants.CustomR.string.work_disconnected());
            connectionButton.setTag("1");
        } else {
            connectionButton.setText(ADDConstants.CustomR.string.work_connected());
            connectionButton.setTag("0");
        }
    }
    @Override
    public void onClick(View clickview) {
        int selectedId = clickview.getId();
        if (selectedId == ADDConstants.CustomR.id.SettingsDialog.syncnowButton()) {
            // Sync runs only when the master event has a positive user id; otherwise the click
            // just closes the dialog.
            if(Application.getUserId(Application.getMasterEventId())>0){
                Application.getTheVM().syncDataUser();
            }

        }

        if (selectedId == ADDConstants.CustomR.id.SettingsDialog.autosyncButton()) {
            ErrorObject errObj = new ErrorObject(0, "");
            // The request is built for the master event; errObj is passed to the enable or disable
            // call along with it.
            ActionRequestLocal actionReq = new ActionRequestLocal("", null, null, null, Application.getMasterEventId());
            DAOOpResult result ;
            // Tag "1" means auto-sync was on when the dialog opened, so the click disables it; any
            // other tag enables it.
            if (autosyncButton.getTag().toString().compareTo("1") == 0) {
                // DISABLE Sync
                result = actionReq.DisableSync(errObj);
            } else {
                // ENABLE Sync
                result = actionReq.EnableSync(errObj);
            }
            Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(result.getMessage());
        }

        if (selectedId == ADDConstants.CustomR.id.SettingsDialog.connectionButton()) {
            String conmsg;
            // Tag "1" writes offline-mode config "0" and reports working offline; tag "0" writes
            // "1" and reports working connected.
            if (connectionButton.getTag().toString().compareTo("1") == 0) {
                Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_OFFLINE_MODE, "0", Application.getMasterEventId());
                conmsg = "You are now working offline.";
            } else {
                Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_OFFLINE_MODE, "1", Application.getMasterEventId());
                conmsg = "You are now working connected.";
            }

            Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(conmsg);
        }
        // Every click closes the dialog, including Cancel, which has no branch of its own.
        dismiss();
    }
}
