/*
 * Shows the splash layout and, on each resume, schedules SplashJumpTask on the activity's handler
 * to run one second later.
 */
package com.qq.wifi_transfer;

import android.os.Bundle;

public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_splash);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		final int delayMillis = 1000;
		// Each resume posts another task; SplashJumpTask's isFinishing check stops a later one
		// from starting a second screen.
		this.getHandler().postDelayed(new SplashJumpTask(this), delayMillis);
	}

}
