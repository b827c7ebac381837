/*
 * Creates a printer connection, opens it and runs a status query over it. The interface type and
 * protocol are checked once in the constructor. createSocket picks the Connection class from them,
 * and openWithRetry opens that Connection against an address. queryStatus then writes a status
 * request (except over USB) and parses the XML reply. toPrinterStatus turns the parsed status and
 * detail codes into a PrinterStatus that carries the ink and battery info.
 */
package app.printer.net;

import android.content.Context;

import java.util.Locale;

import app.printer.encoding.Charsets;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBatteryInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInkInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.network.BjnpConnection;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import jp.co.fenrovex.bsd.ad.sdk.core.network.Connection;
import jp.co.fenrovex.bsd.ad.sdk.core.network.UsbConnection;
import jp.co.fenrovex.bsd.ad.sdk.core.util.IntervalTimer;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog;

public final class PrinterConnection {
    private Context context;
    private int interfaceType;
    private int protocol;
    public String ipAddress;

    /**
     * Rejects a null address, an interface type other than 0 or 1, and a protocol other than 0 or
     * 2. For objects built here, the IllegalStateException branches in createSocket are therefore
     * not reached. The context is not checked.
     */
    public PrinterConnection(Context context, int interfaceType, String ipAddress, int protocol) {
        if (ipAddress == null) {
            throw new IllegalArgumentException("ipAddress cannot be null");
        } else if (interfaceType != 0 && interfaceType != 1) {
            throw new IllegalArgumentException("invalid interface type");
        } else if (protocol != 0 && protocol != 2) {
            throw new IllegalArgumentException("invalid protocol");
        } else {
            this.context = context;
            this.interfaceType = interfaceType;
            this.ipAddress = ipAddress;
            this.protocol = protocol;
        }
    }

    /**
     * Type 0 picks by protocol: protocol 0 gives a BjnpConnection and protocol 2 gives a
     * ChmpSocket constructed with 0. Type 1 gives a UsbConnection bound to the stored context and
     * ignores the protocol.
     */
    public final Connection createSocket() {
        switch (interfaceType) {
            case 0:
                switch (protocol) {
                    case 0:
                        return new BjnpConnection();
                    case 2:
                        return new ChmpSocket(0);
                    default:
                        throw new IllegalStateException();
                }
            case 1:
                return new UsbConnection(context);
        }
        throw new IllegalStateException();
    }

    /**
     * Any result other than -1, whether success or another error code, ends the loop at once. The
     * do-while makes at least one attempt even if the timer is already expired. The last open
     * result is returned, so -1 means every attempt inside the 2000 window failed.
     */
    public static int openWithRetry(Connection s, String ip) {
        int ret;

        // Retry while open reports -1, until the timer expires
        IntervalTimer timer = new IntervalTimer(2000);
        do {
            ret = s.open(ip);
        } while (ret == -1 && !timer.isExpired());

        return ret;
    }

    /**
     * Over interface type 1 nothing is written and only the reply is read. Otherwise a get-status
     * command with service type 0 is built and sent as UTF-8. Returns null when the command cannot
     * be built, the write is short, the read returns null or the reply fails to parse, so callers
     * must treat null as no status.
     */
    public final CLSSStatusResponsePrint queryStatus(Connection s) {
        if (interfaceType != 1) {
            CLSSMakeCommand mk = new CLSSMakeCommand();
            String req;
            try {
                CLSSGetStatusParam param = new CLSSGetStatusParam();
                param.setServiceType(0);
                // %1$08d zero-pads the first argument to eight digits, so 2 becomes "00000002".
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                param.setJobID(String.format(Locale.ENGLISH, "%1$08d", 2));
                req = mk.getGetStatus(param);
            } catch (CLSS_Exception ex) {
                return null;
            }
            byte[] data = req.getBytes(Charsets.UTF8);
            // A write that reports fewer bytes than the request length counts as failure and is
            // not retried.
            int ret = s.write(data, 0, data.length);
            if (ret != data.length) {
                return null;
            }
        }

        byte[] respData = s.read();
        if (respData == null) {
            NetLog.error("");
            return null;
        }
        String responseXml = new String(respData, 0, respData.length, Charsets.UTF8);
        NetLog.debug("getStatusResponseXml = " + responseXml);

        try {
            return new CLSSStatusResponsePrint(responseXml, 1);
        } catch (CLSS_Exception ex) {
            return null;
        }
    }

    /**
     * resp must be non-null because its fields are read directly. The support code is passed only
     * for status 3 or 4 with a detail other than 65535, and for status 5. Example: status 3 with
     * detail 2 gives PrinterStatus(5, 3, codeId, ...), and status 4 with detail 65535 gives the
     * short form with 2. Any status outside 1 to 6 and 65535 gives 6.
     */
    public static PrinterStatus toPrinterStatus(CLSSStatusResponsePrint resp) {
        int status = resp.status;
        int detail = resp.statusDetail;
        String codeId = resp.support_codeID;
        NetLog.info("status = " + status + ", detail = " + detail);

        CLSSInkInfo[] inkInfos = resp.CLSSInkInfoFactry();
        if (inkInfos == null) {
            NetLog.info("inkInfos = null");
        } else {
            NetLog.info("size = " + inkInfos.length);
            // Logging stops at the first entry whose model equals the empty string, so later
            // entries are not logged.
            for (int ii = 0; (ii < inkInfos.length) && !"".equals(inkInfos[ii].model); ii++) {
                NetLog.info("model = " + inkInfos[ii].model + ",color = " + inkInfos[ii].color + "\ninkstatus = " + inkInfos[ii].inkstatus + ",level = " + inkInfos[ii].level + ",order = " + inkInfos[ii].order);
            }
        }

        CLSSBatteryInfo batteryInfo = resp.CLSSBatteryInfoFactory();
        if (batteryInfo == null) {
            NetLog.info("batteryInfo = null");
        } else {
            NetLog.info("level = " + batteryInfo.level);
            if (batteryInfo.status == null) {
                NetLog.info("batteryInfo.status = null");
            } else {
                for (int ii = 0; ii < batteryInfo.status.length; ii++) {
                    NetLog.info("status = " + batteryInfo.status[ii]);
                }
            }
        }

        switch (status) {
            case 1:
                return new PrinterStatus(1, inkInfos, batteryInfo);
            case 2:
                return new PrinterStatus(2, inkInfos, batteryInfo);
            case 3:
            case 4:
                // Status 3 and 4 share one detail table, and its default gives the same result as
                // detail 1.
                switch (detail) {
                    case 1:
                        return new PrinterStatus(4, 7, codeId, inkInfos, batteryInfo);
                    case 2:
                        return new PrinterStatus(5, 3, codeId, inkInfos, batteryInfo);
                    case 3:
                        return new PrinterStatus(4, 4, codeId, inkInfos, batteryInfo);
                    case 4:
                        return new PrinterStatus(4, 2, codeId, inkInfos, batteryInfo);
                    case 6:
                        return new PrinterStatus(4, 1, codeId, inkInfos, batteryInfo);
                    case 7:
                        return new PrinterStatus(5, 5, codeId, inkInfos, batteryInfo);
                    case 65535:
                        return new PrinterStatus(2, inkInfos, batteryInfo);
                    default:
                        return new PrinterStatus(4, 7, codeId, inkInfos, batteryInfo);
                }
            case 5:
                return new PrinterStatus(4, 1, codeId, inkInfos, batteryInfo);
            case 6:
                return new PrinterStatus(3, inkInfos, batteryInfo);
            case 65535:
                return new PrinterStatus(65535, inkInfos, batteryInfo);
        }

        return new PrinterStatus(6, inkInfos, batteryInfo);
    }
}
