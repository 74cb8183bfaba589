/*
 * Publishes this phone as a UPnP device offering the wifi-transfer service and serves file
 * downloads to peers. The constructor loads the device and service descriptions from app assets
 * and registers this object for actions and queries. initDeviceInfo derives the identity from the
 * Wi-Fi MAC, so the UDN stays the same for a given MAC. start refreshes that identity, binds HTTP
 * and SSDP to the resolved host addresses and starts CyberLink; running and starting then decide
 * whether SSDP messages go out. HTTP requests under /getFile/ become send tasks in TaskManager,
 * and all other requests get the library's default handling.
 */
package com.qq.wifi_transfer.wt.device;

import android.util.Log;

import com.qq.wifi_transfer.WTApplication;
import com.qq.wifi_transfer.wt.handler.ActionHandler;
import com.qq.wifi_transfer.wt.handler.RequestTracker;
import com.qq.wifi_transfer.wt.network.NetUtils;
import com.qq.wifi_transfer.wt.task.TaskManager;

import java.io.InputStream;
import java.net.InetAddress;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.StateVariable;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.upnp.control.ActionListener;
import org.cybergarage.upnp.control.QueryListener;
import org.cybergarage.upnp.ssdp.SSDPNotifyRequest;
import org.cybergarage.upnp.ssdp.SSDPNotifySocket;
import org.slf4j.LoggerFactory;

/**
 *
 * 本地设备类
 *
 */
public final class TransferDevice extends Device implements ActionListener, QueryListener {

    static {
        // Same IPv4-only setting as the control point, applied before any instance binds.
        UPnP.setEnable(UPnP.USE_ONLY_IPV4_ADDR);
    }

    private volatile boolean running = false;

    /**
     * True while start() runs: super.start() announces the device before running is set.
     */
    private volatile boolean starting = false;

    public TransferDevice() {
        // If either asset fails to load, the error is only logged and construction continues with
        // whatever description was read.
        try (InputStream in = WTApplication.getInstance().getAssets()
                .open("device_description.xml")) {
            loadDescription(in);
        } catch (Exception e) {
            LoggerFactory.getLogger("TransferDev").warn(Log.getStackTraceString(e));
        }

        Service service = getService("urn:schemas-upnp-org:service:wifi-transfer:1");
        if (service != null) {
            try (InputStream in = WTApplication.getInstance().getAssets()
                    .open("service_description.xml")) {
                service.loadSCPD(in);
            } catch (Exception e) {
                LoggerFactory.getLogger("TransferDev").warn(Log.getStackTraceString(e));
            }
        }

        // Without the service, no query listener is set; the action listener below is registered
        // on the device either way.
        if (service != null) {
            service.setQueryListener(this);
        }

        setActionListener(this);

        initDeviceInfo();
    }

    /**
     * Also called from start, so a changed nickname or share setting is published on the next
     * start. The model number carries the status string built by DeviceStatus, which DeviceManager
     * on peers parses back with DeviceStatus.setStatusText.
     */
    private void initDeviceInfo() {
        String mac = NetUtils.getWifiMacAddress(WTApplication.getInstance());
        ShareFileManager.getInstance().setMacAddress(mac);
        setSerialNumber(mac);
        setFriendlyName(DeviceConfig.getInstance().getNickName());
        setUDN("uuid:" + UuidHelper.toUuid(mac));// UUID
        setUPC("10000");
        setModelName("android");
        new DeviceStatus();
        DeviceConfig.getInstance();
        setModelNumber(DeviceStatus.buildStatus(ShareFileManager.getInstance().isModelEnabled()));
    }

    @Override
    public boolean start() {
        initDeviceInfo();

        try {
            InetAddress[] address = NetUtils.resolveHost();
            if (address != null) {
                for (InetAddress item : address) {
                    LoggerFactory.getLogger("TransferDev")
                            .info("ip address to be bind:" + item.getHostAddress());
                }
            }
            // If resolving throws, both setters are skipped and super.start uses whatever bind
            // addresses were set before.
            setHTTPBindAddress(address);
            setSSDPBindAddress(address);
        } catch (Exception e) {
            LoggerFactory.getLogger("TransferDev").warn(Log.getStackTraceString(e));
        }

        starting = true;
        running = super.start();
        starting = false;
        return running;
    }

    @Override
    public boolean stop() {
        // running is cleared only when super.stop succeeds. Once it is cleared,
        // getSSDPAnnounceCount returns 0, which silences search answers still pending.
        running = !super.stop();
        return !running;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Starts the services again if this device is not running. startServices starts nothing once
     * exit has begun, so a search still in flight at exit does not bring the device back.
     */
    public void resume() {
        if (!running) {
            UpnpManager.getInstance().startServices();
        }
    }

    /**
     * Each announce, byebye and search answer is sent this many times; a device that neither runs
     * nor starts sends none. CyberLink answers a search after a random wait of up to MX seconds,
     * which stop() does not end: such an answer after exit listed the closed phone online again.
     */
    @Override
    public int getSSDPAnnounceCount() {
        return running || starting ? super.getSSDPAnnounceCount() : 0;
    }

    /**
     * Tells peers the description changed: NOTIFY NTS ssdp:update, after which they reload it from
     * LOCATION.
     */
    public void update() {
        // Uses the HTTP bind addresses, and sends nothing when they are null. Each address gets
        // its own short-lived notify socket so that LOCATION carries the URL for that interface.
        InetAddress[] addresses = getHTTPBindAddress();
        if (addresses == null) {
            return;
        }
        for (InetAddress address : addresses) {
            String bindAddr = address.getHostAddress();
            SSDPNotifySocket socket = new SSDPNotifySocket(bindAddr);
            SSDPNotifyRequest request = new SSDPNotifyRequest();
            request.setServer(UPnP.getServerName());
            request.setLeaseTime(getLeaseTime());
            request.setLocation(getLocationURL(bindAddr));
            request.setNTS("ssdp:update");
            request.setNT(getDeviceType());
            request.setUSN(getUDN() + "::" + getDeviceType());
            socket.post(request);
            socket.close();
        }
    }

    @Override
    public boolean queryControlReceived(StateVariable stateVar) {
        return true;
    }

    @Override
    public boolean actionControlReceived(Action action) {
        return ActionHandler.getInstance().handleAction(action);
    }

    @Override
    public void httpRequestRecieved(HTTPRequest httpReq) {
        // Only a requester whose device-uuid header passes ShareFileManager.isFileOwnedByShare
        // gets a send task; any other requester gets status 400.
        if (httpReq != null) {
            if (!httpReq.getURI().startsWith("/getFile/")) {
                // 请求/getFile/之外的情况，走默认消息处理器
                super.httpRequestRecieved(httpReq);
            } else {
                RequestTracker.track();

                String uri = httpReq.getURI();
                LoggerFactory.getLogger("HttpHandler").info(
                        "uri=" + uri + ",keepAlive=" + httpReq.isKeepAlive());
                LoggerFactory.getLogger("HttpHandler").info(
                        "head:" + httpReq.getHeaderString());

                if (uri.startsWith("/getFile/")) {
                    String devId = httpReq.getHeaderValue("device-uuid");
                    if (ShareFileManager.getInstance().isFileOwnedByShare(devId)) {
                        TaskManager.getInstance().startSendTask(httpReq);
                    } else {
                        /* 400 Bad Request. 该文件没有分享到请求端 */
                        HTTPResponse res = new HTTPResponse();
                        res.setStatusCode(400);
                        httpReq.post(res);
                    }
                }
            }
        }
    }
}
