/*
 * Shows a file transfer panel: a control the user drags up to start and down to stop, a progress
 * view whose height follows the percentage, file details, and light-spot animations. onTouch turns
 * finger movement into fixed 20 px steps through moveControl, and on release snapControl settles
 * the control fully raised or lowered and reports prepared, cancelled or completed to the
 * TransferCallback. setProgress, called with each update, keeps WidgetHandler's spot loop running
 * and switches to the completed view at 100. The fields transferring, progress and direction are
 * shared by these paths.
 */
package com.qq.wifi_transfer.wt.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.wt.network.DeviceUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class WifiTransferWidget extends FrameLayout implements View.OnTouchListener {
    /**
     * One animator per SpotPaths path, all created hidden in initViews; each round, WidgetHandler
     * puts three of them into activeSpots.
     */
    List<LightSpotAnimator> allSpots = new ArrayList<LightSpotAnimator>();
    List<LightSpotAnimator> activeSpots = new ArrayList<LightSpotAnimator>();
    private RelativeLayout bottomLayer;
    private RelativeLayout topLayer;
    private View shadowButton;
    private View controlButton;
    private View progressView;
    private View controlParent;
    private View stateHolder;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView controlText;
    private View completeHolder;
    private ImageView documentIcon;
    private TextView translateStateText;
    private TextView fileText;
    private TextView fileSizeText;
    private TextView fileNumText;
    private View documentBackground;
    private View documentHighlight;
    private View fileInfoContainer;
    private DisplayImageOptions imageOptions;
    /**
     * Finger y, relative to the touched view, at the last applied step; movement is measured from
     * here.
     */
    private float lastTouchY = 0;
    private boolean dragging = false;
    private TransferCallback listener;
    private TransferDirection direction;
    /**
     * Created during field initialization, so it is bound to the looper of the thread that
     * constructs the view.
     */
    private Handler handler = new WidgetHandler(this);
    /**
     * The latest value passed to setProgress; snapControl compares it with 100 to choose between
     * cancel and complete.
     */
    private float progress;
    /**
     * Set by setProgress and enterTransferState and cleared at 100 percent; snapControl reports a
     * cancel only while it is true.
     */
    private boolean transferring = false;

    public WifiTransferWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wt_transfer_widget,
                this);
        bottomLayer = (RelativeLayout) this.findViewById(R.id.bottomlayer);
        topLayer = (RelativeLayout) this.findViewById(R.id.toplayer);
        controlButton = this.findViewById(R.id.btn_controler);
        controlButton.setOnTouchListener(this);
        shadowButton = this.findViewById(R.id.btn_shadow);
        progressView = this.findViewById(R.id.progress);
        controlParent = this.findViewById(R.id.btn_controler_parent);

        stateHolder = this.findViewById(R.id.state_holder);
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        progressText = (TextView) this.findViewById(R.id.progressText);
        controlText = (TextView) this.findViewById(R.id.control_text);
        completeHolder = this.findViewById(R.id.complete_holder);
        documentIcon = (ImageView) this.findViewById(R.id.document_icon);
        translateStateText = (TextView) this.findViewById(R.id.translate_state_text);
        fileSizeText = (TextView) this.findViewById(R.id.fileSizeProgressText);
        fileText = (TextView) this.findViewById(R.id.file_text);
        fileNumText = (TextView) this.findViewById(R.id.fileNum);
        fileInfoContainer = this.findViewById(R.id.file_inf_container);
        // The file details stay hidden until the first progress update.
        fileInfoContainer.setVisibility(View.GONE);
        documentBackground = this
                .findViewById(R.id.document_inner_background);
        documentHighlight = this
                .findViewById(R.id.document_inner_background_hightlight);

        // Each animator adds its two hidden images to the layers here, so the layers hold two
        // views per path from the start.
        for (int i = 0; i < SpotPaths.paths.size(); i++) {
            LightSpotAnimator spot = new LightSpotAnimator(getContext(),
                    topLayer, bottomLayer, SpotPaths.paths.get(i));
            allSpots.add(spot);
        }

        // The shadow pulses between 1.0 and 1.2 times its size around its centre, one second each
        // way, forever.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(1000);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        shadowButton.startAnimation(animation);

        // Icons loaded by setDocumentIcon are cached in memory and on disk and decoded as RGB_565.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Before the first layout pass the parent's height is 0, so this leaves the progress view
        // at height 0.
        updateProgressHeight(0);
    }

    public final void setListener(TransferCallback listener) {
        this.listener = listener;
    }

    public final void setDirection(TransferDirection direction) {
        this.direction = direction;
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) progressView
                .getLayoutParams();

        // Receiving shows the transfer state at once and raises the control to 64 dp without a
        // drag; enterTransferState is not called, so no prepared callback fires.
        if (direction == TransferDirection.REV) {
            lps.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            progressView.setLayoutParams(lps);
            translateStateText.setText(R.string.receive_suc);
            controlText.setText(R.string.receiving);
            documentBackground.setVisibility(View.INVISIBLE);
            documentHighlight.setVisibility(View.VISIBLE);
            stateHolder.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            progressText.setVisibility(View.VISIBLE);
            // Stops the spot loop from posting again; spots that are already moving finish their
            // paths.
            handler.removeMessages(WidgetHandler.MSG_PLAYING);

            // 64 dp in pixels, rounded by adding 0.5 before truncating; at density 3.0 this gives
            // 192.
            int h = (int) (64 * getContext().getResources().getDisplayMetrics().density + 0.5f);

            int h1 = (int) (64 * getContext().getResources().getDisplayMetrics().density + 0.5f);

            if (h < h1)
                h1 = h;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlParent
                    .getLayoutParams();
            params.bottomMargin = h1 >= 0 ? h1 : 0;
            controlParent.setLayoutParams(params);

            RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) shadowButton
                    .getLayoutParams();
            // The shadow's bottom margin is set 11 dp below the control's.
            par.bottomMargin = params.bottomMargin
                    - (int) (11 * getContext().getResources()
                    .getDisplayMetrics().density + 0.5f);

        } else {
            // Sending only aligns the progress view to the bottom and sets the success text;
            // everything else waits for a drag.
            lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            progressView.setLayoutParams(lps);
            translateStateText.setText(R.string.send_suc);
        }
    }

    public final void setDocumentIcon(String path) {
        ImageLoader.getInstance().displayImage(path, documentIcon,
                imageOptions);
    }

    public final void setFileName(String name) {
        fileText.setText(name);
    }

    public final void setFileNum(String num) {
        fileNumText.setText(num);
    }

    public final float getProgress() {
        return progress;
    }

    public final void setFileSizeText(String size) {
        fileSizeText.setText(size);
    }

    /**
     * Truncates progress to a whole number before scaling: with a 400 px parent, 37.8 becomes 37
     * and the height becomes 400 * 37 / 100 = 148.
     */
    private void updateProgressHeight(float progress) {
        RelativeLayout parent = (RelativeLayout) progressView.getParent();
        int height = parent.getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
        params.height = height * (int) progress / 100;
        progressView.setLayoutParams(params);

    }

    public final void setProgress(float progress) {
        fileInfoContainer.setVisibility(View.VISIBLE);
        this.transferring = true;
        // Only one MSG_PLAYING may be pending; a second one would run a parallel loop and start
        // spots twice as often.
        if (!handler.hasMessages(WidgetHandler.MSG_PLAYING)) {
            handler.sendEmptyMessage(WidgetHandler.MSG_PLAYING);
        }
        this.progress = progress;
        updateProgressHeight(progress);

        // Formats with no fraction digits, so 42.6 shows as 43%.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(0);
        progressText.setText(nf.format(progress) + "%");

        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.VISIBLE);

        // Any direction other than REV, including an unset one, gets the sending label.
        if (direction == TransferDirection.REV)
            controlText.setText(R.string.receiving);
        else
            controlText.setText(R.string.sending);

        // At 100 or more, the panel switches to the completed view and stops the loop; the
        // completed callback waits until the user lowers the control in snapControl.
        if (progress >= 100f) {
            fileInfoContainer.setVisibility(View.GONE);
            fileSizeText.setText("");
            completeHolder.setVisibility(View.VISIBLE);
            stateHolder.setVisibility(View.INVISIBLE);
            transferring = false;
            handler.removeMessages(WidgetHandler.MSG_PLAYING);
        }

    }

    /**
     * Static, so it touches no panel state; it only shows a toast and writes a log line.
     */
    public static void onTimeout() {
        DeviceUtils.showToast(R.string.send_refused_or_timeout);
        LoggerFactory.getLogger("WifiTransferWidget").info("onTimeout.");
    }

    public final void setTransferring(boolean transferring) {
        this.transferring = transferring;
    }

    public final boolean isTransferring() {
        return transferring;
    }

    private void enterTransferState() {
        // Shows the progress bar and hides the percentage text until setProgress swaps them back;
        // the spot loop stays stopped until progress arrives.
        documentBackground.setVisibility(View.INVISIBLE);
        documentHighlight.setVisibility(View.VISIBLE);
        stateHolder.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        handler.removeMessages(WidgetHandler.MSG_PLAYING);

        // The listener runs before transferring is set, so isTransferring() still returns the old
        // value inside onTransferPrepared.
        if (listener != null) {
            listener.onTransferPrepared();
        }

        this.transferring = true;
    }

    public final void resetPanel() {
        // Raises the control to 64 dp without a drag, then does what an upward snap does,
        // including the prepared callback.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlParent
                .getLayoutParams();
        params.bottomMargin = (int) (64 * getContext().getResources()
                .getDisplayMetrics().density + 0.5f);
        controlParent.setLayoutParams(params);

        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) shadowButton
                .getLayoutParams();
        par.bottomMargin = params.bottomMargin
                - (int) (11 * getContext().getResources().getDisplayMetrics().density + 0.5f);

        enterTransferState();
    }

    // Snaps the control to the raised or lowered position after a drag
    private void snapControl() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlParent
                .getLayoutParams();
        // The midpoint of the 64 dp range decides the side: at density 2.0 the threshold is 128,
        // so a margin of 64 or more snaps up and a margin of 60 snaps down.
        int threshold = (int) (64 * getContext().getResources()
                .getDisplayMetrics().density + 0.5f);
        if (params.bottomMargin >= threshold / 2) {
            // Every upward snap calls enterTransferState, so the prepared callback fires again
            // even when the control was already raised.
            enterTransferState();
            params.bottomMargin = threshold;

        } else if (params.bottomMargin < threshold / 2) {
            // Lowering clears the transfer look but leaves transferring and progress unchanged, so
            // lowering the control again repeats the same callback.
            params.bottomMargin = 0;
            documentBackground.setVisibility(View.VISIBLE);
            documentHighlight.setVisibility(View.INVISIBLE);
            stateHolder.setVisibility(View.INVISIBLE);
            handler.removeMessages(WidgetHandler.MSG_PLAYING);
            // A drop before 100 percent while transferring counts as a cancel; at 100 or more it
            // counts as a completion whatever transferring says; otherwise nothing is reported.
            if (transferring && progress < 100f) {
                if (listener != null) {
                    listener.onTransferCancelled();
                }
            } else if (progress >= 100f) {
                if (listener != null) {
                    listener.onTransferCompleted();
                }
            }

        }

        controlParent.setLayoutParams(params);

        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) shadowButton
                .getLayoutParams();
        par.bottomMargin = params.bottomMargin
                - (int) (11 * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private void moveControl(int delta) {
        // Shifts the control by delta pixels and clamps its margin to the range 0 to 64 dp, so
        // repeated steps stop at either end.
        int h1 = (int) (64 * getContext().getResources().getDisplayMetrics().density + 0.5f);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) controlParent
                .getLayoutParams();
        params.bottomMargin += delta;

        if (params.bottomMargin >= h1) {
            params.bottomMargin = h1;
        }

        if (params.bottomMargin < 0) {
            params.bottomMargin = 0;
        }

        controlParent.setLayoutParams(params);

        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) shadowButton
                .getLayoutParams();
        par.bottomMargin = params.bottomMargin
                - (int) (11 * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = true;
            lastTouchY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (dragging) {
                // Positive when the finger moves up, since y grows downward; a larger bottom
                // margin lifts the control.
                int delta = (int) (lastTouchY - event.getY());
                // Moves of less than 20 px are not applied and lastTouchY keeps its value, so
                // small moves add up until they reach a step; each step moves the control exactly
                // 20 px, however far the finger went.
                if (Math.abs(delta) >= 20) {

                    LoggerFactory.getLogger("WifiTransferWidget").info("delta=" + delta);
                    if (delta > 0) {
                        moveControl(20);
                    } else {
                        moveControl(-20);
                    }

                    lastTouchY = event.getY();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (dragging) {
                snapControl();
            }
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                snapControl();
            }
            dragging = false;
        }

        // Returns false, so the event is not marked as consumed here and the button's own touch
        // handling still runs.
        return false;
    }
}
