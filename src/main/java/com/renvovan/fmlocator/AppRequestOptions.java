/*
 * Subclass of Glide's RequestOptions whose option methods return AppRequestOptions, so calls chain
 * without casts. placeholder and apply, overridden from the base type, forward to setPlaceholder
 * and setOptions, which call the superclass and cast back.
 */
package com.renvovan.fmlocator;

import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
    public final AppRequestOptions setPlaceholder(int i) {
        return (AppRequestOptions)super.placeholder(i);
    }

    /**
     * Merges the options set on the given object into this one; the builder and manager use it to
     * convert plain options.
     */
    public final AppRequestOptions setOptions(RequestOptions options) {
        return (AppRequestOptions)super.apply(options);
    }

    @Override
    public final RequestOptions placeholder(int i) {
        return setPlaceholder(i);
    }

    @Override
    public final RequestOptions apply(RequestOptions options) {
        return setOptions(options);
    }

    @Override
    public final AppRequestOptions clone() {
        return (AppRequestOptions)super.clone();
    }

    public final AppRequestOptions centerCrop() {
        return (AppRequestOptions)super.centerCrop();
    }

    public final AppRequestOptions fitCenter() {
        return (AppRequestOptions)super.fitCenter();
    }
}
