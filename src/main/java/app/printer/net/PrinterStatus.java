package app.printer.net;

import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSBatteryInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSInkInfo;

public final class PrinterStatus {
    public final CLSSBatteryInfo batteryStatus;
    public final CLSSInkInfo[] inkInfos;
    public final String message;
    public final int statusCode;
    public final int flags;

    private PrinterStatus(char ignored)
    {
        this(4, 1, null, null, null);
    }

    private PrinterStatus(byte ignored) {
        this('\u0000');
    }

    public PrinterStatus() {
        this((byte) 0x0);
    }
    public PrinterStatus(int status, CLSSInkInfo[] inkInfos, CLSSBatteryInfo batteryInfo) {
       this(status, 0, null, inkInfos, batteryInfo);
    }

    public PrinterStatus(int status, int flag, String message, CLSSInkInfo[] inkInfos, CLSSBatteryInfo batteryInfo) {
        this.statusCode = status;
        this.flags = flag;
        this.message = message;
        this.inkInfos = inkInfos;
        this.batteryStatus = batteryInfo;

    }
}
