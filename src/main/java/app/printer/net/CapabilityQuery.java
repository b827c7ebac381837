/*
 * Fetches one CLSS capability or configuration XML document from a printer and keeps its text for
 * the caller. The call order is open(), then query() with a single target bit (1, 2, 4, 8 or 16),
 * then close(); query() throws IllegalStateException when the connection is not open. query()
 * builds the command, writes it, then keeps reading until a reply whose operation and service type
 * map back to the same bit. It stores that reply in the package-visible field for that bit. Codes:
 * -1 open timed out, -2 command or parse failure or short write, -3 nothing decoded before the
 * read timer ran out, -4 reply answered a different request.
 */
package app.printer.net;

import android.content.Context;

import java.io.UnsupportedEncodingException;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;

/** Queries capabilities over a printer connection. */
final class CapabilityQuery {
    /**
     * Replaced with a new CLSSMakeCommand on every buildCommand call.
     */
    private CLSSMakeCommand command;
    /**
     * Created by open from type and target and kept after close, so every later open builds a
     * fresh connection object.
     */
    private jp.co.fenrovex.bsd.ad.sdk.core.network.Connection connection;
    private final int type;
    private final int target;
    /**
     * Set only by a successful open and cleared by close; query refuses to run while it is false.
     */
    private boolean opened;
    /**
     * These five fields are written only by query, each for its own target bit, and a query for
     * one bit leaves the others untouched; PrinterCapabilities copies them out after close.
     */
    String capPrintXml;
    String capDeviceXml;
    String confPrintXml;
    String confDeviceXml;
    String eisXml;

    /**
     * Type 0 accepts only target 0 or 2, type 1 accepts any target, and any other type throws. For
     * example, (0, 1) throws while (1, 1) and (0, 2) are accepted.
     */
    CapabilityQuery(int type, int target) {
        // The target check is applied only to type 0.
        boolean validTarget = target == 2 || target == 0 ? true : false;
        if (type != 0) {
            if (type != 1) {
                throw new IllegalArgumentException();
            }
        } else if (validTarget) {
            this.type = type;
            this.target = target;
            return;
        } else {
            throw new IllegalArgumentException();
        }

        this.type = type;
        this.target = target;
    }

    /**
     * Opens connection.
     * 
     * @param context    [in] hosting environment
     * @param ipAddr     [in] ip address.
     */
    final int open(Context context, String ipAddr) {

        if (this.opened) {
            return 0;
        }

        // Type is checked before target, so (1, 2) uses the USB connection rather than ChmpSocket.
        if (this.type == 1) {
            this.connection = new jp.co.fenrovex.bsd.ad.sdk.core.network.UsbConnection(context);
        } else if (this.target == 2) {
            this.connection = new ChmpSocket(0);
        } else {
            this.connection = new jp.co.fenrovex.bsd.ad.sdk.core.network.BjnpConnection();
        }

        jp.co.fenrovex.bsd.ad.sdk.core.util.IntervalTimer timer = new jp.co.fenrovex.bsd.ad.sdk.core.util.IntervalTimer(6000);
        while (true) {
            if (timer.checkAndReset()) {
                jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.error("time is over...... could not open socket.");
                return -1;
            } else if (this.connection.open(ipAddr) == 0) {
                this.opened = true;
                return 0;
            } else {
                jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.info("opening socket......");
                jp.co.fenrovex.bsd.ad.sdk.core.util.NetUtils.sleepQuietly(200);
            }
        }
    }

    /**
     * Closing the connection with the printer.
     */
    final void close() {
        if (this.connection != null) {
            this.connection.close();
            this.opened = false;
        }
    }

    /**
     * Obtains capability and assigns the result.
     * 
     * @param target target capability to be fetched.
     * 
     * @return error code.
     */
    public final int query(int target) {
        int errorCode = 0;
        StringBuffer command = new StringBuffer();
        StringBuffer response = new StringBuffer();

        // Without an open connection, control skips to the IllegalStateException at the end.
        if (this.opened && this.connection != null) {
            // create mobile print command.
            errorCode = this.buildCommand(target, command);
            if (errorCode != 0) {
                return errorCode;
            } else {
                String commandString = command.toString();
                // buildCommand turns a null command into an empty string; then nothing is sent,
                // but a reply is still awaited.
                if (commandString.equals("")) {
                    jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.info("no need to send command");
                } else {
                    byte[] bytes = jp.co.fenrovex.bsd.ad.sdk.core.util.NetUtils.toBytes(commandString);
                    // A partial write is reported as -2 and no reply is read.
                    if (this.connection.write(bytes, 0, bytes.length) < bytes.length) {
                        jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.error("failed to write the entire command......");
                        errorCode = -2;
                    }
                }
                if (errorCode != 0) {
                    return -2;
                } else {

                    // Returns -2, -3 or -4 from readResponse unchanged, leaving every XML field as
                    // it was.
                    errorCode = readResponse(this.connection, response, target);
                    if (errorCode != 0) {
                        return errorCode;
                    } else {
                        switch (target) {
                            case 1:
                                this.capPrintXml = response.toString();
                                return errorCode;
                            case 2:
                                this.capDeviceXml = response.toString();
                                return errorCode;
                            case 4:
                                this.eisXml = response.toString();
                                return errorCode;

                            case 8:
                                this.confPrintXml = response.toString();
                                return errorCode;

                            case 16:
                                this.confDeviceXml = response.toString();
                                return errorCode;
                            default:
                                throw new IllegalArgumentException("unsupported type of capability!");
                        }

                    }
                }
            }

        }

        throw new IllegalStateException("should open socket!");

    }

    /**
     * Maps target bits to CLSS requests: 1 to capability 0, 2 to capability 1, 4 to capability 10,
     * 8 to configuration 0 and 16 to configuration 1. matchResponse reverses the same service
     * numbers. A CLSS_Exception while building yields -2.
     */
    private int buildCommand(int target, StringBuffer command) {

        try {
            this.command = new CLSSMakeCommand();
            String commandString = null;
            if (target == 1) {
                commandString = this.command.getGetCapability(0);
            } else if (target == 2) {
                commandString = this.command.getGetCapability(1);
            } else if (target == 4) {
                commandString = this.command.getGetCapability(10);

                jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.debug("eis getCommand : " + commandString);

            } else if (target == 8) {
                commandString = this.command.getGetConfigration(0);
            } else {
                if (target != 16) {
                    throw new IllegalArgumentException("invalid target bit was specified.");
                }

                commandString = this.command.getGetConfigration(1);
            }
            

            // A null command is appended as an empty string so the caller can detect that nothing
            // needs sending.
            command.append(commandString == null ? "" : commandString);
            return 0;
        } catch (CLSS_Exception e) {
            jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.error("failed to create command: " + e.toString());

            return -2;

        }
    }

    /**
     * Reads capability from the printer.
     * 
     * @param connection [in.out] printer connection.
     * @param xml        [in.out] command result.
     */
    private static int readResponse(jp.co.fenrovex.bsd.ad.sdk.core.network.Connection connection, StringBuffer xml, int target) {
        int error = -3;
        jp.co.fenrovex.bsd.ad.sdk.core.util.IntervalTimer timer = new jp.co.fenrovex.bsd.ad.sdk.core.util.IntervalTimer(3000);

        while (true) {
            if (timer.isExpired()) {
                jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.error("time is over...");
                return error;
            } else {
                // Each read is treated as one complete reply; chunks are never joined, so a reply
                // split across reads does not match.
                byte[] buffer = connection.read();
                if (buffer == null) {
                    jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.warn("read response was null......");
                } else {

                    try {
                        String str = new String(buffer, 0, buffer.length, "UTF-8");
                        error = matchResponse(str, target);
                        if (error == 0) {

                            xml.append(str);
                            return 0;
                        }
                    } catch (UnsupportedEncodingException e) {
                        jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.error("failed to parse..." + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Matching responses.
     * 
     * @param xml  [in] - response data.
     * @param target [in] - CLSS target
     * 
     * @return int result.
     */
    private static int matchResponse(String xml, int target) {
        try {
            CLSSResponseInfo response = new CLSSResponseCommon(xml);
            int type = 0;
            if (response.operationID == 1
                    || response.operationID == 2) {
                if (response.serviceType == 0) {
                    type = 1;
                } else if (response.serviceType == 1) {
                    type = 2;
                } else if (response.serviceType == 10) {
                    type = 4;
                }

                if (type == 0) {
                    jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.info("[other response] operation: " + response.operationID + ", service: "
                            + response.serviceType);
                }
            }

            else if (response.operationID == 3
                    || response.operationID == 4) {
                if (response.serviceType == 0) {
                    type = 8;
                } else if (response.serviceType == 1) {
                    type = 16;
                }

                if (type == 0) {
                    jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.info("[other response] operation: " + response.operationID + ", service: "
                            + response.serviceType);
                }
            } else {
                jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.info("[other response] operation: " + response.operationID + ", service: "
                        + response.serviceType);
            }

            // An unrecognised reply is reported as -2, separately from a recognised reply to
            // another request.
            if (type == 0) {
                return -2;
            }

            if (target == type) {
                return 0;
            }

            jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.error("mismatch request and response...");
            return -4;
        } catch (CLSS_Exception e) {
            jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.error(e.toString());
            return -2;
        }
    }
}
