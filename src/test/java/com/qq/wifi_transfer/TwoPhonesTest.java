package com.qq.wifi_transfer;

import static org.junit.Assert.assertEquals;

import java.io.OutputStreamWriter;
import java.io.Writer;

import org.junit.Test;

/**
 * Two phones on one Wi-Fi (run/two-phones.sh): two instances of the app, each in its own JVM and network
 * namespace, used as their users would. Each phone fails the run when an awaited screen does not come.
 * Needs root for the namespaces (CI runs as root).
 */
public class TwoPhonesTest {

    /** Runs the script with these command lines and fails when any of them failed. */
    static void run(String... commands) throws Exception {
        ProcessBuilder pb = new ProcessBuilder("run/two-phones.sh").redirectErrorStream(true);
        pb.environment().put("WT_CP", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        pb.environment().put("WT_NS_A", "wtTestA");
        pb.environment().put("WT_NS_B", "wtTestB");
        pb.environment().put("WT_DIR", "target/two-phones-test");
        Process p = pb.start();
        try (Writer in = new OutputStreamWriter(p.getOutputStream())) {
            in.write(String.join("\n", commands) + "\n");
        }
        String out = new String(p.getInputStream().readAllBytes());
        System.out.print(out);
        assertEquals(out, 0, p.waitFor());
    }

    @Test
    public void phonesListEachOtherAndFollowARename() throws Exception {
        run("A await Bravo 10.77.0.2", "B await Alpha 10.77.0.1",
                "B click Settings", "B click Bravo", "B type Bravo2", "B click OK", "A await Bravo2 10.77.0.2");
    }

    @Test
    public void acceptedFilesArriveWholeAndTheReceiverStaysInHistory() throws Exception {
        run("A await Bravo 10.77.0.2", "A make DCIM/photo.jpg jpeg", "A make Download/data.bin 3145728",
                "A click Bravo", "A pick DCIM/photo.jpg Download/data.bin", "B await wants to send you \"photo.jpg\"",
                "B click Accept", "A await 2 files sent, 3MB", "B await Received, 2 files, 3MB, photo.jpg",
                "A sh cmp target/two-phones-test/Alpha/Download/data.bin target/two-phones-test/Bravo/Tencent/wyFire/receives/data.bin",
                "B exit", "A back", "A await Bravo Offline");
    }

    @Test
    public void refusalAndCancelReachTheSender() throws Exception {
        run("A await Bravo 10.77.0.2", "A make DCIM/photo.jpg jpeg", "A click Bravo", "A pick DCIM/photo.jpg",
                "B await ShowRequestMain", "B click Refuse", "A await The other side refused", "A await WifiTransferMain",
                "A make big.bin 16777216", "A click Bravo", "A pick big.bin", "B await ShowRequestMain",
                "B click Accept", "B await /16MB", "B back", "B click Yes", "A await The other side cancelled receiving");
    }
}
