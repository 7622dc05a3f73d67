package com.renvovan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;
import com.renvovan.model.DeviceRegistrationRequest;
import com.renvovan.model.LocationUpdateRequest;
import com.renvovan.network.ApiClient;
import com.renvovan.services.LocationService;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers for display text (relative timestamps, capitalized words), device state (location
 * setting, battery level), and server commands that are built as request objects, serialized with
 * Gson, and sent through ApiClient with the user and session ids taken from SessionManager. It
 * also schedules the recurring LocationService job.
 */
public final class PreferenceStore {

    /**
     * Uses the first matching case, in the default time zone and locale: today gives "Today h:mm
     * aa", yesterday gives "Yesterday h:mm aa", the same month and week gives the weekday and
     * time, the same year gives "dd MMM hh:mm aa", and anything else gives "dd MMM yy".
     */
    public static String formatTimestamp(long timestamp) {
        Calendar thatDay = Calendar.getInstance();
        thatDay.setTimeInMillis(timestamp);
        String dates = "";

        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls across the year boundary, so on 1 January "yesterday" is 31 December
        // of the previous year; that is why the second branch compares the year as well.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        boolean sameYear = today.get(Calendar.YEAR) == thatDay.get(Calendar.YEAR);
        if (sameYear && today.get(Calendar.DAY_OF_YEAR) == thatDay.get(Calendar.DAY_OF_YEAR)) {
            Date date = new Date(timestamp);
            DateFormat formatter = new SimpleDateFormat("h:mm aa");
            dates = "Today " + formatter.format(date);
        } else if (yesterday.get(Calendar.YEAR) == thatDay.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == thatDay.get(Calendar.DAY_OF_YEAR)) {
            Date date = new Date(timestamp);
            DateFormat formatter = new SimpleDateFormat("h:mm aa");
            dates = "Yesterday " + formatter.format(date);
        } else if (sameYear && today.get(Calendar.MONTH) == thatDay.get(Calendar.MONTH)
                && today.get(Calendar.WEEK_OF_MONTH) == thatDay.get(Calendar.WEEK_OF_MONTH)) {
            // For example, in an English locale a time earlier in the current week gives "Tuesday
            // 3:05 PM".
            Date date = new Date(timestamp);
            DateFormat formatter = new SimpleDateFormat("EEEE h:mm aa");
            dates = formatter.format(date);
        } else if (today.get(Calendar.YEAR) == thatDay.get(Calendar.YEAR)) {
            Date date = new Date(timestamp);
            DateFormat formatter = new SimpleDateFormat("dd MMM hh:mm aa");
            dates = formatter.format(date);
        } else {
            Date date = new Date(timestamp);
            DateFormat formatter = new SimpleDateFormat("dd MMM yy");
            dates = formatter.format(date);
        }
        return dates;
    }

    /**
     * Splits on single spaces and uppercases the first character of each word, leaving the rest
     * unchanged; null gives "". For example, "hello  world" splits into ["hello", "", "world"] and
     * rebuilds as "Hello  World", keeping the double space, while trailing spaces are dropped by
     * split.
     */
    public static String capitalizeWords(String str) {
        if (str == null) {
            return "";
        }
        String[] words = str.split(" ");
        StringBuilder sb = new StringBuilder();
        if (words.length > 0 && words[0].length() > 0) {
            sb.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString());
        }
        for (int i = 1; i < words.length; i++) {
            sb.append(" ");
            if (words[i].length() > 0) {
                sb.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString());
            }
        }
        return sb.toString();
    }


    public static void sendLocationUpdate(Context context, double lat, double lon) {

        // Location is sent only when a session id is stored; the timestamp comes from the device
        // clock, and the battery value is the raw level.
        if (!TextUtils.isEmpty(SessionManager.getInstance().getSessionId())) {
            LocationUpdateRequest req = new LocationUpdateRequest();
            req.cmd = "update_location";
            req.request.user.user_id = SessionManager.getInstance().getUserId();
            req.request.user.session_id = SessionManager.getInstance().getSessionId();
            req.request.user.location.lat = lat;
            req.request.user.location.lon = lon;
            req.request.user.location.battery = getBatteryLevel(context);
            req.request.user.location.timeStamp = System.currentTimeMillis();
            ApiClient.getInstance().sendJsonWithoutTtl(new Gson().toJson(req));
        }
    }

    public static boolean isLocationEnabled(Context context) {
        // From KitKat on, the location mode setting is read and a missing setting counts as off;
        // older versions treat an empty list of allowed providers as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }


    public static int getBatteryLevel(Context context) {
        // Registering a null receiver returns the last battery-changed broadcast without
        // subscribing; EXTRA_LEVEL is returned unscaled, and it is -1 when the extra is absent.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        return level;
    }

    public static void sendAddDevice(String token) {
        // Unlike sendLocationUpdate, this sends without checking for a session id and uses the
        // 5-second TTL variant.
        DeviceRegistrationRequest req = new DeviceRegistrationRequest();
        req.cmd = "add_device";
        req.request.user.user_id = SessionManager.getInstance().getUserId();
        req.request.user.session_id = SessionManager.getInstance().getSessionId();
        req.request.user.device_id = token;
        ApiClient.getInstance().sendJson(new Gson().toJson(req));

    }


    // Schedules LocationService with the job dispatcher
    public static void scheduleLocationJob(Context context) {
        FirebaseJobDispatcher dispatcher =
                new FirebaseJobDispatcher(new GooglePlayDriver(context));

        // The job repeats indefinitely and replaces any job with the same tag. Each run falls
        // within a 10 to 60 second window, and failed runs are retried with the linear default
        // strategy.
        Job.Builder builder = dispatcher.newJobBuilder();
        builder.setService(LocationService.class);
        builder.setTag("fmlocator.location.service");
        builder.setRecurring(true);
        builder.setReplaceCurrent(true);
        builder.setLifetime(Lifetime.FOREVER);
        builder.setTrigger(Trigger.executionWindow(10, 60));
        builder.setRetryStrategy(RetryStrategy.DEFAULT_LINEAR);
        Job myJob = builder.build();


        dispatcher.schedule(myJob);
    }


}
