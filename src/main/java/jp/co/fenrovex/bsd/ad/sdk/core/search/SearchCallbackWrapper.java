/*
 * Forwards device reports unchanged and merges the two searchers' completions into one onComplete
 * call for CombinedSearch's caller.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.search;

import discovery.DeviceInfo;
import discovery.SearchService;

final class SearchCallbackWrapper implements SearchService.SearchCallback {

	final CombinedSearch owner;
	final SearchService.SearchCallback callback;
	final int searchType;

	SearchCallbackWrapper(CombinedSearch owner, SearchService.SearchCallback callback, int searchType)
	{
		this.owner = owner;
		this.callback = callback;
		this.searchType = searchType;
	}

	@Override
	public final void onDeviceFound(DeviceInfo info) {
		callback.onDeviceFound(info);
	}

	/**
	 * Records this searcher's result, then calls the client only once both results are set, so the
	 * first completion is swallowed. E.g. SNMP 0 then UDP 2 reports 2 once; UDP 1 with SNMP 2
	 * reports 1.
	 */
	@Override
	public final void onComplete(int result) {
		int wrappedResult = -1;

		synchronized (owner.lock) {
			if (searchType == 1) {
				owner.snmpResult = result;
			} else if (searchType == 0) {
				owner.udpResult = result;
			} else {
				throw new IllegalArgumentException();
			}

			final int snmpResult = owner.snmpResult;
			final int udpResult = owner.udpResult;

			// report only once both searches have finished; 1 (stopped) wins over 2 (failed) over 0
			if (snmpResult == -1 || udpResult == -1) {
				wrappedResult = -1;
			} else if (snmpResult == 1 || udpResult == 1) {
				wrappedResult = 1;
			} else if (snmpResult == 2 || udpResult == 2) {
				wrappedResult = 2;
			} else {
				wrappedResult = 0;
			}
		}

		// The client is called after owner.lock is released, so its callback runs without holding
		// that lock.
		if (wrappedResult != -1) {
			callback.onComplete(wrappedResult);
		}
	}
}
