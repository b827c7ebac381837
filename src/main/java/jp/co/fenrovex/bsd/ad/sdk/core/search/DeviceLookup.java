/*
 * Collects the IDs to match and the queue of searches that find() drains.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.search;

import java.util.ArrayList;
import java.util.List;

import discovery.DeviceInfo;

/**
 * Lookup of one known device by any of its IDs: IDs are added with addId, searches are queued
 * on queue (numbered from nextRequestId), and find() runs them and returns the device found, or
 * null.
 */
public final class DeviceLookup {
	public final SearchQueue queue = new SearchQueue();
	/**
	 * A counter kept only for callers; nothing here reads or advances it.
	 */
	public int nextRequestId = 0;
	private final List<String> ids = new ArrayList<>();

	public void addId(String id) {
		// Null IDs are dropped, and duplicates are kept.
		if (id != null) {
			ids.add(id);
		}
	}

	public DeviceInfo find() {
		return queue.run(ids);
	}
}
