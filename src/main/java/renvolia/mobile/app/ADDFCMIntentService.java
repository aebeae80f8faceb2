/*
 * Receives Firebase push messages and turns each one that names a conference into either an in-app
 * alert dialog or a system notification. onMessageReceived reads the string fields from the
 * message data, marks the push count for reset in the app's shared preferences and hands the
 * parsed ids to addNotification. addNotification first starts a data sync for the collapse key and
 * registers the "PushChannel" channel through createNotificationChannel. It then takes the alert
 * path when one of the app's two activity types is current and visible, and the notification path
 * otherwise. The notification path posts with a tag and id derived from the collapse key, so a
 * later push of the same kind replaces the earlier one.
 */
package renvolia.mobile.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.VersionMgr;
import renvolia.mobile.framework.ui.PubSubManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Vector;

public class ADDFCMIntentService extends FirebaseMessagingService {

    /**
     * Firebase calls this when the registration token changes; here the token is written to the
     * debug log.
     */
    @Override
    public void onNewToken(String s) {
        Log.d("BTFCM", "Refreshed token: " + s);
        String newRegistrationID = "" + s;
    }

    /**
     * Runs for every incoming message. The collapse key comes from the message itself, and every
     * other field is read as a string from its data map.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("onMessageReceived", "---------------------Received Message-----------------------------");
        String collapseKey = remoteMessage.getCollapseKey();
        String notificationCount = remoteMessage.getData().get("count");
        int count = 0;
        String conferenceID = remoteMessage.getData().get("conference");
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        String instance = remoteMessage.getData().get("instance");
        String attendee = remoteMessage.getData().get("attendee");
        // An absent or empty "count" leaves the badge number at 0. A non-numeric value throws
        // NumberFormatException, which this method does not catch, so nothing is saved or shown
        // for that message.
        if (notificationCount != null) if (!notificationCount.isEmpty())
            count = Integer.parseInt(notificationCount);
        // Only messages that carry a conference id are handled. A missing "instance" or
        // "attendee" counts as -1.
        if (conferenceID != null && !conferenceID.isEmpty()) {
            // commit writes synchronously, so the reset flag is on disk before addNotification
            // runs.
            SharedPreferences settings = getSharedPreferences((getApplicationContext().getPackageName()), MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(ConstantString.Misc.Reset_PN_COUNT, true);
            editor.commit();
            // The conference, instance and attendee values are parsed outside any try, so a
            // non-numeric value throws out of this method before addNotification is reached, after
            // the flag above is already saved.
            addNotification(title, message, collapseKey, Integer.parseInt(conferenceID), count, (instance == null) ? -1 : Integer.parseInt(instance), (attendee == null) ? -1 : Integer.parseInt(attendee));
        }
    }


    /**
     * eventID is the conference id, count becomes the badge number, and instID and attID may be
     * -1. Any Exception below is caught by the outer handler, logged and passed to
     * RenvoliaException.InnerException, so it does not leave this method.
     */
    private void addNotification(String title, String message, String collapseKey, int eventID, int count, int instID, int attID) {
        try {
            // nMgr may be null here. Channel creation then fails inside its own catch, and the
            // notification path later falls back to the system service.
            NotificationManager nMgr = ((NotificationManager) (ADDApp.getTheApp().getNotificationManager()));
            Activity act = null;
            boolean isShow = false;
            // The current screen activity wins over the app's stored activity. isShow becomes true
            // only when that activity is an ADDActivity or ADDScreenActivity and ADDApp reports it
            // visible; any exception leaves isShow false, which sends the push to the notification
            // path.
            try {
                if (ADDScreenActivity._currentActivity != null)
                    act = ADDScreenActivity._currentActivity;
                else
                    act = ADDApp.getTheApp().getActivity();
                if (act != null && act instanceof ADDActivity) {
                    isShow = ADDApp.isActVisible();
                } else if (act != null && act instanceof ADDScreenActivity) {
                    isShow = ADDApp.isActVisible();
                } else
                    isShow = false;
            } catch (Exception e) {
            }
            Context c = getApplicationContext();
            long when = System.currentTimeMillis();
            long[] vibratePattern = new long[]{0, 100, 200, 300};
            int defs = 0;
            if (isShow)
                defs = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | 0x10;
            else
                defs = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            int imgId = 0;
            // Systems newer than KitKat get the transparent icon and older ones the plain app
            // icon, and both are looked up by file name through ADDUtil.getResource.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                imgId = ADDUtil.getResource("app_icon_transparent.PNG");
            else
                imgId = ADDUtil.getResource("app_icon.PNG");

            // Registration runs for every push on both paths. Its channel id matches the one given
            // to the builder, and on Android 8 and later a notification without a registered
            // channel is not shown.
            createNotificationChannel(nMgr);
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this, "PushChannel")
                            .setSmallIcon(imgId)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setNumber(count)
                            .setWhen(when)
                            .setTicker(title)
                            .setDefaults(defs)
                            .setVibrate(vibratePattern)
                            .setAutoCancel(true);

            // The sync runs before anything is shown. With a version manager it syncs, for this
            // conference, the object ids listed comma-separated in the master event's
            // GCID_PN_SYNC_OBJECTS config; without one it passes the collapse key, parsed as an
            // int, to Application.addPendingObjectSync. A non-numeric key makes parseInt throw,
            // which is logged here and does not stop the push from being shown.
            try {
                VersionMgr vm = (VersionMgr) Application.getTheVM();
                if (collapseKey != null)
                    if (collapseKey.length() > 0) {
                        if (vm != null)
                            // Sync specific object/action
                            vm.SyncDataOnPN(Utilities.split_Int(StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue(Integer.toString(Constants.GlobalConfigId.GCID_PN_SYNC_OBJECTS)), ","), eventID);
                        else
                            Application.addPendingObjectSync(Integer.parseInt(collapseKey), eventID);
                    }
            } catch (Exception e) {
                Log.e("---Renvolia Exception---", "custom " + e.getMessage());
            }

            // Foreground path: the active layout's event gets its notifications refreshed through
            // the device factory's ResetPN, which skips the refresh while a call is in progress.
            // Failures there are ignored so the alert still shows.
            if (isShow == true) {
                try {
                    int currentEvent = Application.getTheLM().getActiveLayout().getEventId();
                    Application.getTheApp().GetDeviceFactory().ResetPN(currentEvent,false);
                } catch (Exception e) {
                    // Do Nothing
                }
                //Show Alert Message
                final Activity dialogActivity = act;
                Runnable showAlert = new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(dialogActivity);
                        // The title and message appear on two lines. Both buttons dismiss the
                        // dialog, and only View can load a layout.
                        builder.setMessage(title + "\n" + message)
                                .setCancelable(true)
                                .setPositiveButton("View", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        try {
                                            // Collapse key 23016 opens the announcement details
                                            // layout for this instance. Any other key only
                                            // dismisses the dialog.
                                            if (String.valueOf(Constants.ObjectIds.OBJID_CEALERT).equals(collapseKey)) {
                                                int contextPropId = Constants.Property.PROPID_CEALERT_ID;
                                                int layoutId = Constants.Layout.LAYOUT_BEE_MC_PN_ANNOUNCEMENT_DETAILS;
                                                Vector lps = new Vector();
                                                // The layout context carries the push's instance id
                                                // under PROPID_CEALERT_ID, and the layout is loaded
                                                // for the push's conference rather than the active
                                                // one.
                                                lps.add(PubSubManager.createLayoutContext(-1, contextPropId, instID, -1, Integer.toString(layoutId), -1));
                                                Application.getTheLM().Load(layoutId, lps, eventID);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                };
                // The alert is handed to the application's queue instead of being shown from this
                // method. With no application object the alert is dropped and no notification is
                // posted either.
                if (Application.getTheApp() != null)
                    Application.getTheApp().Enqueue(showAlert);
                else
                    return;
            } else {
                // Show notification
                Intent notificationIntent = new Intent(c, ADDActivity.class);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The extra is formatted as collapseKey_instanceId_eventId_attendeeId, for example
                // "23006_5_12_7". The activity depends on this order. A push without a collapse key
                // has no extra, so tapping it only opens the app.
                if (collapseKey != null)
                    notificationIntent.putExtra(ConstantString.Misc.SELECTED_PN, collapseKey + "_" + Integer.toString(instID) + "_" + Integer.toString(eventID) + "_" + Integer.toString(attID));
                PendingIntent contentIntent;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    // Android 12+ requires an explicit mutability flag. The request code follows
                    // the notification's tag, so FLAG_UPDATE_CURRENT only updates the extras of
                    // the notification that this one replaces.
                    contentIntent = PendingIntent.getActivity(c, (collapseKey + "_" + instID).hashCode(),
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }else{
                    contentIntent = PendingIntent.getActivity(c, (collapseKey + "_" + instID).hashCode(),
                            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                builder.setContentIntent(contentIntent);
                int notifyID = ADDConstants.CustomR.id.CK_notifId();
                // Keys 23016 and 23006 get their own notification ids, and every other key,
                // or none, shares one id.
                if (String.valueOf(Constants.ObjectIds.OBJID_CEALERT).equals(collapseKey))
                    notifyID = ADDConstants.CustomR.id.CK_ancId();
                else if (String.valueOf(Constants.ObjectIds.OBJID_CONF_MESSAGE).equals(collapseKey))
                    notifyID = ADDConstants.CustomR.id.CK_msgId();

                Notification notification = builder.build();

                if (isShow == false) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                notification.defaults |= Notification.DEFAULT_SOUND;
                if (isShow == true) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }
                // A manager missing from the app falls back to the system notification service, so
                // posting does not depend on ADDApp having one.
                if (nMgr == null) {
                    nMgr = ((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE));
                }
                // Example: key "23006" with instance 5 is posted with tag "23006_5" and the
                // message id, so a second push for the same instance replaces the first, while a
                // push for another instance shows alongside it. Without a collapse key the tag
                // becomes "null_" followed by the instance id.
                nMgr.notify(collapseKey + "_" + Integer.toString(instID), notifyID, notification);
            }
        }
        catch (Exception e) {
            Log.e("---Renvolia Exception---", "custom" + e.getMessage());
            RenvoliaException.InnerException(e);
            e.printStackTrace();
        }
    }

    /**
     * Builds and registers the channel through reflection, so NotificationChannel is looked up
     * only at run time. Where that class does not exist, Class.forName throws; the exception is
     * logged and the method returns without a channel. Creating a channel whose id already exists
     * does not add a second one, so repeated calls are harmless.
     */
    private void createNotificationChannel(NotificationManager notificationManager) {
        try {
            CharSequence name = "Notifications";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String CHANNEL_ID = "PushChannel";

            // Create a NotificationChannel using reflection
            Class<?> notificationChannelClass = Class.forName("android.app.NotificationChannel");
            Constructor<?> notificationChannelConstructor = notificationChannelClass.getDeclaredConstructor(String.class, CharSequence.class, int.class);
            Object notificationChannel = notificationChannelConstructor.newInstance(CHANNEL_ID, name, importance);
            // Register the NotificationChannel using reflection
            Class<?> notificationManagerClass = notificationManager.getClass();
            Method createNotificationChannelMethod = notificationManagerClass.getDeclaredMethod("createNotificationChannel", notificationChannelClass);
            createNotificationChannelMethod.invoke(notificationManager, notificationChannel);
            Log.d("MyApp", "Notification channel created successfully");
        } catch (Exception e) {
            Log.e("MyApp", "Creating notification channel failed", e);
        }
    }
}
