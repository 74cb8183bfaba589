/*
 * Shows the app QR code image under a title bar with its right button hidden, sizing the image as
 * a square from the screen width.
 */
package com.qq.wifi_transfer.wt;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qq.wifi_transfer.BaseActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.widget.CustomTitleView;

public class QRCodeActivity extends BaseActivity {

	private CustomTitleView titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);
		qrCodeImage = (ImageView) findViewById(R.id.app_qr_code_image);

		titleBar = (CustomTitleView) findViewById(R.id.custom_title_bar);
		titleBar.setRightButtonVisible(false);
		titleBar.setOnTitleClickListener(new QRCodeTitleListener(this));

		// 动态设置二维码大小
		int width = (int) (((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getWidth() * 0.875f);
		final int MAX_QRCODE_SIZE_PX = 720;
		// The side is 87.5% of the display width, capped at 720 px: a 1080 px screen gives 945,
		// capped to 720, while a 720 px screen gives 630.
		int qrSize = width > MAX_QRCODE_SIZE_PX ? MAX_QRCODE_SIZE_PX : width;
		ViewGroup.LayoutParams params = qrCodeImage.getLayoutParams();
		// Without layout params the image keeps the size from its layout.
		if (params != null) {
			params.width = qrSize;
			params.height = qrSize;
		}
	}
	
	private ImageView qrCodeImage;
}
