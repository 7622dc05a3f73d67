/*
 * Makes Glide's RequestManager hand out AppRequestBuilder and AppRequestOptions instead of the
 * base types. as() is the factory the base class uses to build its requests, so loadString and
 * asBitmap can cast the superclass results to AppRequestBuilder. setRequestOptions converts any
 * plain RequestOptions before passing it to the superclass.
 */
package com.renvovan.fmlocator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestManager extends RequestManager {

    public AppRequestManager(
            Glide glide,
            Lifecycle lifecycle,
            RequestManagerTreeNode treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public final <ResourceType> RequestBuilder<ResourceType> as(
            Class<ResourceType> resourceClass) {
        // Every resource type gets an AppRequestBuilder, which is what makes the casts in
        // loadString and asBitmap hold.
        return new AppRequestBuilder<>(
                glide, this, resourceClass, context);
    }

    @Override
    public final RequestBuilder<Drawable> load(String str) {
        return loadString(str);
    }

    @Override
    protected final void setRequestOptions(RequestOptions requestOptions) {
        // An AppRequestOptions is stored as is; any other options are merged into a fresh
        // AppRequestOptions through setOptions, so both branches hand the superclass the subclass
        // type.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions((AppRequestOptions) requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().setOptions(requestOptions));
        }
    }

    public final AppRequestBuilder<Drawable> loadString(String str) {
        // Calls super.load, not load, because load here forwards to this method and would loop.
        return (AppRequestBuilder<Drawable>) super.load(str);
    }

    public final AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }
}
