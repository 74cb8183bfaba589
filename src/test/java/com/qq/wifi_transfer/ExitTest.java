package com.qq.wifi_transfer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qq.wifi_transfer.wt.device.UpnpManager;
import com.qq.wifi_transfer.wt.device.TransferDevice;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A search the device took in before exit is answered after CyberLink's random wait, which exit does not
 * end: the closed phone must send nothing then, or the other phones list it online again.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void theDeviceAnswersSearchesUntilExitAndNoneAfter() throws Exception {
        Activity main = UpdateCheckTest.mainScreen();
        assertTrue(Phone.waitFor(() -> !UpnpManager.getInstance().isDeviceServiceStopped()
                && UpnpManager.getInstance().getDeviceService().isRunning(), 20000));
        TransferDevice device = UpnpManager.getInstance().getDeviceService();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket peer = new DatagramSocket(0, local); DatagramSocket own = new DatagramSocket(0, local)) {
            assertTrue(answer(device, peer, own).contains("upnp:rootdevice"));
            UpdateCheckTest.exit(main);
            assertNull(answer(device, peer, own));
        }
    }

    /** Hands the device a peer's M-SEARCH as its search socket does; the peer's answer, or null within 1 s. */
    private static String answer(TransferDevice device, DatagramSocket peer, DatagramSocket own) throws Exception {
        byte[] search = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 0\r\nST: upnp:rootdevice\r\n\r\n".getBytes();
        peer.send(new DatagramPacket(search, search.length, own.getLocalSocketAddress()));
        SSDPPacket packet = new SSDPPacket(new byte[1024], 1024);
        own.receive(packet.getDatagramPacket());
        packet.setLocalAddress("127.0.0.1");
        device.deviceSearchReceived(packet);
        DatagramPacket in = new DatagramPacket(new byte[1024], 1024);
        peer.setSoTimeout(1000);
        try {
            peer.receive(in);
            return new String(in.getData(), 0, in.getLength());
        } catch (SocketTimeoutException e) {
            return null;
        }
    }
}
