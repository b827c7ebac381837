package jp.co.fenrovex.bsd.ad.sdk.core.search;

import java.util.ArrayList;
import java.util.List;

import discovery.DeviceInfo;

/**
 * Lookup of one known device by any of its IDs: IDs are added with a(String), searches are queued
 * on the searcher a (numbered from b), and a() runs them and returns the device found, or null.
 */
public final class e_2 {
	public final g_2 a = new g_2();
	public int b = 0;
	private final List<String> ids = new ArrayList<>();

	public void a(String id) {
		if (id != null) {
			ids.add(id);
		}
	}

	public DeviceInfo a() {
		return a.run(ids);
	}
}
