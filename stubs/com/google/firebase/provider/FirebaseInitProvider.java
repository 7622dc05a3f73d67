// Stand-in for Firebase's init provider, as the messaging stand-ins need it: it keeps the
// application context and, once the application's onCreate has run, asks for the instance-id
// token, which makes one on first start. It also finds the service the manifest registers for
// an action, created with the application as its context, as the system would start it.
package com.google.firebase.provider;

import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Method;
import java.util.List;

public final class FirebaseInitProvider extends ContentProvider {
    public static Context applicationContext;

    @Override
    public boolean onCreate() {
        applicationContext = getContext().getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FirebaseInstanceId.getInstance().getToken();
            }
        });
        return true;
    }

    /**
     * Each call makes a new instance and runs its onCreate, and nothing here calls onDestroy,
     * while the system keeps one running instance of a service.
     */
    public static Service createService(String action) {
        Intent intent = new Intent(action).setPackage(applicationContext.getPackageName());
        List<ResolveInfo> services = applicationContext.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            throw new IllegalStateException("No service for " + action);
        }
        try {
            Service service = (Service) Class.forName(services.get(0).serviceInfo.name).newInstance();
            Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attach.setAccessible(true);
            attach.invoke(service, applicationContext);
            service.onCreate();
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
