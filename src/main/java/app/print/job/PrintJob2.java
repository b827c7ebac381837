/*
 * Runs one print job over a raw port connection. A sender thread connects, sends a start-job
 * command carrying a random token, and waits until the device assigns a job id. It then sends
 * configuration and streams each document with its page configuration, sends end-job, and keeps
 * the connection open until the job no longer appears in status replies. A polling thread opens a
 * fresh status connection on each poll, learns the assigned id by the token, maps status details
 * to state and error codes, reports completed pages, and sends a cancel command once the job is
 * aborted. The two threads share the abort and cancel flags, the job id and the token-keyed maps,
 * and meet on statusLock. A static flag admits only one job at a time across all instances.
 */
package app.print.job;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.CipherInputStream;

import app.printer.encoding.Charsets;
import app.print.core.DocumentSource;
import app.print.core.JobListener;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSUtility;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSCancelJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSGetStatusParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetPageConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket;
import jp.co.fenrovex.bsd.ad.sdk.core.network.Connection;
import jp.co.fenrovex.bsd.ad.sdk.core.network.Port9100Socket;
import jp.co.fenrovex.bsd.ad.sdk.core.util.IntervalTimer;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetUtils;
import jp.co.fenrovex.bsd.ad.sdk.core.util.SessionLock;

final class PrintJob2 extends JobWorker {
    /**
     * The sender waits on this lock in sendStartJob until a job id arrives. The poller notifies it
     * when an id is assigned or a status write fails, and getProgress notifies it on cancel. Both
     * threads also hold it while advancing reportedPages, so no page number is reported twice.
     */
    private final Object statusLock = new Object();
    /**
     * Only runJob uses this lock, in reversed mode, where each wait times out after 10 seconds.
     * Nothing in this class notifies it.
     */
    private final Object entryLock = new Object();

    private final CLSSMakeCommand commandBuilder = new CLSSMakeCommand();
    /**
     * -1 means the device has not assigned an id yet. While the value is negative the poller sends
     * status requests with a null job id. The poller sets the value only to a positive id parsed
     * from a reply matched by the token.
     */
    private AtomicInteger jobId = new AtomicInteger(-1);
    /**
     * Maps the token to whether the job was still found in the latest status reply. It becomes
     * true when an id is assigned and false when a reply fails to match. runJob's final wait ends
     * when it reads false.
     */
    private Map jobResults = new HashMap();
    /**
     * Maps the token to whether an id has been assigned. runJob seeds it with false before
     * start-job, so the poller's unboxing get finds an entry.
     */
    private Map jobIdAssigned = new HashMap();
    /**
     * A random UUID created per run and sent in start-job. The poller uses it to pick this job out
     * of status replies.
     */
    private String jobToken;
    /**
     * The job's own file list. It is shared by reference, so a padding entry added in runJob also
     * appears in job.files and is counted in the final impression total.
     */
    private List entries;
    private StatusThread statusThread;
    /**
     * Set by getProgress or by device status 6. While it is set, setStateAndError rewrites every
     * state as cancelled or cancelling.
     */
    private boolean cancelRequested;
    private boolean trayCapable;
    /**
     * Becomes true once the whole start-job command is written and false after the job leaves the
     * device. The poller only sends requests while it is true.
     */
    private boolean jobStarted;
    /**
     * Set by the poller when a status write returns a negative count, so the sender stops waiting
     * for a job id.
     */
    private boolean writeFailed;
    /**
     * Checked by every send and wait loop, so any thread can stop the job.
     */
    private boolean aborted;
    private JobListener callback;
    /**
     * The support code id from the latest status reply that carried a job id. It stays null before
     * any such reply.
     */
    private String supportCode;
    /**
     * The highest page number passed to onStateChanged. It only grows, always under statusLock.
     */
    private int reportedPages;
    /**
     * Set once an end-job or cancel command has been sent during abort handling, so neither is
     * sent twice.
     */
    private boolean endSent;

    /**
     * Marks a padding entry. sendFile compares entry.uri by identity and sends a blank white
     * bitmap in its place.
     */
    private static final Uri emptyUri = null;
    /**
     * A single zero byte written to keep the print connection alive during long waits.
     */
    private static final byte[] keepAlive = new byte[] {0};

    /**
     * True while a job runs. execute claims it atomically, and SendThread clears it when it
     * finishes.
     */
    private static AtomicBoolean running = new AtomicBoolean();

    PrintJob2(PrintJob3 job) {
        super(job);
    }

    /**
     * Writes the send-data header that tells the device how many document bytes follow. Format 2
     * is chosen when jobSize is 2, and format 3 otherwise. The job id is zero-padded to eight
     * digits, so 42 becomes "00000042". Returns false on a negative write or an abort, and logs
     * the exception.
     */
    private boolean sendPageData(Port9100Socket port, int jobID, int length, int jobSize) {
        try {
            CLSSSendDataParam params = new CLSSSendDataParam();
            params.setDataSize(length);
            params.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
            if (jobSize == 2) {
                params.setFormat(2);
            } else {
                params.setFormat(3);
            }

            // Build and send the send-data command
            String strCmd = commandBuilder.getSendData(params);
            byte[] cmd = strCmd.getBytes(Charsets.UTF8);
            int offset = 0;
            // port.write may accept only part of the buffer, so the offset advances by the count
            // returned. For example, a 300-byte command written as 256 then 44 bytes ends with
            // offset 300.
            do {
                int length2 = port.write(cmd, offset, cmd.length - offset);
                if (length2 < 0) {
                    NetLog.error("");
                    throw new Exception();
                }
                if (aborted)
                    throw new Exception();
                offset += length2;
            } while (offset < cmd.length);
            return true;
        } catch (Exception e) {
            NetLog.error(e.toString());
            return false;
        }
    }
    /**
     * Any duplex setting other than 1 or 65535 counts as two-sided. Page counts are then halved.
     */
    private boolean isDuplexJob() {
        int mode = job.settings.duplex;
        return (mode != 1 && mode != 65535);
    }

    /**
     * Retries without limit until open returns 0, or returns -1 once aborted is seen. A result of
     * -1 from open is reported as state 6 with error 1, at most once per 60-second interval. Any
     * other failure reports state 7 with error 6 on every attempt. Between attempts it waits 500
     * ms in 100 ms steps so an abort is noticed quickly.
     */
    private int openConnection(Connection connection, String primaryUrl) {
        IntervalTimer timer = new IntervalTimer(60000);
        while (true) {
            int result = connection.open(primaryUrl);
            if (result == 0)
                return 0; 			// connected
            if (result == -1) {
                if (timer.checkAndReset())
                    setStateAndError(6, 1); // report a pause once per interval
            } else
                setStateAndError(7, 6); // failed to open connection
            // Check the abort flag while waiting before the next attempt
            for (int i = 0; i < 5; ++i) {
                if (aborted) return -1;
                NetUtils.sleepQuietly(100);
            }
        }
    }

    /**
     * Sends start-job with the placeholder id 2, "00000002". The real id comes later from the
     * poller. Bit 0 of duplexMode goes to setKeyMisdetection and bit 1 to setForcepmdetection, so
     * 3 gives 1 and 2. Blocks until the poller assigns an id, a status write fails or the job is
     * aborted. Returns the current jobId, which stays -1 if the wait ended without an id.
     */
    private int sendStartJob(Port9100Socket port, int duplexMode, int layoutMode, int pageSize) {
        byte[] cmd;
        try {
            // Prepare parameter
            CLSSStartJobParam params = new CLSSStartJobParam();
            params.setServiceType(0);
            params.setHostEnvID(layoutMode);
            params.setJobID(String.format(Locale.ENGLISH, "%1$08d", 2));
            params.setBidi("1");
            params.setKeyMisdetection(duplexMode & 1);
            params.setForcepmdetection(duplexMode & 2);
            params.setUuid(jobToken);
            params.setApplicationID(pageSize);

            // Build start job command
            String strCmd = commandBuilder.getStartJob(params);
            cmd = strCmd.getBytes(Charsets.UTF8);
        } catch (CLSS_Exception e) {
            NetLog.error("");
            return -1;
        }

        // Send StartJob to the device, whole command on every attempt
        int written;
        // A write shorter than the command is not continued. The whole command is written again
        // after 100 ms until one write returns its full length.
        do {
            written = port.write(cmd, 0, cmd.length);
            if (written < 0) {
                NetLog.error("");
                return -1;
            } else if (written == cmd.length)
                break;
            if (aborted) return -1;
            // Wait for a while before retrying
            NetUtils.sleepQuietly(100);
        } while (true);
        // Setting this lets the poller start sending status requests, and the wait below depends
        // on those replies.
        jobStarted = true;

        // Wait for a job Id to be assigned
        synchronized (statusLock) {
            // The condition is checked again after every wake-up because notify also fires on
            // write failure and on cancel. An interrupt is logged and the wait resumes.
            while (!aborted && !writeFailed && jobId.get() <= 0) {
                try {
                    statusLock.wait(); // indefinitely
                } catch (InterruptedException e) {
                    NetLog.error("");
                }
            }
        }
        return jobId.get();
    }

    @Override
    public final String getStatusMessage() {
        // Returns the support code from the latest matched status reply. This is null until one
        // arrives.
        return supportCode;
    }

    /**
     * Writes end-job for the given id, continuing partial writes. Any failure, including null
     * command bytes, reports state 7 with error 6 and sets aborted. runJob passes the assigned id.
     * SendThread passes the placeholder 2 when no id was ever assigned.
     */
    private void sendEndJob(Port9100Socket port, int jobID) {
        try {
            CLSSEndJobParam params = new CLSSEndJobParam();
            params.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
            params.setServiceType(0);

            byte[] b = NetUtils.toBytes(commandBuilder.getEndJob(params));
            if (b == null) throw new Exception();

            int offset = 0;
            while (offset < b.length) {
                int count = port.write(b, offset, b.length - offset);
                if (count < 0) {
                    NetLog.error("");
                    throw new Exception();
                }
                offset += count;
            }
        } catch (Exception e) {
            setStateAndError(7, 6);
            aborted = true;
        }
    }

    // While a cancel is requested, the state is forced to cancelled or
    // cancelling and the error code is cleared.
    @Override
    protected final synchronized void setStateAndError(int state, int error) {
        // The previous state and error are read first, so the listener hears only real changes.
        int lastState = getState();
        int lastError = getErrorCode();
        if (cancelRequested) {
            // For example, a status mapped to state 6 with error 4 during a cancel becomes state 5
            // with error 0. State 2 becomes state 4.
            if (state == 1 || state == 3 || state == 5 || state == 6 || state == 7)
                state = 5; // cancelled state
            else
                state = 4;                // cancelling state
            error = 0;
        }
        super.setStateAndError(state, error);
        // The listener receives the rewritten state, not the one passed in.
        if (callback != null && (state != lastState || error != lastError))
            callback.onProgress(state);
    }

    /**
     * Returns -1 if another job holds the running flag or this job is not in state 1. Otherwise it
     * starts SendThread and returns 0 at once, and the job runs in the background. The running
     * flag stays set until SendThread finishes.
     */
    @Override
    public final int execute(JobListener callback) {
        // Admit only one job at a time
        if (!running.compareAndSet(false, true))
            return -1;
        entries = job.files;
        if (getState() != 1) {
            running.set(false);
            return -1;
        }

        // Request to print a job
        this.callback = callback;
        (new SendThread()).start();
        return 0; // accepted
    }

    @Override
    public final int getProgress() {
        // Despite what the method returns, this call cancels the job. Both flags are set, and it
        // returns 0.
        cancelRequested = true;
        aborted = true;
        synchronized (statusLock) {
            // Wakes the sender if it is blocked waiting for a job id. Other loops see aborted on
            // their next check.
            statusLock.notify();
        }
        return 0;
    }

    /**
     * Runs the job in order: acquire the session lock, connect, start the poller, run the job,
     * then settle any cancel. The finally block stops the poller, closes the port and releases the
     * lock, and reports completion on success.
     */
    private final class SendThread extends Thread {
        @Override
        public final void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            PrintJob3 j = job;
            Port9100Socket port = null;
            boolean success = false;
            boolean cancelled = false;
            try {
                // Acquired before connecting. The finally block releases it on every exit,
                // including the early returns.
                SessionLock.getInstance(j.context.getApplicationContext()).acquire();

                // Open connection
                String primaryUrl = j.deviceAddress;
                if (primaryUrl == null) {
                    setStateAndError(7, 6); // dispatch failed
                    return;
                }
                port = new Port9100Socket();
                // openConnection returns nonzero only after an abort, so a null port here means
                // the job was cancelled while connecting.
                if (openConnection(port, primaryUrl) != 0)
                    port = null;
                if (port == null) {
                    setStateAndError(7, 6); // failed
                    return;
                }
                // Start status polling thread
                NetLog.debug("Start polling status");
                // The poller starts only after a connection exists. It stays idle until jobStarted
                // becomes true.
                statusThread = new StatusThread(j.deviceAddress);
                statusThread.start();
                // Run the job
                success = runJob(port, j.hasCopyCount, j.copyCount) == 0;
                // Wait until the job is canceled completely
                IntervalTimer timer = new IntervalTimer(5000);
                // After an aborted run, waits for the poller to cancel the job, which sets
                // endSent, or for the job to vanish from status replies. If no id was ever
                // assigned, no cancel can name the job, so end-job is sent with the placeholder
                // id. The wait gives up after 5 seconds.
                while (aborted && jobStarted && !endSent) {
                    // Stop once the job has an Id and is no longer found
                    if ((boolean) jobIdAssigned.get(jobToken) && !(boolean) jobResults.get(jobToken))
                        break;
                    if (jobStarted && !(boolean) jobIdAssigned.get(jobToken)) {
                        NetLog.debug("Send EndJob for cancel");
                        sendEndJob(port, 2);
                        endSent = true;
                        break;
                    }
                    // Give up after the timeout
                    if (timer.checkAndReset()) {
                        NetLog.error("");
                        break;
                    }
                    NetUtils.sleepQuietly(100);
                }
            } finally {
                // The port is non-null only after the poller was started, so statusThread is set
                // here. The poller checks stopped between 100 ms sleeps.
                if (port != null) {
                    statusThread.stopped = true;
                    NetLog.debug("Stop polling status");
                    port.close();
                }
                SessionLock.getInstance(j.context.getApplicationContext()).release();
                // A cancel always ends in state 5, whatever state was reported before.
                cancelled = cancelRequested;
                if (cancelled)
                    setState(5);
                // A successful job is released only after its final state is reported
                if (cancelled || !success)
                    running.set(false);
            }

            // The expected page count is copies times entries, halved for duplex. For example, 3
            // files in duplex are padded to 4, and with 2 copies that gives 8, then 4 sheets.
            if (success && !cancelled) {
                // Calculate impression count
                int count = j.settings.enabled * j.files.size();
                if (isDuplexJob()) {
                    count /= 2;
                }
                // Reports every page number the poller has not reported yet, so the listener sees
                // each number from 1 to the total exactly once.
                synchronized (statusLock) {
                    while (reportedPages < count)
                        callback.onStateChanged(++reportedPages);
                }
                setState(3);
                running.set(false);
            }
        }
    }

    private final class StatusThread extends Thread {
        // Polling interval in milliseconds
        private int pollInterval = 100;
        private String address;
        boolean stopped = false;

        StatusThread(String address) {
            this.address = address;
        }

        /**
         * Ignores replies without a job id. Statuses 3 and 4 map the detail to a state and error
         * code, and detail 2 also aborts the job. Status 6 marks the job cancelled by the device.
         * Any other status means printing. Completed impressions are then reported as page
         * numbers, halved for duplex, so 5 impressions in duplex become 2 pages.
         */
        private void handleStatus(CLSSStatusResponsePrint statusResponse) {
            if (statusResponse.jobID == null) return;

            supportCode = statusResponse.support_codeID;
            switch (statusResponse.status) {
                case 3:
                case 4:
                    pollInterval = 1000;
                    // Map the status detail to a state and error code
                    switch (statusResponse.statusDetail) {
                        case 65535:
                            setState(2);
                            break;
                        case 1:
                            setStateAndError(6, 7);
                            break;
                        case 7:
                            setStateAndError(7, 5);
                            break;
                        case 2:
                            setStateAndError(7, 3);
                            aborted = true;
                            break;
                        case 3:
                            setStateAndError(6, 4);
                            break;
                        case 4:
                            setStateAndError(6, 2);
                            break;
                        case 6:
                            setStateAndError(6, 1);
                            break;
                        default:
                            setStateAndError(6, 7);
                    }
                    break;
                case 6:
                    // Setting cancelRequested makes every later state change map to cancelled or
                    // cancelling.
                    aborted = true;
                    cancelRequested = true;
                    setState(4);
                    break;
                default:
                    setState(2);
                    pollInterval = 4000;
                    int count = statusResponse.complete_impression;
                    if (isDuplexJob())
                        count /= 2;
                    synchronized (statusLock) {
                        while (reportedPages < count)
                            callback.onStateChanged(++reportedPages);
                    }
                    break;
            }
        }

        /**
         * Sleeps the poll interval in 100 ms steps, returning once stopped is set. Until the job
         * starts it cuts the sleep short and keeps a 100 ms cycle without contacting the device.
         * After that, each poll uses a new socket that the finally block closes.
         */
        @Override
        public final void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            while (true) {
                int count = pollInterval / 100;
                while (count-- > 0) {
                    NetUtils.sleepQuietly(100);
                    if (stopped) {
                        NetLog.debug("Status polling thread terminated");
                        return;
                    }
                    if (!jobStarted) break;
                }
                if (!jobStarted) {
                    pollInterval = 100;
                    continue;
                }
                // Open the socket to get CHMP connection
                ChmpSocket port = new ChmpSocket(0);
                // A failed open is logged and retried after the next interval.
                if (port.open(address) != 0) {
                    NetLog.error("");
                    continue;
                }

                try {
                    // Send GetStatus to the printer
                    int jobId = PrintJob2.this.jobId.get();
                    CLSSGetStatusParam params = new CLSSGetStatusParam();
                    params.setServiceType(0);
                    // Before an id exists the request carries no job id, and the reply is matched
                    // only by the token.
                    if (jobId < 0)                    // no job id assigned yet
                        params.setJobID(null);
                    else
                        params.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));

                    // Build get status command
                    String strCmd = commandBuilder.getGetStatus(params);
                    // A continue inside the try still runs the finally block, so the socket is
                    // closed.
                    if (strCmd == null) continue;

                    // Send the command
                    byte[] cmd = strCmd.getBytes(Charsets.UTF8);
                    int offset = port.write(cmd, 0, cmd.length);
                    // A short write skips this poll. A negative count also sets writeFailed and
                    // wakes the sender, so sendStartJob stops waiting.
                    if (offset != cmd.length) {
                        if (offset < 0) {
                            NetLog.error("");
                            writeFailed = true;
                            synchronized (statusLock) {
                                statusLock.notify();
                            }
                        }
                        continue;
                    }
                    // Receive a reply from the device
                    byte[] buf = port.read();
                    if (buf == null) {
                        NetLog.error("");
                        continue;
                    }

                    // Parse the response received
                    String str = new String(buf, 0, buf.length, Charsets.UTF8);
                    String token = jobToken;
                    // Parses the reply against the token. A result of 0 means the job was found.
                    CLSSStatusResponsePrint statusResponse = new CLSSStatusResponsePrint(str, token, 1);
                    // Success case
                    if (statusResponse.result == 0) {
                        // The first matching reply supplies the id. Only a positive number is
                        // accepted, and it marks both maps true and wakes the sender. A
                        // non-numeric id is logged and tried again on the next poll. This reply is
                        // not used for status.
                        if (!(boolean) jobIdAssigned.get(token)) {
                            try {
                                int assignedId = Integer.valueOf(statusResponse.jobID);
                                if (assignedId > 0) {
                                    NetLog.debug("jobId = " + assignedId + ", jobToken = " + token);
                                    PrintJob2.this.jobId.set(assignedId);
                                    jobResults.put(token, true);
                                    jobIdAssigned.put(token, true);
                                    synchronized (statusLock) {
                                        statusLock.notify();
                                    }
                                }
                            } catch (NumberFormatException e) {
                                NetLog.error("");
                            }
                            continue;
                        }
                        handleStatus(statusResponse);
                        // Cancel printing
                        if (aborted && !endSent) {
                            String strCmd2;
                            try {
                                CLSSCancelJobParam cancelParams = new CLSSCancelJobParam();
                                cancelParams.setServiceType(0);
                                cancelParams.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobId));
                                strCmd2 = commandBuilder.getCancelJob(cancelParams);
                            } catch (CLSS_Exception e) {
                                NetLog.error("");
                                continue;
                            }
                            NetLog.debug("Cancel printing [jobId = " + jobId + ", jobToken = " + token + "]");
                            port.write(strCmd2.getBytes(Charsets.UTF8), 0, strCmd2.length());
                            endSent = true;
                        }
                        continue;
                    } else {
                        // A reply that does not match marks the job gone, which lets runJob's
                        // final wait finish. Result 1 before any id was assigned falls through to
                        // printer-wide status. Any other failure is logged and skipped.
                        jobResults.put(token, false);
                        if (statusResponse.result == 1 && !(boolean) jobIdAssigned.get(token)) {
                            NetLog.debug("No job Id matching " + token);
                        } else {
                            NetLog.error("");
                            continue;
                        }
                    }
                    // No job matched. Report the printer status instead.
                    statusResponse = new CLSSStatusResponsePrint(str,1);
                    if (statusResponse.result != 0) {
                        NetLog.error("");
                        continue;
                    }
                    switch (statusResponse.statusDetail) {
                        case 1:
                        case 5:
                            setStateAndError(6, 7);
                            break;
                        case 2:
                            setStateAndError(7, 3);
                            aborted = true;
                            break;
                        case 3:
                            setStateAndError(6, 4);
                            break;
                        case 4:
                            setStateAndError(6, 2);
                            break;
                        case 7:
                            setStateAndError(7, 5);
                            break;
                        case 65535:
                        case 6:
                            setStateAndError(6, 1);
                            break;
                        default:
                            setStateAndError(6, 1);
                            break;
                    }
                } catch (CLSS_Exception e) {
                    NetLog.error("");
                } finally {
                    port.close();
                }
            }
        }
    }

    /**
     * reversed comes from hasCopyCount and count from copyCount. count is the number of entries
     * per copy and sets the order in which they are sent. The method creates a new token, starts
     * the job and sends configuration. It then sends each copy's pages, sends end-job and waits
     * until the poller no longer finds the job. It returns 0 on success and -1 on abort or
     * failure.
     */
    private int runJob(Port9100Socket port, boolean reversed, int count) {
        try {
            PrintJob3 j = job;

            // Reset
            jobToken = UUID.randomUUID().toString();
            // Seeded before start-job so the poller's lookups never find a missing key.
            jobIdAssigned.put(jobToken, false);
            jobId.set(-1);
            // Start job processing
            final int jid = sendStartJob(port, j.duplexMode, j.layoutMode, j.pageRange);
            // sendStartJob returns whatever id is present even when an abort woke it, so aborted
            // is checked as well.
            if (jid > 0) {
                if (aborted) return -1;
                setState(2);
            } else
                throw new CLSS_Exception();

            // Determine if the device has trays
            int trays = CLSSUtility.getTray(j.buildSettingsInfo());
            // Tray values 1 to 3 count as tray-capable. This decides what sendPageConfiguration
            // sends.
            trayCapable = (trays == 1 || trays == 2 || trays == 3);
            // Send the job configuration when needed
            boolean trayConfig = (trayCapable && j.printQuality != 0);
            // Job configuration, type 3, is sent only for grayscale or for a tray-capable device
            // with a nonzero print quality. Configuration type 4 is always sent.
            if (j.grayscale || trayConfig) {
                sendConfiguration(port, 3, jid);
                if (aborted) return -1;
            }

            sendConfiguration(port, 4, jid);
            if (aborted) return -1;

            // An odd page count in duplex gets a blank entry, so 3 becomes 4. It goes first when
            // reversed and last otherwise. Both orders begin at that end, so the blank is always
            // the first page sent.
            if (count % 2 == 1 && isDuplexJob()) {
                if (reversed)
                    entries.add(0, new DocumentSource(emptyUri));
                else
                    entries.add(new DocumentSource(emptyUri));
                count++;
            }
            // Runs settings.enabled times. i counts down to 0, so i == 0 marks the last copy.
            for (int i = j.settings.enabled; i-- > 0; ) {
                if (reversed) {
                    for (int page = 0; page < count; page++) {
                        if (aborted) return -1;

                        synchronized (entryLock) {
                            // In reversed mode the entry for this page may not exist yet. The loop
                            // waits up to 10 seconds at a time and writes a keep-alive byte after
                            // each wait.
                            while (entries.size() < page + 1 && !aborted) {
                                try {
                                    entryLock.wait(10000); // Wait for an entry to be added
                                    port.write(keepAlive, 0, keepAlive.length);
                                } catch (InterruptedException e) {
                                    NetLog.error("");
                                }
                            }
                        }
                        if (aborted) return -1;

                        // Wait for a file to actually exist
                        while (!((DocumentSource) entries.get(page)).consumed.get()) {
                            NetLog.debug("Waiting for a file to be ready");
                            NetUtils.sleepQuietly(200);
                            if (aborted) return -1;
                        }
                        // last is true only for the final page of the final copy, which suppresses
                        // the paper type in sendPageConfiguration.
                        sendPageConfiguration(port, jid, (i == 0) && (page == count - 1));
                        sendFile(port, jid, (DocumentSource) entries.get(page));
                        if (aborted) return -1;
                    }
                } else {
                    // Should traverse in reverse order
                    for (int page = count; page-- > 0; ) {
                        if (aborted) return -1;

                        // Wait for a file to actually exist
                        while (!((DocumentSource) entries.get(page)).consumed.get()) {
                            NetLog.debug("Waiting for a file to be ready");
                            NetUtils.sleepQuietly(200);
                            if (aborted) return -1;
                        }
                        sendPageConfiguration(port, jid, (i == 0) && (page == 0));
                        sendFile(port, jid, (DocumentSource) entries.get(page));
                        if (aborted) return -1;
                    }
                }
            }
            // End-job uses the id the device assigned, not the placeholder.
            sendEndJob(port, jid);

            // Keep the connection alive until the job is completed
            IntervalTimer timer = new IntervalTimer(15000);
            while (true) {
                if (aborted)
                    return -1;
                if (!(boolean) jobResults.get(jobToken))
                    break;
                if (timer.checkAndReset()) {
                    NetLog.debug("Send heartbeat");
                    if (port.write(keepAlive, 0, keepAlive.length) != keepAlive.length)
                        NetLog.error("");
                }
                NetUtils.sleepQuietly(200);
            }
            jobStarted = false;
            // Cancelled here?
            return getState() != 7 ? 0 : -1;
        } catch (CLSS_Exception e) {
            NetLog.error("");
            // Error 5 from a status detail is kept rather than replaced with the generic error 6.
            if (getErrorCode() != 5)
                setStateAndError(7, 6);
            aborted = true;
            return -1;
        }
    }

    /**
     * Works in two phases: first it measures the document size, then it sends the send-data header
     * and streams the bytes. A padding entry becomes a 100 by 100 white ARGB_8888 bitmap, 4 bytes
     * per pixel or 40,000 bytes. Entries with a file name are measured and read through the
     * provider stream. Other entries are read through the resolver stream, which is opened again
     * after measuring. Any failure reports state 7 with error 6 and aborts.
     */
    private void sendFile(Port9100Socket port, int jobID, DocumentSource entry) {
        boolean ok = false;
        InputStream is = null;
        CipherInputStream is2 = null;

        int size;
        try {
            if (entry.uri == emptyUri) {
                Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                bmp.eraseColor(Color.argb(255, 255, 255, 255));
                ByteBuffer buffer = ByteBuffer.allocate(bmp.getHeight() * bmp.getRowBytes());
                bmp.copyPixelsToBuffer(buffer);
                is = new ByteArrayInputStream(buffer.array());
                size = is.available();
            } else {
                ContentResolver resolver = job.context.getContentResolver();
                is = resolver.openInputStream(entry.uri);
                if (is == null) {
                    NetLog.error("");
                    throw new Exception("");
                }
                // Counts provider bytes one at a time, then reopens both streams. The data is
                // later read from is2, while is stays open until the finally block.
                if (entry.hasFileName()) {
                    is2 = entry.streamProvider.openStream();
                    if (is2 == null) {
                        NetLog.error("");
                        throw new Exception("");
                    }
                    size = 0;
                    while (is2.read() >= 0)
                        size++;
                    is2.close();

                    // Reopen for the actual read
                    is.close();
                    is = resolver.openInputStream(entry.uri);
                    if (is == null) {
                        NetLog.error("");
                        throw new Exception("");
                    }
                    is2 = entry.streamProvider.openStream();
                    if (is2 == null) {
                        NetLog.error("");
                        throw new Exception("");
                    }
                } else {
                    // Measuring consumes the stream, so it is opened again before sending.
                    size = 0;
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = is.read(b)) >= 0)
                        size += n;
                    is.close();
                    is = resolver.openInputStream(entry.uri);
                    if (is == null) {
                        NetLog.error("");
                        throw new Exception("");
                    }
                }
            }
        } catch (Exception e) {
            NetLog.error(e.toString());
            setStateAndError(7, 6); // I/O error
            aborted = true;
            if (is2 != null) {
                try {
                    is2.close();
                } catch (IOException e1) {
                    NetLog.error(e1.toString());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e1) {
                    NetLog.error(e1.toString());
                }
            }
            return;
        }

        try {
            // The header announces exactly the size measured above, so the bytes streamed next
            // must match it.
            if (!sendPageData(port, jobID, size, job.pageCount)) {
                NetLog.error("");
                throw new Exception();
            }

            byte[] buffer = new byte[4096];
            IntervalTimer timer = new IntervalTimer(1000);
            while (!aborted) {
                // Pauses 200 ms about once per second of streaming.
                if (timer.checkAndReset())
                    NetUtils.sleepQuietly(200);
                int count;
                if (is2 != null)
                    count = is2.read(buffer);
                else
                    count = is.read(buffer);
                // End of stream is the normal exit. The finally block closes the streams.
                if (count <= 0) return;
                int offset = 0;
                do {
                    int count2 = port.write(buffer, offset, count - offset);
                    if (count2 < 0) {
                        NetLog.error("");
                        throw new Exception();
                    }
                    offset += count2;
                } while (offset < count);
            }

            // Stopped by an abort rather than an I/O error
            ok = true;
            throw new Exception();
        } catch (Exception e) {
            if (!ok)
                setStateAndError(7, 6); // I/O error
            aborted = true;
        } finally {
            try {
                // is is never null here, because the first phase returns whenever it fails to
                // open.
                is.close();
                if (is2 != null)
                    is2.close();
            } catch (IOException e) {
                NetLog.error(e.toString());
            }
        }
    }

    /**
     * type picks the command to build, and any other value throws. Type 3 adds a timestamp only
     * for grayscale. Tray value 1 sets the side guide to 2. Values 2 and 3 set it to 3, and
     * borderless printing also sets media detection to 2. Only a negative write result is treated
     * as failure.
     */
    private void sendConfiguration(Port9100Socket port, int type, int jobID) throws CLSS_Exception {
        String strCmd;
        PrintJob3 j = job;
        switch (type) {
            case 1: // MODESHIFT
                CLSSModeShiftParam modeShiftParameters = new CLSSModeShiftParam();
                modeShiftParameters.setServiceType(0);
                modeShiftParameters.setIjMode("1");
                modeShiftParameters.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
                strCmd = commandBuilder.getModeShift(modeShiftParameters);
                break;

            case 2: // END JOB
                CLSSEndJobParam endJobParameters = new CLSSEndJobParam();
                endJobParameters.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
                endJobParameters.setServiceType(0);
                strCmd = commandBuilder.getEndJob(endJobParameters);
                break;

            case 3: // SET JOB CONFIGURATION
                String dateTime = null;
                if (j.grayscale) {
                    Date now = new Date();
                    dateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(now);
                }
                int deviceSideGuide = 0;
                int mediaDetection = 0;
                switch (CLSSUtility.getTray(j.buildSettingsInfo())) {
                    case 1:
                        deviceSideGuide = 2;
                        break;
                    case 2:
                    case 3:
                        deviceSideGuide = 3;
                        if (j.borderless)
                            mediaDetection = 2;
                        break;
                }

                CLSSSetJobConfigurationParam jobConfigurationParameters = new CLSSSetJobConfigurationParam();
                jobConfigurationParameters.setjobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
                jobConfigurationParameters.setDateTime(dateTime);
                jobConfigurationParameters.setDeviceSideGuide(deviceSideGuide);
                jobConfigurationParameters.setMediaDetec(mediaDetection);
                strCmd = commandBuilder.getSetJobConfiguration(jobConfigurationParameters, j.jobTitle);
                break;

            case 4: // SET CONFIGURATION
                CLSSSetConfigurationParam configurationParameters = new CLSSSetConfigurationParam();
                configurationParameters.setJobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
                configurationParameters.setServiceType(0);
                configurationParameters.setPrintSettings(j.buildSettingsInfo());
                strCmd = commandBuilder.getSetConfiguration(configurationParameters, 1, j.jobTitle);
                break;

            default:
                throw new CLSS_Exception();
        }

        byte[] cmd = strCmd.getBytes(Charsets.UTF8);
        if (port.write(cmd, 0, cmd.length) < 0) {
            NetLog.error("");
            throw new CLSS_Exception();
        }
    }

    /**
     * The paper type goes only to devices without trays and never with the last page. The tray
     * goes only to tray-capable devices. When both are zero no command is sent. For example, a
     * device without trays with paper type 5 gets nextPage 5 on every page except the last.
     */
    private void sendPageConfiguration(Port9100Socket port, int jobID, boolean last) throws CLSS_Exception {
        PrintJob3 j = job;
        int paperType = (!trayCapable && !last) ? j.paperType : 0;
        int tray = trayCapable ? j.inputTray : 0;
        if (paperType != 0 || tray != 0) {
            CLSSSetPageConfigurationParam pageConfigurationParameters = new CLSSSetPageConfigurationParam();
            pageConfigurationParameters.setjobID(String.format(Locale.ENGLISH, "%1$08d", jobID));
            pageConfigurationParameters.setNextPage(paperType);
            pageConfigurationParameters.setPreraration(tray);
            String strCmd = commandBuilder.getSetPageConfiguration(pageConfigurationParameters);

            // Send the command
            byte[] cmd = strCmd.getBytes(Charsets.UTF8);
            if (port.write(cmd, 0, cmd.length) < 0) {
                NetLog.error("");
                throw new CLSS_Exception();
            }
        }
    }
}
