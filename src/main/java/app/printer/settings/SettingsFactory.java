/*
 * Builds a CapabilitySettings from generic PrinterCapabilities through one shared instance. filter
 * copies the identity fields and annotated fields. It derives a port and a retry count from the
 * protocol detected for the serial number. It then loads and parses the capability and
 * configuration data and returns null when parsing fails or the input-bin check rejects the
 * printer.
 */
package app.printer.settings;

import app.printer.net.CapabilityRegistry.CapabilityFilter;
import app.printer.net.PrinterCapabilities;
import app.printer.net.ProtocolResolver;
import jp.co.fenrovex.bsd.ad.sdk.core.util.AnnotatedFieldCopier;

public final class SettingsFactory implements CapabilityFilter {
    private static SettingsFactory instance = new SettingsFactory();

    private SettingsFactory() {
    }

    public static SettingsFactory getInstance() {
        return instance;
    }

    @Override
    public final PrinterCapabilities filter(PrinterCapabilities source) {
        CapabilitySettings settings = new CapabilitySettings();
        settings.mode = source.mode;
        settings.deviceAddress = source.deviceAddress;

        settings.setMacAddress(source.deviceId);
        settings.modelName = source.modelName;

        AnnotatedFieldCopier.copyFields(source, settings);

        // Protocol 1 gives port 0 and protocol 2 gives port 3. detectProtocol falls back to 1 on
        // error, so the default branch throws only for other codes returned by the library.
        int protocol = ProtocolResolver.detectProtocol(settings.serialNumber);
        int port;
        switch (protocol) {
            case 1:
                port = FunctionMapper.firstFunction(2);
                break;
            case 2:
                port = FunctionMapper.secondFunction(2);
                break;
            default:
                throw new IllegalArgumentException("unknown protocol");
        }
        settings.setPort(port);

        // The protocol is detected again for the retry count: protocol 1 gives 0 and protocol 2
        // gives 2.
        int retryProtocol = ProtocolResolver.detectProtocol(settings.serialNumber);
        int retryCount;
        switch (retryProtocol) {
            case 1:
                retryCount = FunctionMapper.firstFunction(3);
                break;
            case 2:
                retryCount = FunctionMapper.secondFunction(3);
                break;
            default:
                throw new IllegalArgumentException("unknown protocol");
        }
        settings.setRetryCount(retryCount);

        int result = 0;
        // The parsed flags are cleared first so that the success check below reflects only the
        // loads that follow.
        settings.confPrintParsed = false;
        settings.confDeviceParsed = false;
        settings.capDeviceParsed = false;
        settings.capPrintParsed = false;
        settings.eisParsed = false;

        settings.loadCapPrint();
        settings.loadCapDevice();
        settings.loadEis();
        settings.loadConfPrint();
        settings.loadConfDevice();

        // A printer offering input bin 39 is rejected
        boolean notSupportedBin = true;
        if (settings.getCapPrint() != null && settings.getCapPrint().availableInputBinSettings != null) {
            for (int bin : settings.getCapPrint().availableInputBinSettings) {
                if (bin == 39) {
                    notSupportedBin = false;
                    break;
                }
            }
        }

        // confPrintParsed is not part of this check, so a failed print-configuration parse on its
        // own does not reject the result.
        boolean isAllSuccess = (settings.eisParsed && settings.capPrintParsed && settings.capDeviceParsed && settings.confDeviceParsed);
        if (!notSupportedBin || !isAllSuccess) {
            result = -5;
        }

        return result == 0 ? settings : null;
    }
}
