/*
 * Activity that only shows the lvl_error layout when it is created.
 */
package com.cyverex.pianofull;

import android.app.Activity;
import android.os.Bundle;

import com.ysminiapkliusix.qwgq.R;

public class LVLErrorActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lvl_error);
	}
}
