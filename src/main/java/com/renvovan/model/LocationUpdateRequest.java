/*
 * Location update request. The constructors chain the body, the user and an empty LocationData, so
 * request.user.location fields can be set without null checks. LocationUpdateUser is a UserAccount
 * plus that location.
 */
package com.renvovan.model;

public final class LocationUpdateRequest extends BaseRequest {
    public LocationUpdateRequestBody request;

    public LocationUpdateRequest() {
        request = new LocationUpdateRequestBody();
    }

    public final class LocationUpdateRequestBody {
        public LocationUpdateUser user;

        public LocationUpdateRequestBody() {
            user = new LocationUpdateUser();
        }
    }

    public final class LocationUpdateUser extends UserAccount {
        public LocationData location;

        public LocationUpdateUser() {
            location = new LocationData();
        }
    }


}
