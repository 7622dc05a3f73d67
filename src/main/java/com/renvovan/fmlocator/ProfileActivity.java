/*
 * Asks the server for the profile on creation and fills the name field and photo from the
 * ProfileResponseBody event. Save sends set_profile with the trimmed name and the photo last
 * received. A successful ProfileUpdateResponseBody updates SessionManager and closes the screen.
 */
package com.renvovan.fmlocator;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.renvovan.model.ProfileRequest;
import com.renvovan.model.ProfileResponse;
import com.renvovan.model.ProfileUpdateResponse;
import com.renvovan.network.ApiClient;
import com.renvovan.utils.SessionManager;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the user's name and photo as the server has them, and saves an edited name.
 */
public class ProfileActivity extends BaseActivity {
    private ImageView profileImage;
    private EditText nameInput;
    /**
     * The last photo the server sent; set_profile sends it back unchanged, and it is null until
     * get_profile has been answered.
     */
    private String photo;

    @Override
    protected final void onNetworkAvailable() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_profile);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        profileImage = (ImageView) findViewById(R.id.profile_img);
        nameInput = (EditText) findViewById(R.id.name_et);
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameInput.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(ProfileActivity.this, "Name can't be empty!", Toast.LENGTH_SHORT).show();
                    return;
                }
                send("set_profile", name);
            }
        });
        // get_profile carries no name, and photo is still null at this point.
        send("get_profile", null);
    }

    private void send(String cmd, String name) {
        ProfileRequest request = new ProfileRequest();
        request.cmd = cmd;
        request.request.user.user_id = SessionManager.getInstance().getUserId();
        request.request.user.session_id = SessionManager.getInstance().getSessionId();
        // One request shape serves both commands.
        request.request.profile.name = name;
        request.request.profile.photo = photo;
        ApiClient.getInstance().sendJson(new Gson().toJson(request));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProfileResponse.ProfileResponseBody response) {
        // A failed lookup leaves the field and image as they are.
        if (response.status_code == 0 && response.profile != null) {
            nameInput.setText(response.profile.name);
            // The cast below holds because GeneratedAppGlideModuleImpl builds every request
            // manager as an AppRequestManager.
            photo = response.profile.photo;
            ((AppRequestManager) Glide.with(this)).loadString(photo).placeholder(R.mipmap.profile_img_placeholder)
                    .into(profileImage);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProfileUpdateResponse.ProfileUpdateResponseBody response) {
        // status_code is checked for null first, so a missing code counts as failure instead of
        // throwing while unboxing.
        if (response.status_code != null && response.status_code == 0) {
            // The session values come from the server's reply, not from the typed text.
            SessionManager.getInstance().setUserName(response.profile.name);
            SessionManager.getInstance().setProfileImage(response.profile.photo);
            finish();
        } else {
            Toast.makeText(this, "Failed to save the profile!", Toast.LENGTH_SHORT).show();
        }
    }
}
