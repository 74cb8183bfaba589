package com.qq.wifi_transfer.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.qq.wifi_transfer.R;

/**
 * A helper class which encapsulates all the work of creating a {@link LoadingDialog}.
 */
public final class LoadingDialogBuilder {
  private Context context;
  private String message;
  private DialogInterface.OnCancelListener cancelListener;

  /**
   * Creates a <tt>LoadingDialogBuilder</tt> instance with the given {@link Context}.
   */
  public LoadingDialogBuilder(Context context) {
    this.context = context;
  }

  /**
   * Sets the text to display in the dialog.
   *
   * @param message the text to output
   * @return the builder instance
   */
  public final LoadingDialogBuilder setMessage(String message) {
    this.message = message;
    return this;
  }

  /**
   * Set no <tt>OnCancelListener</tt> to respond to the cancel event of dialog.
   *
   * @return the builder instance
   */
  public final LoadingDialogBuilder clearCancelListener() {
    cancelListener = null;
    return this;
  }

  /**
   * Creates a {@link LoadingDialog} from the loading layout
   * followed by a text output.
   *
   * @return the created <tt>Dialog</tt>
   */
  public final LoadingDialog create() {
    // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
    LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    final LoadingDialog dialog = new LoadingDialog(context);
    View layout = inflater.inflate(R.layout.custom_loading_progress, null);
    dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // set the message
    if (message != null) {
      TextView tv = (TextView)layout.findViewById(R.id.custom_round_progress_message);
      tv.setText(message);
      // Message width in pixels. With density 2.0 on a 720x1280 screen it is 720 - (int)(212.5) =
      // 508.
      WindowManager wm = (WindowManager)context.getSystemService("window");
      // shorter screen side minus 106dp
      tv.setWidth(Math.min(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight()) - (int)(context.getResources().getDisplayMetrics().density * 106 + 0.5f));
    } else {
      // With no message, the text view is hidden so it takes no space.
      layout.findViewById(R.id.custom_round_progress_message).setVisibility(View.GONE);
    }
    // The margin view has to be attached before the stored flag is applied, or the flag would have
    // no view to act on.
    dialog.marginView = layout.findViewById(R.id.margin);
    dialog.setMarginVisible(dialog.marginVisible);
    dialog.setContentView(layout);
    // The back key cancels the dialog, but a touch outside it does not.
    dialog.setCancelable(true);
    dialog.setOnCancelListener(this.cancelListener);
    dialog.setCanceledOnTouchOutside(false);
    // return dialog
    return dialog;
  }
}
