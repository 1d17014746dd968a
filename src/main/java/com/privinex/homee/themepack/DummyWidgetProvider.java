/*
 * App widget provider whose update callback does nothing, so no views are pushed on update.
 */
package com.privinex.homee.themepack;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

public class DummyWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		//Empty
	}
	
}
