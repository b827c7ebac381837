/*
 * Finds a device's protocol code with CLSSUtility.getProtocol and maps that code to function
 * numbers. primaryFunctionFor gives 0 for protocol 1 and 1 for protocol 2. secondaryFunctionFor
 * gives 0 for protocol 1 and 2 for protocol 2. Any other protocol code throws
 * IllegalArgumentException.
 */
package app.printer.net;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog;

public final class ProtocolResolver {
    public static int primaryFunctionFor(String ip) {
        int protocol = detectProtocol(ip);
        switch (protocol) {
            case 1:
                return primaryFunction(0);
            case 2:
                return secondaryFunction(0);
        }
        throw new IllegalArgumentException("unknown protocol");
    }

    public static int secondaryFunctionFor(String ip) {
        int protocol = detectProtocol(ip);
        switch (protocol) {
            case 1:
                return primaryFunction(1);
            case 2:
                return secondaryFunction(1);
        }
        throw new IllegalArgumentException("unknown protocol");
    }

    /**
     * A library exception is logged and replaced by protocol 1, so callers never see it and take
     * their protocol-1 branch.
     */
    public static int detectProtocol(String ip) {
        int protocol;
        try {
            protocol = CLSSUtility.getProtocol(ip);
        } catch (CLSS_Exception ex) {
            protocol = 1;
            NetLog.error(ex.toString());
        }
        return protocol;
    }

    private static int primaryFunction(int function) {
        switch (function) {
            case 0:
            case 1:
                return 0;
        }
        throw new IllegalArgumentException("unknown function");
    }

    private static int secondaryFunction(int function) {
        switch (function) {
            case 0:
                return 1;
            case 1:
                return 2;
        }
        throw new IllegalArgumentException("unknown function");
    }
}
