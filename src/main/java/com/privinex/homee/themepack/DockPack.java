/*
 * Activity with no behavior beyond the platform's default onCreate handling.
 */
package com.privinex.homee.themepack;

import android.app.Activity;
import android.os.Bundle;

public class DockPack extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
