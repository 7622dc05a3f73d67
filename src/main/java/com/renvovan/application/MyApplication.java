/*
 * Keeps the application Context in a static field set in onCreate, so getAppContext returns null
 * before then.
 */
package com.renvovan.application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication
{
	private static Context appContext;

	public static Context getAppContext()
	{
		return appContext;
	}

	@Override public void onCreate()
	{
		super.onCreate();

		appContext = getApplicationContext();
	}
}
