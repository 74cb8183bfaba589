package com.qq.wifi_transfer;

import org.junit.Test;

/**
 * J14 on two phones (run/two-phones.sh): Alpha sent to Bravo before; with Bravo closed, tapping it opens the
 * history guide, which searches until Bravo is back and then sends through the picker.
 */
public class HistoryGuideTest {
    @Test
    public void guideSearchesUntilTheDeviceIsBackThenSends() throws Exception {
        TwoPhonesTest.run("A await Bravo 10.77.0.2", "A make DCIM/photo.jpg jpeg", "A click Bravo", "A pick DCIM/photo.jpg",
                "B await ShowRequestMain", "B click Accept", "A await 1 files sent", "A back", "B await Received", "B exit",
                "A await Bravo Offline", "A click Bravo", "A await Bravo is offline, searching", "A shot guide-searching",
                "B start", "A await Bravo found", "A shot guide-found", "A click Send files", "A pick DCIM/photo.jpg",
                "B await wants to send you \"photo.jpg\"", "B click Accept", "A await 1 files sent", "B await Received");
    }
}
