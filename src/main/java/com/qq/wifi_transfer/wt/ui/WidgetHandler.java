/*
 * Runs the light-spot loop for a WifiTransferWidget: each MSG_PLAYING message starts three of the
 * widget's spots and posts itself again after two seconds. The loop repeats until the widget
 * removes the pending message.
 */
package com.qq.wifi_transfer.wt.ui;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

final class WidgetHandler extends Handler {
    static final int MSG_PLAYING = 1024 * 4 + 512;
    final WifiTransferWidget widget;

    WidgetHandler(WifiTransferWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PLAYING:
                widget.activeSpots.clear();

                // Pick three distinct light spots at random
                List<LightSpotAnimator> list = new ArrayList<LightSpotAnimator>();
                Random random = new Random();
                // Needs at least three entries in allSpots, or this loop never ends; duplicate
                // draws are rejected, so the loop may draw more than three times.
                while (list.size() < 3) {
                    int index = random.nextInt(widget.allSpots.size());
                    if (!list.contains(widget.allSpots.get(index))) {
                        list.add(widget.allSpots.get(index));
                    }
                }

                widget.activeSpots.addAll(list);

                for (int i = 0; i < widget.activeSpots.size(); i++) {
                    widget.activeSpots.get(i).start();
                }

                // Reposting itself keeps exactly one message pending, which the widget's
                // hasMessages check relies on.
                sendEmptyMessageDelayed(MSG_PLAYING, 2000);
                break;

            default:
                break;
        }
    }
}
