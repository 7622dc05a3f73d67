/*
 * Location sample plus an image string, a title and a Bitmap.
 */
package com.renvovan.model;

import android.graphics.Bitmap;

public final class PhotoLocationData extends LocationData {

    public String image;
    public String title;
    public Bitmap bitmap;

}
