package renvolia.mobile.app.ui;

import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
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

/**
 * The sync settings of the settings custom view (ADDCustomView, component 2): the controls of
 * ADDSettingDialog (Sync Now, periodic sync on/off, work connected/offline) placed in a panel
 * instead of a dialog. The panel stays open, so the buttons are relabelled after each change.
 */
public class ADDSettings implements View.OnClickListener {

	/**
	 * Set only in Show; onClick and showStates read these buttons, so Show must run first.
	 */
	private Button connectionButton;
	private Button autosyncButton;
	private Button syncnowButton;

	public ADDSettings() {
	}

	/**
	 * The view is inflated with the field manager as the layout parent, but not attached to it;
	 * panel.add attaches it.
	 */
	public void Show(ADDPanel panel) {
		View view = LayoutInflater.from(panel.getFieldManager().getContext())
				.inflate(ADDConstants.CustomR.layout.settingsdialog(), panel.getFieldManager(), false);

		TextView explanation = (TextView) view.findViewById(ADDConstants.CustomR.id.SettingsDialog.Explanation());
		explanation.setText("The app synchronizes automatically. Typically you do not need to manually sync.\nSelect 'Sync Now' to synchronize server data with your device.");
		explanation.setMovementMethod(LinkMovementMethod.getInstance());

		// There is no dialog to close here.
		view.findViewById(ADDConstants.CustomR.id.SettingsDialog.cancelButton()).setVisibility(View.GONE);
		connectionButton = (Button) view.findViewById(ADDConstants.CustomR.id.SettingsDialog.connectionButton());
		autosyncButton = (Button) view.findViewById(ADDConstants.CustomR.id.SettingsDialog.autosyncButton());
		syncnowButton = (Button) view.findViewById(ADDConstants.CustomR.id.SettingsDialog.syncnowButton());
		connectionButton.setOnClickListener(this);
		autosyncButton.setOnClickListener(this);
		syncnowButton.setOnClickListener(this);
		showStates();

		panel.add(view);
	}

	/**
	 * Each toggle button offers the opposite of the current state; its tag records the state ("1" =
	 * on) that onClick toggles from.
	 */
	private void showStates() {
		// Periodic sync counts as on for any positive GetMCAutoSync value, and as off for zero or
		// a negative one.
		if (StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetMCAutoSync() > 0) {
			autosyncButton.setText(ADDConstants.CustomR.string.disable_periodic_sync());
			autosyncButton.setTag("1");
		} else {
			autosyncButton.setText(ADDConstants.CustomR.string.enable_periodic_sync());
			autosyncButton.setTag("0");
		}
		if (Application.WorkConnected()) {
			connectionButton.setText(ADDConstants.CustomR.string.work_disconnected());
			connectionButton.setTag("1");
		} else {
			connectionButton.setText(ADDConstants.CustomR.string.work_connected());
			connectionButton.setTag("0");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ADDConstants.CustomR.id.SettingsDialog.syncnowButton()) {
			// Only a signed-in user (a positive user id) can sync.
			if (Application.getUserId(Application.getMasterEventId()) > 0)
				Application.getTheVM().syncDataUser();
		}

		if (id == ADDConstants.CustomR.id.SettingsDialog.autosyncButton()) {
			// Only the result's message is shown; nothing reads errObj after the call.
			ErrorObject errObj = new ErrorObject(0, "");
			ActionRequestLocal actionReq = new ActionRequestLocal("", null, null, null, Application.getMasterEventId());
			DAOOpResult result;
			// The direction comes from the tag that showStates last set, not from a fresh read of
			// the config.
			if (autosyncButton.getTag().toString().compareTo("1") == 0)
				result = actionReq.DisableSync(errObj);
			else
				result = actionReq.EnableSync(errObj);
			Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(result.getMessage());
		}

		if (id == ADDConstants.CustomR.id.SettingsDialog.connectionButton()) {
			String message;
			// Config key 11 is the work-connected flag of the master event.
			if (connectionButton.getTag().toString().compareTo("1") == 0) {
				// Tag "1" means work connected, so writing "0" to the offline-mode config switches
				// to offline and "1" switches to connected, matching the messages.
				Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_OFFLINE_MODE, "0", Application.getMasterEventId());
				message = "You are now working offline.";
			} else {
				Application.getTheConfigMgr().setValue(Constants.ConfigId.CONFIG_ID_OFFLINE_MODE, "1", Application.getMasterEventId());
				message = "You are now working connected.";
			}
			Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus(message);
		}
		// Runs after every click, Sync Now included, so labels and tags follow the stored state.
		showStates();
	}
}
