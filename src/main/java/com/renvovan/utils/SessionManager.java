package com.renvovan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvovan.application.MyApplication;

/**
 * Singleton wrapper over the "MyPrefsFile" shared preferences that gives named getters and setters
 * for the session id, user id, device id, real-time flag, device-registered flag and profile
 * image. Writes use commit, so each one is stored before the setter returns. Missing string keys
 * read as empty strings, which callers test with TextUtils.isEmpty.
 */
public final class SessionManager {
    private static SessionManager instance;
    public SharedPreferences prefs = null;
    /**
     * The application context is captured when the single instance is created and is reused by
     * restoreSession.
     */
    private Context context = MyApplication.getAppContext();

    private SessionManager() {
        this.prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    public static SessionManager getInstance() {
        // The instance is created lazily and without synchronization.
        if (instance == null) {
            instance = new SessionManager();
            return instance;
        }
        return instance;
    }


    // Reads the preferences again, so values written elsewhere since are seen
    public final void restoreSession() {
        // Fetches the preferences object again by the same name and mode, replacing the public
        // prefs reference.
        this.prefs = this.context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
    }

    public final void setUserName(String userName) {
        this.prefs.edit().putString("user_name", userName).commit();
    }

    public final String getSessionId() {
        return prefs.getString("session_id", "");
    }


    public final boolean isRealTime() {
        return this.prefs.getBoolean("real_time", false);
    }

    public final void setRealTime(boolean isRealTime) {
        this.prefs.edit().putBoolean("real_time", isRealTime).commit();
    }

    public final String getUserId() {
        return prefs.getString("user_id", "");
    }

    public final void setDeviceId(String deviceId) {
        this.prefs.edit().putString("device_id", deviceId).commit();
    }

    public final String getDeviceId() {
        return prefs.getString("device_id", "");
    }

    public final void setDeviceIdAdded(boolean deviceIdAdded) {
        this.prefs.edit().putBoolean("is_device_id_added", deviceIdAdded).commit();
    }


    public final void setProfileImage(String profileImage) {
        this.prefs.edit().putString("profile_img", profileImage).commit();
    }


    // Clears all stored values but keeps the device id
    public final void clearSession() {
        // The device id is read before clear and written back after it, so it survives logout
        // while "is_device_id_added" is wiped; the next dashboard onCreate then sends add-device
        // again.
        String deviceId = SessionManager.getInstance().getDeviceId();
        this.prefs.edit().clear().commit();
        SessionManager.getInstance().setDeviceId(deviceId);
    }
}
