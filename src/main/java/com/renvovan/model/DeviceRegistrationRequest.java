/*
 * Device registration request. Its user is a DeviceUser: a UserAccount plus device_id, with the
 * platform preset to android and built by the constructors.
 */
package com.renvovan.model;

public final class DeviceRegistrationRequest extends BaseRequest {
    public RequestBody request;

    public DeviceRegistrationRequest() {
        request = new RequestBody();
    }

    public final class RequestBody {
        public DeviceUser user;

        public RequestBody() {
            user = new DeviceUser();
        }
    }

    public final class DeviceUser extends UserAccount {
        public String device_id;
        public String device_platform = "android";
    }
}
