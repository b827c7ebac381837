/*
 * Runs the SNMP and UDP searchers at the same time and reports one completion through
 * SearchCallbackWrapper. The wrapper records each searcher's result in snmpResult and udpResult
 * while holding lock.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.search;

import android.content.Context;

import discovery.SearchService;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetUtils;

/**
 * Parallel-executing searcher class.
 * This class executes two search methods;
 * one is SNMP, another is UDP broadcasting.
 */
public final class CombinedSearch implements SearchService {

	private final SnmpSearch snmpSearch;
	private final UdpSearcher udpSearcher;

	public CombinedSearch(Context context) {
		final String broadcastAddress = NetUtils.getBroadcastAddress(context);
		snmpSearch = new SnmpSearch(broadcastAddress);
		udpSearcher = new UdpSearcher(broadcastAddress);
	}

	@Override
	public final int startSearch(SearchService.SearchCallback callback) {
		// Refuses with -1 while either searcher is still busy. Otherwise it resets both results to
		// -1, meaning not finished, before starting.
		synchronized (lock) {
			if (snmpSearch.isWorking() || udpSearcher.isSearching()) {
				return -1;
			}

			udpResult = snmpResult = -1;
		}

		// The wrapper tags SNMP results with type 1 and UDP results with type 0. A searcher that
		// refuses to start throws, and SNMP may already be running at that point.
		if (snmpSearch.startSearch(wrap(1, callback)) != 0) {
			throw new RuntimeException();
		}

		if (udpSearcher.startSearch(wrap(0, callback)) != 0) {
			throw new RuntimeException();
		}

		return 0;
	}

	@Override
	public final int stopSearch() {
		synchronized (lock) {
			snmpSearch.stopSearch();
			udpSearcher.stopSearch();
		}

		return 0;
	}

	private SearchService.SearchCallback wrap(final int searchType, final SearchService.SearchCallback callback) {
		return new SearchCallbackWrapper(this, callback, searchType);
	}

	/**
	 * SearchCallbackWrapper writes these while holding lock; each stays -1 until its searcher
	 * calls onComplete.
	 */
	int snmpResult = -1;
	int udpResult = -1;
	final Object lock = new Object();
}
