/*
 * Bundles a context, app widget manager and widget id as public fields so the three travel
 * together as one parameter object.
 */
package com.quatefen.piko.models;

import android.appwidget.AppWidgetManager;
import android.content.Context;

public class WidgetAsyncTaskParameterBag {
	public AppWidgetManager mAppWidgetManager;
	public Context mContext;
	public int mAppWidgetId = 0;

	public WidgetAsyncTaskParameterBag(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		this.mAppWidgetManager = appWidgetManager;
		this.mContext = context;
		this.mAppWidgetId = appWidgetId;
	}
}
