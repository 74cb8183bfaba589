package com.qq.wifi_transfer;

import org.junit.Test;

/**
 * J17 on two phones (run/two-phones.sh): Bravo goes to the background while it receives; when the transfer
 * ends it posts a notification with the result, and tapping it opens the app.
 */
public class NotificationTest {
    @Test
    public void receiveEndingInTheBackgroundNotifiesAndOpensTheApp() throws Exception {
        TwoPhonesTest.run("A await Bravo 10.77.0.2", "A make Download/data.bin 3145728", "A click Bravo",
                "A pick Download/data.bin", "B await ShowRequestMain", "B click Accept", "B await Receiving", "B home",
                "B notification Wi-Fi Transfer: 1 files, 3MB", "B await SplashActivity", "B await WifiTransferMain");
    }
}
