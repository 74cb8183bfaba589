package com.qq.wifi_transfer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qq.wifi_transfer.wt.device.UpnpManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One instance (Alpha) against the stand-in, which also holds the node of a second phone (Bravo), posted the way
 * Bravo's app posts it.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeExchangeTest {
    static final String BRAVO = "{\"ap_mac\":\"0a-10-00-00-00-00\",\"local_mac\":\"02-10-00-00-00-02\"";

    static boolean bravoSeesAlpha() {
        try {
            return CloudServer.discover("DIS_GET_LIST", BRAVO + "}").contains("\"Alpha\"");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Alpha's list requests the stand-in answered. */
    static long lists(CloudServer s) {
        synchronized (s.log) {
            return s.log.stream().filter(l -> l.startsWith("DIS_GET_LIST") && l.contains("-01\"} ->")).count();
        }
    }

    @Test
    public void nodesAreExchangedThroughTheServerAndDeletedOnExit() throws Exception {
        try (CloudServer s = new CloudServer(new File("target/cloud-nodes"), "--echo", "1", "--getlist", "1")) {
            Activity main = UpdateCheckTest.mainScreen();
            assertTrue(Phone.waitFor(NodeExchangeTest::bravoSeesAlpha, 10000));
            UpdateCheckTest.exit(main);
            Phone.settle();
            assertTrue(Phone.waitFor(() -> !bravoSeesAlpha(), 10000));

            // the next launch asks for the list every second, as the server set; an empty answer has no node_list
            UpdateCheckTest.mainScreen();
            long before = lists(s);
            assertTrue(Phone.waitFor(() -> lists(s) >= before + 2, 10000));
            CloudServer.discover("DIS_UP_NODE", BRAVO + ",\"local_ip\":\"127.0.0.2\",\"local_name\":\"Bravo\",\"invisible\":0,\"dev_type\":1}");
            assertTrue(Phone.waitFor(() -> UpnpManager.getInstance().getCloudDiscoverManager().getNodes().stream()
                    .anyMatch(n -> "Bravo".equals(n.getLocal_name())), 10000));

            // Bravo's entry comes back without an IP: a lookup by IP passes over it
            CloudServer.discover("DIS_UP_NODE", BRAVO + ",\"local_name\":\"Bravo\",\"invisible\":0,\"dev_type\":1}");
            assertTrue(Phone.waitFor(() -> UpnpManager.getInstance().getCloudDiscoverManager().getNodes().stream()
                    .anyMatch(n -> "Bravo".equals(n.getLocal_name()) && n.getLocal_ip() == null), 10000));
            assertNull(UpnpManager.getInstance().getCloudDiscoverManager().findNodeByIp("127.0.0.2"));
        }
    }
}
