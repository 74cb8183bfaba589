/*
 * Shows a dialog built from the settings in an AlertDialogBuilder. newInstance stores the
 * builder's Bundle as the fragment's arguments, and onCreateView rebuilds a builder from them to
 * fill the title, message and two buttons of the inflated layout. Each button carries its id as a
 * tag. A click hands that id and the arguments to the host activity when it implements
 * OnInputConfirmListener, and the negative button dismisses the dialog only if the listener
 * returns false.
 */
package com.qq.wifi_transfer.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qq.wifi_transfer.R;

/**
 * 系统对话框 AlertDialog 的替换
 * */

public final class AlertDialogFragment extends DialogFragment implements View.OnClickListener{
	
	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them, which is
	 * why the settings travel in the arguments.
	 */
	public AlertDialogFragment(){
		
	}
	
	public static AlertDialogFragment newInstance(AlertDialogBuilder builder){
		AlertDialogFragment fragment = new AlertDialogFragment() ;
		// Without a builder the Bundle is empty, so the builder's defaults apply.
		fragment.setArguments(builder != null ? builder.toBundle() : new Bundle());
		return fragment ;
	}
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//defStyle是用于在Theme中应用于此窗口的默认样式,如果为0就不使用.
		setStyle(STYLE_NO_TITLE, R.style.default_dialog);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AlertDialogBuilder builder = new AlertDialogBuilder() ;
		// getArguments must not be null; newInstance ensures this, but an instance made with the
		// bare constructor has no arguments.
		builder.fromBundle(getArguments()) ;
		
		// Inflate the layout for this fragment
		View dialogView = inflater.inflate(R.layout.fragment_dialog_alert, container, false);
		TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dlg_title);
		/* 默认情况下隐藏title  */
		if (builder.hasTitle()) {
		    dialogTitle.setText(builder.getTitle());
		    dialogTitle.setGravity(builder.getTitleGravity());
		} else {
		    dialogTitle.setVisibility(View.GONE);
		    dialogView.findViewById(R.id.dlg_tilte_divider).setVisibility(View.GONE);
		}
		
		TextView dialogMessage = (TextView) dialogView.findViewById(R.id.dlg_message);
		dialogMessage.setText(builder.getMessage());
		dialogMessage.setGravity(builder.getMessageGravity());
		
		Button dlgBtnNegative = (Button) dialogView.findViewById(R.id.dlg_btn_negative);
		Button dlgBtnPositive = (Button) dialogView.findViewById(R.id.dlg_btn_positive);
		// Null text keeps the label defined in the layout.
		if(builder.getPositiveText()!=null){
			dlgBtnPositive.setText(builder.getPositiveText());
		}
		if(builder.getNegativeText()!=null){
			dlgBtnNegative.setText(builder.getNegativeText());
		}
		
		// With exactly one button id set, the other button and the divider are hidden; with both
		// set or neither set, both buttons stay visible.
		if (builder.hasNegative() && !builder.hasPositive()) {
            dlgBtnPositive.setVisibility(View.GONE);
            dialogView.findViewById(R.id.dlg_btn_divider).setVisibility(View.GONE);
        } else if (builder.hasPositive() && !builder.hasNegative()) {
            dlgBtnNegative.setVisibility(View.GONE);
            dialogView.findViewById(R.id.dlg_btn_divider).setVisibility(View.GONE);
        }
		
		dlgBtnNegative.setOnClickListener(this);
        // The id is boxed into an Integer tag, which onClick casts back.
        dlgBtnNegative.setTag(builder.getNegativeId());
        dlgBtnPositive.setOnClickListener(this);
        dlgBtnPositive.setTag(builder.getPositiveId());
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(builder.isCancelable());
        getDialog().setCanceledOnTouchOutside(true);
        // The window wraps its content in width and fills its parent in height, over the
        // transparent background set above.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        return dialogView;
	}

	@Override
	public final void onClick(View v) {
		// If the activity does not implement the listener, clicks do nothing and the dialog stays
		// open.
		if (getActivity() instanceof OnInputConfirmListener) {
		    boolean handled = ((OnInputConfirmListener) getActivity()).onButtonClick((Integer) v.getTag(), getArguments());
		    // The positive button is never dismissed here; the listener must do that itself.
		    if (!handled && v.getId() == R.id.dlg_btn_negative){
		        this.dismiss();
		    }
		}
	}
}
