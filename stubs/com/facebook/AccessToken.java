// Stand-in for Facebook login's access token: Facebook's servers are out of reach here, so no
// one is ever signed in with Facebook.
package com.facebook;

public final class AccessToken {
    public static AccessToken getCurrentAccessToken() {
        return null;
    }
}
