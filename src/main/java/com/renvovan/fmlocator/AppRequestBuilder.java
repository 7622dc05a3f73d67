/*
 * Narrows Glide's RequestBuilder so that loads and option calls return AppRequestBuilder and keep
 * chaining with typed results. Each option method reads the builder's mutable options and makes
 * sure they are an AppRequestOptions. It then applies one change and stores the result in the
 * inherited requestOptions field before returning this builder. The load overrides of the base
 * type forward to loadUri and loadString, which call the superclass directly and cast.
 */
package com.renvovan.fmlocator;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private constructor: instances come from AppRequestManager.as, not from callers
     * directly.
     */
    AppRequestBuilder(Glide glide,
                      RequestManager requestManager,
                      Class<TranscodeType> transcodeClass,
                      Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public final RequestBuilder load(Uri uri) {
        // Forwards to loadUri, which calls super.load rather than load, so this override does not
        // end up calling itself.
        return loadUri(uri);
    }

    @Override
    public final RequestBuilder load(String str) {
        // Same forwarding as the Uri overload, through loadString and then super.load.
        return loadString(str);
    }

    public final AppRequestBuilder<TranscodeType> placeholder(int resourceId) {
        // If getMutableOptions() already yields an AppRequestOptions it is reused. Otherwise
        // requestOptions is copied into a new one through setOptions. The result is stored back in
        // requestOptions, and centerCrop and fitCenter
        // follow the same pattern.
        requestOptions = (getMutableOptions() instanceof AppRequestOptions ? (AppRequestOptions) getMutableOptions() : new AppRequestOptions().setOptions(requestOptions)).setPlaceholder(resourceId);
        return this;
    }

    public final AppRequestBuilder<TranscodeType> loadUri(Uri uri) {
        return (AppRequestBuilder<TranscodeType>)super.load(uri);
    }

    public final AppRequestBuilder<TranscodeType> loadString(String str) {
        return (AppRequestBuilder<TranscodeType>)super.load(str);
    }

    @Override
    public final AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    public final AppRequestBuilder<TranscodeType> centerCrop() {
        requestOptions = (getMutableOptions() instanceof AppRequestOptions ? (AppRequestOptions) getMutableOptions() : new AppRequestOptions().setOptions(requestOptions)).centerCrop();
        return this;
    }

    public final AppRequestBuilder<TranscodeType> fitCenter() {
        requestOptions = (getMutableOptions() instanceof AppRequestOptions ? (AppRequestOptions) getMutableOptions() : new AppRequestOptions().setOptions(requestOptions)).fitCenter();
        return this;
    }

}
