/*
 * A Dialog in the CustomLoadingProgress style whose message text and margin view are updated after
 * LoadingDialogBuilder adds the loading layout.
 */
package com.qq.wifi_transfer.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qq.wifi_transfer.R;

public final class LoadingDialog extends Dialog {
  View marginView;
  /**
   * Remembered so the visibility can be applied once marginView is set; true shows the view and
   * false hides it with GONE.
   */
  boolean marginVisible = true;

  public LoadingDialog(final Context context) {
    super(context, R.style.CustomLoadingProgress);
  }

  public final void setMessage(String message) {
    final View contentView = this.getWindow().getDecorView();
    if (contentView != null) {
      final TextView vw = (TextView)contentView.findViewById(R.id.custom_round_progress_message);
      if (vw != null)
        vw.setText(message);
    }
  }

  public final void setMarginVisible(boolean visible) {
    this.marginVisible = visible;
    if (marginView != null) marginView.setVisibility(marginVisible?View.VISIBLE:View.GONE);
  }
}
