/*
 * Holds the parameters and result callback of one send to the server. The factory methods start
 * from an empty HashMap and fill in the tracker's uid and app token and the device's Android ID
 * under "tid", which is the key SendThread reads. Cloning goes through copyRequest.
 */
package app.network;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class Request implements Serializable, Cloneable {
    private Map<String, String> params;
    private ResultCallback callback;

    /**
     * info must be non-null; its Android ID is read without a check.
     */
    static Request create(DeviceInfo info, ResultCallback callback) {
        Request request = createEmpty(callback);
        request.getParams().put("uid", Tracker.uid);
        request.getParams().put("apptoken", Tracker.appToken);
        request.getParams().put("tid", info.androidId);
        return request;
    }

    /**
     * Builds the same three parameters as create.
     */
    static Request createFromInfo(DeviceInfo info, ResultCallback callback) {
        Request request = createEmpty(callback);
        request.getParams().put("uid", Tracker.uid);
        request.getParams().put("apptoken", Tracker.appToken);
        request.getParams().put("tid", info.androidId);
        return request;
    }

    private static Request createEmpty(ResultCallback callback) {
        Map<String, String> data = new HashMap<>();
        Request request = new Request();
        request.setParams(data);
        request.setCallback(callback);
        return request;
    }

    protected Request copyRequest() throws CloneNotSupportedException {
        // Object.clone is shallow: the copy shares the same params map and callback as the
        // original.
        return (Request) super.clone();
    }

    void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    void setParams(Map<String, String> hashMap) {
        this.params = hashMap;
    }

    ResultCallback getCallback() {
        return this.callback;
    }

    Map<String, String> getParams() {
        return this.params;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return copyRequest();
    }
}
