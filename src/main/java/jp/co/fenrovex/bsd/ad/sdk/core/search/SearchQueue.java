/*
 * Drains the queued searches one at a time on the calling thread, waiting for each search to
 * complete before checking whether it found a match.
 */
package jp.co.fenrovex.bsd.ad.sdk.core.search;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import discovery.DeviceInfo;
import discovery.SearchService;

/**
 * Queue of searches run one after another for a lookup session; access to the queue searches is
 * guarded by lock.
 */
public final class SearchQueue {
	public final Object lock = new Object();
	public final List<QueuedSearch> searches = new ArrayList<>();

	/** One queued search with its request number. */
	public static final class QueuedSearch {
		final int requestId;
		final SearchService search;

		public QueuedSearch(int requestId, SearchService search) {
			this.requestId = requestId;
			this.search = search;
		}
	}

	/**
	 * Runs the queued searches in order until one finds a device whose ID is one of ids (compared
	 * ignoring case); the queue is emptied.
	 */
	DeviceInfo run(final List<String> ids) {
		while (true) {
			QueuedSearch next;
			// Only taking the next search is locked. The search itself runs outside the lock, so
			// other threads can keep queuing.
			synchronized (lock) {
				if (searches.isEmpty()) {
					return null;
				}
				next = searches.remove(0);
			}
			// A one-slot result box shared with the callback thread, with its own lock. The first
			// match is kept even if more are reported.
			final DeviceInfo[] found = new DeviceInfo[1];
			final CountDownLatch done = new CountDownLatch(1);
			final SearchService search = next.search;
			int started = search.startSearch(new SearchService.SearchCallback() {
				@Override
				public void onDeviceFound(DeviceInfo info) {
					for (String id : ids) {
						if (info.deviceId != null && info.deviceId.equalsIgnoreCase(id)) {
							synchronized (found) {
								if (found[0] == null) {
									found[0] = info;
								}
							}
							search.stopSearch();
						}
					}
				}

				@Override
				public void onComplete(int result) {
					done.countDown();
				}
			});
			// A search that fails to start is skipped, and the next one is tried.
			if (started != 0) {
				continue;
			}
			try {
				// Waits up to 10 seconds. On timeout the result is still checked, and with no
				// match the loop moves to the next search.
				done.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return null;
			}
			synchronized (found) {
				if (found[0] != null) {
					return found[0];
				}
			}
		}
	}
}
