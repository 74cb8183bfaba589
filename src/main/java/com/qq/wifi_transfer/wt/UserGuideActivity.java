/*
 * Shows a guide image sized as a square from the screen width, at most 720 px, and the start
 * button opens the nickname setup screen and closes this one.
 */
package com.qq.wifi_transfer.wt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qq.wifi_transfer.BaseActivity;
import com.qq.wifi_transfer.R;

/**
 * User guide screen.
 */
public class UserGuideActivity extends BaseActivity implements View.OnClickListener {

    private View startButton;
    private ImageView guideImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_guide);

        startButton = findViewById(R.id.start_btn);
        startButton.setOnClickListener(this);

        guideImage = (ImageView) findViewById(R.id.user_guide_image);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // 设置图片宽、高都为屏幕宽度，最大720像素
        int size = wm.getDefaultDisplay().getWidth();
        // Example: a 1080-px-wide screen gives 720, and a 480-px screen keeps 480.
        if (size > 720) {
            size = 720;
        }
        ViewGroup.LayoutParams params = guideImage.getLayoutParams();
        // Setting the fields before the first layout pass is enough; if the view has no layout
        // params yet, its size is left as it is.
        if (params != null) {
            params.width = size;
            params.height = size;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            Intent intent = new Intent(this, NickNameSetActivity.class);
            //添加从哪个入口打开的参数
            intent.putExtra("INTENT_EXTRA_SET_NICK_NAME_FROM", 0);
            startActivity(intent);
            // The guide closes so that back from the nickname screen does not return to it.
            finish();
        }
    }
}
