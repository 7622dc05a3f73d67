/*
 * Social login profile. The picture sits two levels deep as picture.data, with a url, a silhouette
 * flag and a size, all null until set.
 */
package com.renvovan.model;

public class SocialProfile {
    public String id;
    public String email;
    public String name;
    public String gender;
    public PictureWrapper picture;

    public final class PictureData {
        public String url;
        public Boolean isSilhouette;
        public Integer height;
        public Integer width;
    }

    public final class PictureWrapper {
        public PictureData data;
    }
}
