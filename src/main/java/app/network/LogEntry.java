/*
 * Builds and carries one serializable log record: a target path plus a map of string parameters.
 * build copies device details from a DeviceInfo and a send timestamp into a fresh map, and
 * createLog or createLogWithFlag then add the action name and the tracker's current uid, app
 * token, program code and the caller's mopoa value. hashCode is cached in a transient field that
 * serialization leaves out.
 */
package app.network;

import java.io.ObjectStreamField;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class LogEntry implements Serializable {

    private String path;
    private Map<String, String> parameters;

    /**
     * Zero means not yet computed; being transient, it is back to 0 after deserialisation and is
     * recomputed on first use.
     */
    private transient int hashCache;

    /**
     * Limits serialised state to exactly these two fields, so the cached hash and any later
     * non-transient fields are not written.
     */
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("path", String.class),
            new ObjectStreamField("parameters", Map.class),
    };

    /**
     * Action index 0 for toActionName; the Tracker fields are read at call time, so values set
     * later are not seen by logs already built.
     */
    static LogEntry createLog(DeviceInfo info, String mopoa) {
        LogEntry request = build(Constants.logUrl, info);
        request.getParameters().put("ad", ServerRequest.toActionName(0));
        request.getParameters().put("uid", Tracker.uid);
        request.getParameters().put("apptoken", Tracker.appToken);
        request.getParameters().put("mopoa", mopoa);
        request.getParameters().put("program_code", Tracker.programCode);
        return request;
    }

    private static LogEntry build(String path, DeviceInfo info) {
        // A HashMap accepts the null values that missing device details produce.
        Map<String, String> data = new HashMap<>();
        String sentAt = ServerRequest.formatTimestamp(System.currentTimeMillis());
        // With a null info, the map stays empty and carries no sent_at either; only the fields
        // added by the callers end up in it.
        if (info != null) {
            data.put("model", info.model);
            data.put("v", info.osVersion);
            data.put("sdk", info.sdkVersionName);
            data.put("dm", info.device);
            data.put("pn", info.product);
            data.put("pkg", info.packageName);
            data.put("os", info.osName);
            data.put("app_version", info.appVersion);
            data.put("screen_size", info.screenResolution);
            data.put("color_depth", info.bitsPerPixel);
            data.put("carrier", info.networkOperator);
            data.put("cpu", info.cpuAbi);
            data.put("memory", info.cpuAbi2);
            data.put("cameras", info.cameraCount);
            data.put("adid", info.advertisingId);
            data.put("tid", info.androidId);
            data.put("manufacturer", info.manufacturer);
            data.put("installed_date", info.firstInstallTime);
            data.put("updated_date", info.lastUpdateTime);
            data.put("carrier_name", info.networkName);
            data.put("os_build", info.buildId);
            data.put("fb_attribution_id", info.attributionId);
            data.put("screen_size_name", info.screenSize);
            data.put("screen_density", info.densityBucket);
            data.put("screen_format", info.screenLong);
            data.put("hardware_name", info.buildDisplay);
            data.put("unisdk_ver", info.sdkLibVersion);
            data.put("language", info.language);
            data.put("country", info.country);
            data.put("battery_type", info.installStatus);
            data.put("sent_at", sentAt);
        }
        LogEntry request = new LogEntry();
        request.setParameters(data);
        request.setPath(path);
        return request;
    }

    /**
     * Same as createLog except that the action name comes from index 1 instead of 0.
     */
    static LogEntry createLogWithFlag(DeviceInfo info, String mopoa) {
        LogEntry request = build(Constants.logUrl, info);
        request.getParameters().put("ad", ServerRequest.toActionName(1));
        request.getParameters().put("uid", Tracker.uid);
        request.getParameters().put("apptoken", Tracker.appToken);
        request.getParameters().put("mopoa", mopoa);
        request.getParameters().put("program_code", Tracker.programCode);
        return request;
    }

    String getPath() {
        return this.path;
    }

    void setPath(String path) {
        this.path = path;
    }

    void setParameters(Map<String, String> hashMap) {
        this.parameters = hashMap;
    }

    /**
     * Returns the live map, so callers add entries directly to this entry's parameters.
     */
    Map<String, String> getParameters() {
        return this.parameters;
    }

    @Override
    public int hashCode() {
        // The result is cached the first time; changes to path or parameters after that are not
        // reflected, and a computed value of 0 is recomputed on every call.
        if (this.hashCache == 0) {
            this.hashCache = 17;
            // Standard 17/37 combining, e.g. path hash 5 and parameters hash 2 give 37*(37*17+5)+2
            // = 23460.
            this.hashCache = 37 * hashCache + ServerRequest.stringHash(this.path);
            this.hashCache = 37 * this.hashCache + ServerRequest.objectHash(this.parameters);
        }
        return this.hashCache;
    }
}
