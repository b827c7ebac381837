/*
 * Turns search-thread callbacks into DispatchHandler messages: each found device becomes message 2
 * unless a cancel is pending, and the end of the search becomes message 1.
 */
package app.print.render;

import discovery.DeviceInfo;
import discovery.SearchService;

class SearchCallback implements SearchService.SearchCallback {
    final SearchRunnable owner;

    @Override
    public final void onDeviceFound(DeviceInfo info) {
        synchronized (owner.owner.lock) {
            if (!owner.owner.pending)
                owner.owner.sendMessage(owner.owner.obtainMessage(2, info));
        }
    }

    /* Called when the search ends. */
    @Override
    public final void onComplete( int code ) {
        synchronized (owner.owner.lock) {
            owner.owner.sendEmptyMessage(1);
        }
    }

    SearchCallback(SearchRunnable owner) {
        this.owner = owner;
    }
}
