/*
 * Lets the user enter or edit the device nick name. The field is filled from the DeviceConfig
 * singleton and the name is written back to it on save. The int extra
 * INTENT_EXTRA_SET_NICK_NAME_FROM, which defaults to 1, picks the mode: 0 shows a forward button
 * with no back button, and 1 shows an ok button and a back button. Title-bar clicks go to
 * NickNameTitleListener, which receives this activity. The static helpers saveNickName and
 * hasNickName read the package-visible fields nickNameEdit and from.
 */
package com.qq.wifi_transfer.wt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.qq.wifi_transfer.BaseActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.widget.CustomTitleView;
import com.qq.wifi_transfer.widget.TipBuilder;
import com.qq.wifi_transfer.wt.device.DeviceConfig;

public class NickNameSetActivity extends BaseActivity implements View.OnClickListener , View.OnFocusChangeListener{

	/**
	 * Mode read from the intent extra. Only 0 and 1 set the title bar and the step after saving;
	 * any other value keeps the layout's title with the back button hidden, and saving then only
	 * stores the name.
	 */
	int from;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick_name_set);
		from = getIntent().getIntExtra(
				"INTENT_EXTRA_SET_NICK_NAME_FROM",
				1);

		nickNameEdit = (EditText) findViewById(R.id.et_nickName);
		nickNameEdit.setOnFocusChangeListener(this);
		nickNameEdit.addTextChangedListener(textWatcher);
		clearButton = findViewById(R.id.clear);
		// Hidden at start; onFocusChange shows it only while the field has focus and holds
		// non-blank text.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(this);

		String defNickName = DeviceConfig.getInstance().getNickName();
		nickNameEdit.setText(defNickName);

		titleBar = (CustomTitleView) findViewById(R.id.custom_title_bar);
		titleBar.setLeftButtonVisible(false);
		switch (from) {
		case 0:
			titleBar.setTitle(R.string.title_set_nick_name);
			titleBar.setRightButtonText(R.string.forward);
			titleBar.setLeftButtonVisible(false);
			break;
		case 1:
			titleBar.setTitle(R.string.title_edit_nick_name);
			titleBar.setRightButtonText(R.string.ok);
			titleBar.setLeftButtonVisible(true);
			break;
		default:
			break;
		}
		titleBar.setOnTitleClickListener(new NickNameTitleListener(this));

		// A View keeps a single focus listener, so this replaces the one set above, just before
		// the field takes focus.
		nickNameEdit.setOnFocusChangeListener(new NickNameFocusListener(this));
		nickNameEdit.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (v == clearButton) {
			nickNameEdit.setText(""); 
		}
	}

	private TextWatcher textWatcher = new NickNameTextWatcher(this);

	View clearButton;
	EditText nickNameEdit;
	private CustomTitleView titleBar;
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == nickNameEdit) {
			String text = nickNameEdit.getText().toString();
			clearButton.setVisibility((text != null && text.trim().length() != 0)
					&& hasFocus ? View.VISIBLE : View.GONE);
		}
	}

	/** Saves the entered nick name, or shows a hint when it is empty. */
	static void saveNickName(NickNameSetActivity activity) {
		// The blank check trims, so a name of only spaces counts as empty, but the stored name
		// keeps any spaces as typed. Mode 0 goes on to WifiTransferMain with CLEAR_TOP and closes
		// this screen, mode 1 only closes it, and other modes stay open.
		if (activity.nickNameEdit.getEditableText().toString().trim().equals("")) {
			String hint = activity.getString(R.string.device_name_empty_hint);
			new TipBuilder(activity).setMessage(hint).show();
		} else {
			DeviceConfig.getInstance().setNickName(activity.nickNameEdit.getEditableText().toString());
			switch (activity.from) {
			case 0: {
				Intent intent = new Intent(activity, WifiTransferMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
				break;
			}
			case 1:
				activity.finish();
				break;
			default:
				break;
			}
		}
	}

	static boolean hasNickName(NickNameSetActivity activity) {
		String text = activity.nickNameEdit.getText().toString();
		return text != null && text.trim().length() != 0;
	}
	

}
