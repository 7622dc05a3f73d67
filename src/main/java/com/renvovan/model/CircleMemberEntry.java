/*
 * Pairs a CircleUser with a separate owner flag set at construction, independent of the user's own
 * is_owner.
 */
package com.renvovan.model;

public final class CircleMemberEntry {
    public CircleMemberEntry(CircleDetailResponse.CircleUser userProfile, boolean circle_owner) {
        this.userProfile = userProfile;
        this.circle_owner = circle_owner;
    }

    public CircleDetailResponse.CircleUser userProfile;
    public boolean circle_owner;
}
