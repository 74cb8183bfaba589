/*
 * Shows a dialog with an optional title, a text field and up to two buttons, all configured from
 * DialogParams stored as fragment arguments. onCreateView rebuilds the params from those
 * arguments, lays out the view and tags each button with its params id. On a click, the hosting
 * activity, if it implements OnInputConfirmListener, receives that id and the arguments Bundle.
 * After a positive click that Bundle also holds the trimmed input.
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
import android.widget.EditText;
import android.widget.TextView;

import com.qq.wifi_transfer.R;

public final class InputDialogFragment extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Assigned in onCreateView and read in onClick, so clicks rely on the view having been created
	 * first.
	 */
	public EditText inputField;

	public InputDialogFragment() {
	}

	public static InputDialogFragment newInstance(DialogParams params) {
		// Params travel as fragment arguments so they survive the fragment being recreated.
		// Without params the Bundle is empty, so the defaults apply and clicks have a Bundle to fill.
		InputDialogFragment inputDialogFragment = new InputDialogFragment();
		inputDialogFragment.setArguments(params != null ? params.toBundle() : new Bundle());
		return inputDialogFragment;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE drops the window's own title bar; the only title shown is the dlg_title
		// view set up below.
		setStyle(STYLE_NO_TITLE, R.style.default_dialog);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		DialogParams inputDialogParams = new DialogParams();
		inputDialogParams.fromBundle(getArguments());

		View view = inflater.inflate(R.layout.fragment_dialog_input, container,
				false);
		// dialog title
		TextView textView = (TextView) view.findViewById(R.id.dlg_title);
		if (inputDialogParams.hasTitle()) {
			textView.setText(inputDialogParams.getTitle());
			textView.setGravity(inputDialogParams.getTitleGravity());
		} else {
			textView.setVisibility(View.GONE);
			view.findViewById(R.id.dlg_tilte_divider)
					.setVisibility(View.GONE);
		}

		// input field with default input text
		inputField = (EditText) view.findViewById(R.id.dlg_input);
		inputField.setText(inputDialogParams.getMessage());
		inputField.setHint(inputDialogParams.getHint());
		inputField.setGravity(inputDialogParams.getMessageGravity());

		boolean hasPositiveText = false, hasNegativeText = false;

		Button negativeButton = (Button) view.findViewById(R.id.dlg_btn_negative);
		Button positiveButton = (Button) view.findViewById(R.id.dlg_btn_positive);

		// A null text leaves the label defined in the layout on the button.
		hasNegativeText = inputDialogParams.getNegativeText() != null;
		if (hasNegativeText)
			negativeButton.setText(inputDialogParams.getNegativeText());

		hasPositiveText = inputDialogParams.getPositiveText() != null;
		if (hasPositiveText)
			positiveButton.setText(inputDialogParams.getPositiveText());

		// hide the missing button and the divider when only one button is used
		if (inputDialogParams.hasNegativeButton()
				&& !inputDialogParams.hasPositiveButton()) {
			// If both buttons or neither are present, neither branch runs, and both buttons plus
			// the divider stay visible.
			positiveButton.setVisibility(View.GONE);
			view.findViewById(R.id.dlg_btn_divider).setVisibility(
					View.GONE);
		} else if (inputDialogParams.hasPositiveButton()
				&& !inputDialogParams.hasNegativeButton()) {
			negativeButton.setVisibility(View.GONE);
			view.findViewById(R.id.dlg_btn_divider).setVisibility(
					View.GONE);
		}

		// Listeners are set even on hidden buttons. The tag is the params id, for example 1 after
		// withNegativeButton or -1 if absent, and onClick unboxes it.
		negativeButton.setOnClickListener(this);
		negativeButton.setTag(inputDialogParams.getNegativeButtonId());

		positiveButton.setOnClickListener(this);
		positiveButton.setTag(inputDialogParams.getPositiveButtonId());

		// make background transparent
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Besides the buttons, tapping outside the dialog also cancels it.
		getDialog().setCanceledOnTouchOutside(true);

		// wrap width, fill height
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		return view;
	}

	@Override
	public final void onClick(View v) {
		// Clicks do nothing unless the hosting activity implements the listener.
		if (getActivity() instanceof OnInputConfirmListener) {
			OnInputConfirmListener listener = (OnInputConfirmListener) getActivity();
			if (v.getId() == R.id.dlg_btn_positive) {
				String strInput = inputField.getText().toString().trim();
				// The text is written into the arguments Bundle itself, so it stays there and is
				// what the listener receives.
				getArguments().putString("KEY_INPUT_TEXT", strInput);
			}
			// A true result leaves the dialog open. On false, only a negative click dismisses it;
			// a positive click keeps it showing.
			if (!listener.onButtonClick((Integer) v.getTag(), getArguments())) {
				if (v.getId() == R.id.dlg_btn_negative)
					dismiss();
			}
		}
	}
}
