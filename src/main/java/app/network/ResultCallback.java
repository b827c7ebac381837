package app.network;

/* INTERFACE FOR RESPONSE FROM SERVER */
interface ResultCallback {
    /**
     * The first argument is always 0 from SendThread. resultCode carries the parsed server value.
     */
    void onResult(int errorCode, int resultCode, String message);
}
