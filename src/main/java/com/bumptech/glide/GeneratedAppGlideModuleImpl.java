/*
 * Fills in Glide's generated-module hooks by hand: manifest parsing is off, no module class is
 * excluded, and the request manager retriever gets a factory that builds every request manager as
 * an AppRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.renvovan.fmlocator.AppRequestManager;

import java.util.Collections;
import java.util.Set;

/**
 * The app's Glide module, where Glide looks for its generated one: every request manager is an
 * AppRequestManager, so the app's (AppRequestManager) Glide.with(...) casts hold.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false tells Glide not to scan the manifest for module declarations.
        return false;
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Called by the retriever whenever it needs a manager for a lifecycle; the
                // arguments pass straight through to AppRequestManager.
                return new AppRequestManager(glide, lifecycle, treeNode, context);
            }
        };
    }
}
