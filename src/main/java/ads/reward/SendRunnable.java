/*
 * Each run starts two background tasks for one reward action: the tracking request, with
 * redirectUrl as its suffix, and a pixel to the collect URL.
 */
package ads.reward;

final class SendRunnable implements Runnable {
    private RewardAction request = null;
    SendRunnable(RewardAction request) {
        this.request = request;
    }
    @Override
    public final void run() {
        new SendActionTask(this.request.context, this.request.returnAppLimitKey, this.request.successFlagKey , this.request.redirectUrl).execute(new String[]{this.request.trackingUrl, this.request.rewardUrl});
        new SendPixelTask().execute(new String[]{this.request.collectUrl});
    }
}
