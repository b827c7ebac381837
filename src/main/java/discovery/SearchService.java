/*
 * Contract for device discovery: startSearch begins a search that reports through the callback,
 * and stopSearch ends it early.
 */
package discovery;

/**
 * A way of finding devices; results arrive on the search's own thread.
 */
public interface SearchService {
	/**
	 * Receives each device found, then one completion code (0 completed, 1 stopped, 2 failed).
	 */
	interface SearchCallback {
		void onDeviceFound(DeviceInfo info);

		void onComplete(int result);
	}

	/** Returns 0 when the search started, -1 when one is already running. */
	int startSearch(SearchCallback callback);

	int stopSearch();
}
