/*
 * Settings screen that hosts a PreferenceFragment built from settings_pref, under a toolbar with
 * up navigation. The fragment opens ProfileActivity when the profile entry is tapped and listens
 * for preference changes while it exists. Turning tracking on schedules the location job through
 * PreferenceStore; turning it off cancels the job by tag through FirebaseJobDispatcher.
 */
package com.renvovan.fmlocator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.renvovan.utils.PreferenceStore;

public class SettingsActivity extends BaseActivity {
    /**
     * Empty: nothing on this screen reloads when the network comes back.
     */
    @Override
    protected final void onNetworkAvailable() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // replace rather than add, so a recreated activity ends up with a single fragment in the
        // container.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, new SettingsFragment()).commit();
    }

    public static final class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public final void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            addPreferencesFromResource(R.xml.settings_pref);
            // Registered here and unregistered in onDestroy, so changes are seen only while the
            // fragment exists.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            try {
                // If key.profile is absent, findPreference yields null and the call throws; the
                // trace is printed and the screen loads without the click handler.
                getPreferenceScreen().findPreference("key.profile").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public final boolean onPreferenceClick(Preference preference) {
                        startActivityForResult(new Intent(getActivity(), ProfileActivity.class), 0);
                        // Returning false leaves the click unconsumed, so the preference's default
                        // handling still runs.
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onDestroy() {
            super.onDestroy();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (!key.equals("key.tracking")) return;
            // Read with default true, so an unset tracking value counts as on.
            if (sharedPreferences.getBoolean("key.tracking", true))
                PreferenceStore.scheduleLocationJob(getActivity());
            else {
                // Cancels by tag; the job stays scheduled unless the tag matches the one used when
                // scheduling.
                Activity activity = getActivity();
                // Stop the scheduled location job
                new FirebaseJobDispatcher(new GooglePlayDriver(activity)).cancel("fmlocator.location.service");
            }
        }
    }
}
