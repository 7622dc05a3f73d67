/*
 * Runs continuous location sharing as a foreground service. onStartCommand either handles the stop
 * action from its own notification, or marks real-time mode on in the session, shows the ongoing
 * notification and requests updates through LocationHelper. onDestroy marks the mode off and
 * removes the updates. Fixes reach the server only through the availability callback, which sends
 * the last known location when it is accurate to 40 m; direct results and unavailability are
 * ignored.
 */
package com.renvovan.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.renvovan.utils.PreferenceStore;
import com.renvovan.utils.SessionManager;
import com.renvovan.fmlocator.DashboardActivity;
import com.renvovan.fmlocator.R;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

public class RealtimeLocationService extends Service implements LocationHelper.LocationListener {


    private LocationHelper locationHelper;
    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // NotificationChannel exists from API 26 only. The builder below posts to this same
        // "realtime_location" id, which older versions ignore.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("realtime_location", "RealTime Location", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        locationHelper = new LocationHelper(this, this);
        Toast.makeText(this, "Real time location update is enabled", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reset here as well as at the stop action, so the flag is cleared however the service
        // ends.
        SessionManager.getInstance().setRealTime(false);
        if (locationHelper != null) {
            locationHelper.removeUpdates();
        }
        Toast.makeText(this, "Real time location updated is disabled", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as delivered when the system restarts a START_STICKY service, is treated
        // as a start, not a stop.
        if (intent != null && "com.renvovan.services.realtime.service.STOP_SERVICE".equals(intent.getAction())) {
            SessionManager.getInstance().setRealTime(false);
            stopSelf();
            // Returns the base class's value instead of START_STICKY, after stopSelf has already
            // been requested.
            return super.onStartCommand(intent, flags, startId);
        }
        SessionManager.getInstance().setRealTime(true);
        Intent stopServiceIntent = new Intent("com.renvovan.services.realtime.service.STOP_SERVICE");
        stopServiceIntent.setClass(this, RealtimeLocationService.class);
        PendingIntent pendingIntent;
        // The notification's stop button sends this action in a direct intent to this
        // service.
        pendingIntent = PendingIntent.getService(this, 0, stopServiceIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "realtime_location");
        builder.setContentTitle("Location Service");
        builder.setContentText("real time location update is enabled");
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setSmallIcon(R.mipmap.ic_notification);
        builder.addAction(new NotificationCompat.Action(0, "stop", pendingIntent));
        Intent i = new Intent(this, DashboardActivity.class);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT));
        Notification notification = builder.build();
        // A repeated start calls this again with the same id and a rebuilt notification.
        startForeground(2154, notification);
        LocationRequest request = LocationHelper.createRequest();
        // Every start command requests again, passing the same callback object held by the helper.
        locationHelper.requestUpdates(request);
        return START_STICKY;
    }

    @Override
    public final void onLocationAvailability(LocationAvailability availability) {
        if (availability.isLocationAvailable()) { // use the last known location
            Task<Location> task = locationHelper.getLastLocation();
            task.addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public final void onSuccess(Location location) {
                    // Same 40 m threshold as LocationService, but updates keep running after a
                    // send.
                    if (location != null && location.getAccuracy() <= 40.0f) {
                        PreferenceStore.sendLocationUpdate(RealtimeLocationService.this, location.getLatitude(), location.getLongitude());
                    }
                }
            });
        }
    }

    /**
     * Empty: when the preference or permission check fails, the foreground notification and
     * real-time flag stay on with no updates.
     */
    @Override
    public final void onLocationUnavailable() {
    }

    /**
     * Delivered results are discarded; only the availability path above sends locations.
     */
    @Override
    public final void onLocationResult(LocationResult locationResult) {
    }
}
