/*
 * Fragment-capable counterpart of BaseActivity with the same stack registration and handler
 * routing, plus toast helpers and a default answer for input-dialog button clicks. Each toast is
 * shown pushed down by the login_toast_margintop dimension.
 */
package com.qq.wifi_transfer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.qq.wifi_transfer.widget.OnInputConfirmListener;
import com.qq.wifi_transfer.widget.ToastBuilder;

public class BaseFragmentActivity extends FragmentActivity implements Handler.Callback,OnInputConfirmListener{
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
	
	protected void onMessage(Message msg){
		
	}
	
	public final Handler getHandler(){
		return handlerHelper.getHandler();		
	}
	
	@Override
	public final boolean handleMessage(Message msg) {
		onMessage(msg);
		return true;
	}
	
	public final void showToast(String message) {
		// The builder is created on first use and then reused by both toast helpers.
		if(null==toast){
			toast = new ToastBuilder(this);
		}
		final int marginTop =(int)this.getResources().getDimension(R.dimen.login_toast_margintop);
		toast.setText(message).showWithYOffset(marginTop);
	}
	
	public final void showToastRes(int resId) {
		if(null==toast){
			toast = new ToastBuilder(this);
		}
		final int marginTop =(int)this.getResources().getDimension(R.dimen.login_toast_margintop);
		toast.setTextRes(resId).showWithYOffset(marginTop);
	}
	
	public void onClickDoNothing(View view){
		
	}
	
	@Override
	public boolean onButtonClick(int requestCode, Bundle bundle) {
		// Default reports the click as unhandled; subclasses override it and fall back here for
		// request codes they don't handle.
		return false;
	}
}
