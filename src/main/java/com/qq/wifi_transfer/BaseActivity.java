/*
 * Base for the plain activities: registers each instance in ActivityStack between onCreate and
 * onDestroy, exposes the application singleton as app, and routes messages from a lazily held
 * handler to onMessage.
 */
package com.qq.wifi_transfer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qq.wifi_transfer.widget.ToastBuilder;

public class BaseActivity extends Activity implements Handler.Callback{
	protected WTApplication app;
	private LazyHandlerHolder handlerHelper = new LazyHandlerHolder(this);
	private ToastBuilder toast = null;
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.push(this);
		app = WTApplication.getInstance();
	}
	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		super.onDestroy();
		handlerHelper.release();

	}
	
	/**
	 * Empty hook; subclasses override it to react to messages posted to getHandler().
	 */
	protected void onMessage(Message msg){
		
	}
	
	public final Handler getHandler(){
		return handlerHelper.getHandler();		
	}
	
	@Override
	public final boolean handleMessage(Message msg) {
		onMessage(msg);
		// Returning true reports every message as handled here.
		return true;
	}
	
	public void onClickDoNothing(View view){
		
	}
}
