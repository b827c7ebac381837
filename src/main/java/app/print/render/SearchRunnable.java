/*
 * Runs on the thread started for message 0, creating a CombinedSearch with the handler's stored
 * context and starting it with a SearchCallback tied back to the handler.
 */
package app.print.render;

import jp.co.fenrovex.bsd.ad.sdk.core.search.CombinedSearch;

class SearchRunnable implements Runnable {
    final RenderDispatcher.DispatchHandler owner;

    @Override
    public void run() {
        CombinedSearch searchService = new CombinedSearch(owner.context);

        searchService.startSearch(new SearchCallback(this));
    }

    SearchRunnable(RenderDispatcher.DispatchHandler owner) {
        this.owner = owner;
    }
}
