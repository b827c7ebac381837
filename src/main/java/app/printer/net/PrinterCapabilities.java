/*
 * Holds one printer's identity, connection settings and five CLSS XML documents: print capability,
 * device capability, EIS, print configuration and device configuration. fetchAllCapabilities fills
 * in missing documents through CapabilityQuery, using a new connection for each one and validating
 * every reply with isValidResponse. The load methods parse a stored document once, guarded by the
 * parsed flags. Getters such as getHostEnvironment or isPdrSupported read parsed results, so the
 * matching load method must have succeeded first. searchDevice rediscovers the printer by its
 * known identifiers and replaces deviceAddress with the address found.
 */
package app.printer.net;

import android.content.Context;

import java.util.List;

import printer.annotations.CachedField;
import discovery.DeviceInfo;
import discovery.SearchService;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponseEis;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSCapabilityResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSConfigurationResponseDevice;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSConfigurationResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.search.SnmpSearch;

public class PrinterCapabilities extends DeviceInfo {
    /**
     * Passed to CapabilityQuery.open, where it is used when status selects the USB connection.
     */
    public Context context = null;

    @CachedField
    public String serialNumber;
    @CachedField
    public String hostName;
    @CachedField
    public String capPrintXml;
    @CachedField
    protected String confPrintXml;
    @CachedField
    protected String capDeviceXml;
    @CachedField
    protected String confDeviceXml;
    @CachedField
    protected String eisXml;
    /**
     * Also serves as the CapabilityQuery type: 1 selects USB and makes searchDevice return -1.
     * CapabilityQuery accepts only 0 or 1.
     */
    @CachedField
    protected int status = 0;
    @CachedField
    protected String altAddress = null;
    @CachedField
    protected int searchType = -1;
    /**
     * Also serves as the CapabilityQuery target: with status 0 it must be 0 or 2, and 2 selects
     * ChmpSocket. With the default -1 and status 0, fetchAllCapabilities throws
     * IllegalArgumentException.
     */
    @CachedField
    protected int protocolType = -1;
    @CachedField
    protected int port = -1;
    @CachedField
    protected int retryCount = -1;
    /**
     * The value 2 is the only one that changes equals and hashCode.
     */
    @CachedField
    protected int modelType = -1;
    @CachedField
    protected int discoveryMode = -1;
    @CachedField
    protected int extraFlags = -1;

    @CachedField
    protected CLSSCapabilityResponsePrint capPrintResponse;
    @CachedField
    protected CLSSCapabilityResponseDevice capDeviceResponse;
    @CachedField
    protected CLSSConfigurationResponsePrint confPrintResponse;
    /**
     * Each flag is set after a successful parse and never cleared here, so replacing a document's
     * XML after parsing does not reparse it.
     */
    @CachedField
    public boolean capPrintParsed;
    @CachedField
    public boolean capDeviceParsed;
    @CachedField
    public boolean eisParsed;
    @CachedField
    public boolean confPrintParsed;
    @CachedField
    public boolean confDeviceParsed;

    /**
     * These three identifiers and altAddress are added to the lookup in searchDevice when set.
     */
    @CachedField
    protected String primaryAddress;

    @CachedField
    protected String bindAddress;

    @CachedField
    protected String secondaryAddress;

    public PrinterCapabilities() {
        this.mode = 1;
    }

    /**
     * Bit 32 is always reported as missing, and any bit other than 1, 2, 4, 8, 16 or 32 throws.
     */
    private boolean hasCapability(int type) {
        switch (type) {
            case 1:
                return this.capPrintXml != null;
            case 2:
                return this.capDeviceXml != null;
            case 4:
                return this.eisXml != null;
            case 8:
                return this.confPrintXml != null;
            case 16:
                return this.confDeviceXml != null;
            case 32:
                return false;
            default:
                throw new IllegalArgumentException("unknown type was specified.");
        }
    }

    public final int getStatus() {
        return this.status;
    }

    /**
     * Returns -1 with no XML or on a parse error, and 0 if the document is already parsed or was
     * just parsed; only success stores the result.
     */
    public final int loadCapPrint() {
        if (this.capPrintXml == null) {
            return -1;
        }
        if (!this.capPrintParsed) {
            try {
                CLSSCapabilityResponsePrint response = new CLSSCapabilityResponsePrint(this.capPrintXml, 1);
                this.capPrintResponse = response;
                this.capPrintParsed = true;
            } catch (CLSS_Exception e) {
                return -1;
            }
        }
        return 0;
    }

    public final int loadCapDevice() {
        if (this.capDeviceXml == null) {
            return -1;
        }
        if (!this.capDeviceParsed) {
            try {
                CLSSCapabilityResponseDevice response = new CLSSCapabilityResponseDevice(this.capDeviceXml);
                this.capDeviceResponse = response;
                this.capDeviceParsed = true;
            } catch (CLSS_Exception e) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * The parsed EIS result is not stored, and no CLSS_Exception is caught. With XML present it
     * returns 0 unless the parser throws an unchecked exception.
     */
    public final int loadEis() {
        if (this.eisXml == null) {
            return -1;
        }

        jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.debug("parse esi service" + this.eisXml);

        if (!this.eisParsed) {
            // the parsed result is not kept
            new CLSSCapabilityResponseEis(this.eisXml);
            this.eisParsed = true;
        }

        return 0;
    }

    /**
     * Needs both the print configuration and the print capability XML, because the parser takes
     * both; either being null gives -1.
     */
    public final int loadConfPrint() {
        if (this.confPrintXml != null && this.capPrintXml != null) {
            if (!this.confPrintParsed) {
                try {
                    CLSSConfigurationResponsePrint response = new CLSSConfigurationResponsePrint(this.confPrintXml, this.capPrintXml, 1);
                    this.confPrintResponse = response;
                    this.confPrintParsed = true;
                } catch (CLSS_Exception e) {
                    return -1;
                }
            }
            return 0;
        } else {
            return -1;
        }
    }

    public final void setSearchType(int type) {
        this.searchType = type;
    }

    public final void setProtocolType(int type) {
        this.protocolType = type;
    }

    public final void setPort(int number) {
        this.port = number;
    }

    public final void setRetryCount(int count) {
        this.retryCount = count;
    }

    public final void setDiscoveryMode(int mode) {
        this.discoveryMode = mode;
    }

    /**
     * Deviceids are compared ignoring case, so this.deviceId must be non-null. Model types match
     * if equal or if neither is 2. For example, 0 and 1 are equal, but 2 and 1 are not.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof PrinterCapabilities) {
                if (!this.deviceId.equalsIgnoreCase(((DeviceInfo) obj).deviceId)) {
                    return false;
                }
                return this.modelType == ((PrinterCapabilities) obj).modelType || (this.modelType != 2 && ((PrinterCapabilities) obj).modelType != 2);
            }
        }

        return false;
    }

    public final int getSearchType() {
        return this.searchType;
    }

    public final int getProtocolType() {
        return this.protocolType;
    }

    @Override
    public int hashCode() {
        // Adds 1 only for modelType 2, matching the one model type that equals treats specially.
        return super.hashCode() + (this.modelType == 2 ? 1 : 0);
    }

    public final int getPort() {
        return this.port;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final String getCapDeviceXml() {
        return this.capDeviceXml;
    }

    public final String getConfPrintXml() {
        return this.confPrintXml;
    }

    public final String getConfDeviceXml() {
        return this.confDeviceXml;
    }

    public final int getModelType() {
        return this.modelType;
    }

    public final CLSSCapabilityResponsePrint getCapPrint() {
        return this.capPrintResponse;
    }

    public final CLSSConfigurationResponsePrint getConfPrint() {
        return this.confPrintResponse;
    }

    public final int getExtraFlags() {
        return this.extraFlags;
    }

    public List listItems() {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    /**
     * Reads the parsed print capability, so loadCapPrint must have succeeded or this throws
     * NullPointerException.
     */
    public final int getHostEnvironment() {
        return this.capPrintResponse.host_environment;
    }

    public final int getDiscoveryMode() {
        return this.discoveryMode;
    }

    /**
     * Returns 2 when bin info is settable and 1 otherwise; needs a successful loadCapDevice first.
     */
    public final int getBinInfoMode() {
        return this.capDeviceResponse.flg_bininfo_settable
                ? 2
                : 1;
    }

    public final int getSupportDatetime() {
        return this.capPrintResponse.support_datetime;
    }

    public final int getNextPage() {
        return this.capPrintResponse.nextpage;
    }

    public final int getDeviceSideGuide() {
        return this.capPrintResponse.device_side_guide;
    }

    public final int getDvdPrintPreparation() {
        return this.capPrintResponse.dvd_print_preparation;
    }

    public final boolean isMediaDetection() {
        return this.capPrintResponse.media_detection;
    }

    public int getDefaultCapabilities() {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    /**
     * Accepts a reply whose response is 1, or whose responseDetail is 3 or 4. Any exception while
     * parsing, including from null text, is logged and treated as invalid.
     */
    private static boolean isValidResponse(String xml) {
        try {
            CLSSResponseInfo commonResponse = new CLSSResponseCommon(xml);

            if (commonResponse.response == 1) {

                return true;

            } else if ((commonResponse.responseDetail == 3)
                    || (commonResponse.responseDetail == 4)) {

                return true;
            }
        } catch (Exception e) {
            jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.error("");
        }
        return false;
    }

    /**
     * Like loadEis, parsing only checks the document and the result is discarded; a CLSS_Exception
     * gives -1.
     */
    public final int loadConfDevice() {
        if (this.confDeviceXml == null) {
            return -1;
        }
        if (!this.confDeviceParsed) {
            try {
                // the parsed result is not kept
                new CLSSConfigurationResponseDevice(this.confDeviceXml);
                this.confDeviceParsed = true;
            } catch (CLSS_Exception e) {
                return -1;
            }
        }
        return 0;
    }

    public final boolean hasHostApp() {
        // Returns false unless loadCapPrint has stored a parsed result and the XML is still
        // present.
        if (this.capPrintResponse != null && this.capPrintXml != null) {
            return this.capPrintResponse.hasHostApplication(0, this.capPrintXml);
        }
        return false;
    }

    public int getDefaultPorts() {
        throw new UnsupportedOperationException("Should not use this method as an instance of this class.");
    }

    /**
     * Prefers a non-empty pdrID from the parsed device capability, which must exist, and otherwise
     * uses the PDR parameter from serialNumber. Only "3", "9" and "B" count. For example, an empty
     * pdrID and a serial number whose PDR value is "9" give true.
     */
    public final boolean isPdrSupported() {
        String pdrVersion;
        if (this.capDeviceResponse.pdrID != null
                && !"".equals(this.capDeviceResponse.pdrID)) {
            pdrVersion = this.capDeviceResponse.pdrID;
        } else {

            if (this.serialNumber != null) {
                String pdrData = jp.co.fenrovex.bsd.ad.sdk.core.util.NetUtils.getParamValue(this.serialNumber, "PDR");

                if (pdrData != null) {
                    pdrVersion = pdrData;

                } else {
                    pdrVersion = null;
                }

            } else {
                pdrVersion = null;
            }

        }
        return pdrVersion != null && (pdrVersion.equals("3")
                || pdrVersion.equals("9")
                || pdrVersion.equals("B"));
    }

    /**
     * Fetches each missing document in order: print capability, device capability, EIS
     * capability, print configuration, device configuration.
     */
    public final int fetchAllCapabilities() {
        int resultCapPrint = 0;
        int resultCapDevice = 0;
        int resultEis = 0;
        int result = 0;
        int resultConfPrint = 0;
        int resultConfDevice = 0;
        // Built before the all-fetched check, so an invalid status and protocolType pair throws
        // even when nothing needs fetching.
        CapabilityQuery query = new CapabilityQuery(this.status, this.protocolType);
        boolean allFetched = this.hasCapability(1) && this.hasCapability(2) && this.hasCapability(4) && this.hasCapability(8) && this.hasCapability(16);
        if (allFetched) {
            return result;
        } else {
            if (!this.hasCapability(1)) {
                result = query.open(this.context, this.deviceAddress);
                if (result != 0) {
                    return result;
                } else {
                    resultCapPrint = query.query(1);
                    query.close();

                    this.capPrintXml = query.capPrintXml;
                    // The stored text, not the query's own code, decides whether to stop here; a
                    // query error that leaves no valid XML ends in -6.
                    if (!PrinterCapabilities.isValidResponse(this.capPrintXml)) {
                        jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.debug("failure fetch mXmlCapPrint");
                        this.capPrintXml = null;
                        return -6;
                    }
                }

            }

            if (!this.hasCapability(2)) {
                result = query.open(this.context, this.deviceAddress);
                if (result != 0) {
                    return result;
                } else {
                    resultCapDevice = query.query(2);
                    query.close();

                    this.capDeviceXml = query.capDeviceXml;

                    if (!PrinterCapabilities.isValidResponse(this.capDeviceXml)) {
                        jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.debug("failure fetch mXmlCapDevice");
                        this.capDeviceXml = null;
                        return -6;
                    } else {
                        // The parse result is ignored; a parse failure only leaves capDeviceParsed
                        // false.
                        this.loadCapDevice();
                    }
                }

            }

            if (!this.hasCapability(4)) {
                result = query.open(this.context, this.deviceAddress);
                if (result != 0) {
                    return result;
                } else {
                    resultEis = query.query(4);
                    query.close();

                    this.eisXml = query.eisXml;

                    if (!PrinterCapabilities.isValidResponse(this.eisXml)) {
                        jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.debug("failure fetch mXmlEis");
                        this.eisXml = null;
                        return -6;
                    }
                }
            }

            if (!this.hasCapability(8)) {
                result = query.open(this.context, this.deviceAddress);
                if (result != 0) {
                    return result;
                } else {
                    resultConfPrint = query.query(8);
                    query.close();

                    this.confPrintXml = query.confPrintXml;

                    if (!PrinterCapabilities.isValidResponse(this.confPrintXml)) {
                        jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.debug("failure fetch mXmlConfPrint");
                        this.confPrintXml = null;
                        return -6;
                    }
                }
            }

            if (!this.hasCapability(16)) {
                result = query.open(this.context, this.deviceAddress);
                if (result != 0) {
                    return result;
                } else {
                    resultConfDevice = query.query(16);
                    query.close();

                    this.confDeviceXml = query.confDeviceXml;

                    if (!PrinterCapabilities.isValidResponse(this.confDeviceXml)) {
                        jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.debug("failure fetch mXmlConfDevice");
                        this.confDeviceXml = null;
                        return -6;
                    }
                }

            }

            // Query error codes are reported only when every reply passed validation, earliest
            // first in fetch order.
            if (resultCapPrint != 0) {

                return resultCapPrint;
            } else if (resultCapDevice != 0) {

                return resultCapDevice;
            } else if (resultEis != 0) {

                return resultEis;
            } else if (resultConfPrint != 0) {

                return resultConfPrint;
            } else if (resultConfDevice != 0) {

                return resultConfDevice;
            }

            jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog.info("all print and device capabilities were fetched.");
            return 0;

        }

    }

    public final int searchDevice(String address) {

        if (this.status == 1) {
            return -1;
        } else {

            SearchService search = this.searchType != 1
                    ? new jp.co.fenrovex.bsd.ad.sdk.core.search.UdpSearcher(address != null ? address : "255.255.255.255")
                    : new SnmpSearch(address != null ? address : "255.255.255.255");

            String deviceId = this.deviceId;
            jp.co.fenrovex.bsd.ad.sdk.core.search.DeviceLookup session = new jp.co.fenrovex.bsd.ad.sdk.core.search.DeviceLookup();

            session.addId(deviceId);
            // Values equal to deviceId are skipped; the extra identifiers are not compared with
            // each other.
            if (this.primaryAddress != null && !deviceId.equals(this.primaryAddress)) {
                session.addId(this.primaryAddress);
            }

            if (this.altAddress != null && !deviceId.equals(this.altAddress)) {
                session.addId(this.altAddress);
            }

            if (this.bindAddress != null && !deviceId.equals(this.bindAddress)) {
                session.addId(this.bindAddress);
            }

            if (this.secondaryAddress != null && !deviceId.equals(this.secondaryAddress)) {
                session.addId(this.secondaryAddress);
            }

            // queue the search on the session's searcher
            jp.co.fenrovex.bsd.ad.sdk.core.search.SearchQueue searcher = session.queue;
            // Post-increment gives each queued search its own id and advances the counter for the
            // next one.
            int requestId = session.nextRequestId++;
            // The session's searcher shares this list, so additions are made under its lock.
            synchronized (searcher.lock) {
                searcher.searches.add(new jp.co.fenrovex.bsd.ad.sdk.core.search.SearchQueue.QueuedSearch(requestId, search));
            }

            DeviceInfo deviceInfo = session.find();
            if (deviceInfo != null && deviceInfo.deviceAddress != null) {
                this.deviceAddress = deviceInfo.deviceAddress;
                return 0;
            }

            return -1;
        }
    }
}
