/*
 * Activity that adds nothing to the platform's default onCreate handling.
 */
package com.privinex.homee.themepack;

import android.app.Activity;
import android.os.Bundle;

public class IconPack extends Activity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
