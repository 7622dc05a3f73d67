// Stand-in for Facebook login (see com.facebook.AccessToken): there is never a Facebook session
// to end.
package com.facebook.login;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
