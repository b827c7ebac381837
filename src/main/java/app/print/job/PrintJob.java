/*
 * Runs one network print job on a background thread over a BjnpConnection, using text commands
 * built by CLSSMakeCommand. execute starts PrintThread, which opens the connection and, unless
 * grayscale is set, sends the printer the time. Then, for each page or two-sided pair, it sends
 * StartJob, the configuration commands, the page data through sendJobData and sendPage, and
 * EndJob. Each exchange writes a command, polls read() and parses replies with CLSSResponseCommon;
 * status replies (operation 14) go through handleStatus, which updates the state, the error code
 * and the support code. The cancelled flag, set from many places including getProgress, ends every
 * polling loop, and the static isPrinting flag lets one job run at a time.
 */
package app.print.job;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Process;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.CipherInputStream;

import app.printer.encoding.Charsets;
import app.print.core.DocumentSource;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSMakeCommand;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSResponseCommon;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSSStatusResponsePrint;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.CLSS_Exception;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSEndJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSModeShiftParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSResponseInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSendDataParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSSetJobConfigurationParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStartJobParam;
import jp.co.fenrovex.bsd.ad.sdk.core.clss.struct.CLSSStatusInfo;
import jp.co.fenrovex.bsd.ad.sdk.core.network.BjnpConnection;
import jp.co.fenrovex.bsd.ad.sdk.core.util.IntervalTimer;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetLog;
import jp.co.fenrovex.bsd.ad.sdk.core.util.NetUtils;
import jp.co.fenrovex.bsd.ad.sdk.core.util.SessionLock;

/**
 * Job worker whose state and error code are kept by JobWorker; this class supplies the transport
 * and maps printer status onto those codes.
 */
final class PrintJob extends JobWorker {

    /**
     * Null URI marker; sendPage turns a DocumentSource holding it into a blank white page.
     */
    private static final Uri emptyUri = null;
    /**
     * Shared by every instance: execute sets it with compareAndSet and PrintThread.run clears it
     * at its end, so a second execute returns -1 while a job runs.
     */
    private static AtomicBoolean isPrinting = new AtomicBoolean();
    /**
     * Monitor that the forward print path waits on, with a timeout, while the page list is too
     * short.
     */
    private final Object pageLock;
    private PrintJob3 settings;
    private Context context;
    /**
     * Set from many paths (a stop request, any failure, endJob, a status that calls getProgress);
     * every polling loop checks it and stops.
     */
    private boolean cancelled;
    /**
     * Set only by getProgress; while it is true, setStateAndError rewrites each state to 4 or 5
     * with error 0.
     */
    private boolean stopRequested = false;
    /**
     * The same list object as settings.files, assigned in execute; the print thread may insert a
     * blank DocumentSource into it.
     */
    private List pages;
    private app.print.core.JobListener statusListener;
    /**
     * Count of jobs closed by EndJob, passed to the listener's onStateChanged after each one.
     */
    private int pagesPrinted = 0;
    /**
     * Last statusDetail from a status-3 or status-4 reply; waitForReady and sendCommand's
     * setConfiguration check read it, so it may still hold a value from an earlier reply.
     */
    private int statusDetail;
    /**
     * Support code from the latest parsed status reply, returned by getStatusMessage; null until
     * such a reply arrives.
     */
    private String supportCodeId = null;

    private CLSSMakeCommand makeCommand = new CLSSMakeCommand();
    /**
     * Connection of the running thread, kept so getProgress can flag it cancelled from another
     * thread.
     */
    private BjnpConnection connection = null;

     PrintJob(PrintJob3 printJobConfig) {
        super(printJobConfig);
        pageLock = new Object();
        cancelled = false;
        settings = printJobConfig;
        context = printJobConfig.context;
    }

    /**
     * Sleeps at most ten times 100 ms, about one second, and returns early once cancelled is set;
     * used between a page and the next page or EndJob.
     */
    private void waitBriefly() {
        int i = 0;
        do {
            if(i >= 10) {
                break;
            }
            if(cancelled) {
                break;
            }
            NetUtils.sleepQuietly(100);
            i++;
        } while(true);
    }

    /**
     * Formats the current time as 14 digits, from year to second, in the default time zone; the
     * fixed locale keeps the output independent of the device language.
     */
    private static String currentTimeStamp() {
        Date date = new Date();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        return simpledateformat.format(date);
    }

    /**
     * Sends one command of type i (a CommandType value) for job j and waits for its reply. Returns
     * normally on success and throws CLSS_Exception on an unknown type, an unbuilt command, a
     * failed reply, a failed status wait or cancellation. Job IDs are zero-padded to 8 digits, so
     * job 42 is sent as 00000042.
     */
    private void sendCommand(BjnpConnection bjnpconnection, int i, int j) throws CLSS_Exception {
        // Set when the reply matches what this command type expects.
        boolean flag = false;
        byte abyte0[] = null;
        Object obj = null;
        if(i == CommandType.modeShift) {
            CLSSModeShiftParam clssmodeshiftparam = new CLSSModeShiftParam();
            clssmodeshiftparam.setServiceType(0);
            clssmodeshiftparam.setIjMode("1");
            clssmodeshiftparam.setJobID(String.format(Locale.ENGLISH, "%1$08d", new Object[] {
                Integer.valueOf(j)
            }));
            obj = makeCommand.getModeShift(clssmodeshiftparam);
        } else
        if(i == CommandType.endJob) {
            CLSSEndJobParam clssendjobparam = new CLSSEndJobParam();
            clssendjobparam.setJobID(String.format(Locale.ENGLISH, "%1$08d", new Object[] {
                Integer.valueOf(j)
            }));
            clssendjobparam.setServiceType(0);
            obj = makeCommand.getEndJob(clssendjobparam);
        } else
        if(i == CommandType.setTime) {
            NetLog.debug("SetTime");
            // SetTime has no builder call here: wrapCommand frames its text body and returns the
            // raw bytes, so obj stays null.
            abyte0 = wrapCommand((new StringBuilder()).append("ControlMode=Common\nSetTime=").append(currentTimeStamp()).append("\n").toString());
        } else
        if(i == CommandType.setConfiguration) {
            CLSSSetConfigurationParam clsssetconfigurationparam = new CLSSSetConfigurationParam();
            clsssetconfigurationparam.setJobID(String.format(Locale.ENGLISH, "%1$08d", new Object[] {
                Integer.valueOf(j)
            }));
            clsssetconfigurationparam.setPrintSettings(settings.buildSettingsInfo());
            clsssetconfigurationparam.setServiceType(0);
            obj = makeCommand.getSetConfiguration(clsssetconfigurationparam, 1, settings.jobTitle);
        } else
        if(i == CommandType.setJobConfiguration) {
            CLSSSetJobConfigurationParam clsssetjobconfigurationparam = new CLSSSetJobConfigurationParam();
            clsssetjobconfigurationparam.setjobID(String.format(Locale.ENGLISH, "%1$08d", new Object[] {
                Integer.valueOf(j)
            }));
            clsssetjobconfigurationparam.setDateTime(currentTimeStamp());
            clsssetjobconfigurationparam.setDeviceSideGuide(0);
            clsssetjobconfigurationparam.setMediaDetec(0);
            obj = makeCommand.getSetJobConfiguration(clsssetjobconfigurationparam, settings.jobTitle);
        } else {
            throw new CLSS_Exception();
        }
        // Only the builder branches set obj; their string is converted to the bytes to send.
        if(obj != null) {
            NetLog.debug(((String) (obj)));
            byte abyte1[] = NetUtils.toBytes(((String) (obj)));
            abyte0 = abyte1;
        }
        if(abyte0 == null) {
            NetLog.error("");
            throw new CLSS_Exception();
        }
        int k = 0;
        // Writing and reading interleave. Each pass writes what is left, waits 500 ms and polls
        // one reply, so a reply can be parsed before the last byte is sent. A negative write count
        // retries after 500 ms without reading.
        while(!cancelled) {
            if(k < abyte0.length) {
                int l = bjnpconnection.write(abyte0, k, abyte0.length - k);
                if(l < 0) {
                    NetUtils.sleepQuietly(500);
                    continue;
                }
                k += l;
            }
            NetUtils.sleepQuietly(500);
            byte abyte2[] = bjnpconnection.read();
            if(abyte2 == null) {
                NetUtils.sleepQuietly(500);
                continue;
            }
            String s = null;
            try {
                s = new String(abyte2, 0, abyte2.length, Charsets.UTF8);
            } catch(Exception exception) { }
            // A reply with another operation ID is skipped with continue, and polling goes on
            // until the expected ID arrives or the job is cancelled.
            CLSSResponseInfo clssresponsecommon = new CLSSResponseCommon(s);
            if(i == CommandType.modeShift) {
                if(clssresponsecommon.operationID != 22)
                    continue;
                flag = true;
            } else
            if(i == CommandType.endJob) {
                if(clssresponsecommon.operationID != 10)
                    continue;
                // EndJob succeeds only with response 1 and a job ID equal to j; a missing or
                // non-numeric job ID throws inside the try and leaves flag false.
                if(clssresponsecommon.response == 1) {
                    try {
                        if(Integer.valueOf(clssresponsecommon.jobID).intValue() == j)
                            flag = true;
                    } catch(Exception exception) { }
                }
            } else
            if(i == CommandType.setTime) {
                // SetTime accepts any reply once all of its bytes have been written.
                if (k < abyte0.length)
                    continue;
                flag = true;
            } else
            if(i == CommandType.setConfiguration) {
                if(clssresponsecommon.operationID != 6)
                    continue;
                // Response 1 with the same job ID passes; any other response leaves flag false,
                // and it is logged unless responseDetail is 2.
                if(clssresponsecommon.response == 1) {
                    try {
                        if(Integer.valueOf(clssresponsecommon.jobID).intValue() == j)
                            flag = true;
                    } catch(Exception exception) { }
                } else
                if(clssresponsecommon.responseDetail != 2)
                    NetLog.error("");
            } else {
                if(i != CommandType.setJobConfiguration)
                    continue;
                if(clssresponsecommon.operationID != 24)
                    continue;
                if(clssresponsecommon.response != 1)
                    continue;
                flag = true;
            }
            try {
                // Once a reply with the expected operation ID is in, a status reply is awaited;
                // any failure there, including a forced stop, becomes CLSS_Exception.
                waitForReady(bjnpconnection, j);
            } catch(Exception exception1) {
                throw new CLSS_Exception();
            }
            // This runs after waitForReady because that wait can update statusDetail from the
            // status reply it reads. ResponseDetail 2 with statusDetail 1 or 7 ends the job in
            // state 7 with error 5, and run's catch keeps that error instead of writing 6.
            if(i == CommandType.setConfiguration && clssresponsecommon.responseDetail == 2 && ((statusDetail == 1) || (statusDetail == 7))) {
                setStateAndError(7, 5);
                throw new CLSS_Exception();
            }
            // An expected operation with a rejected response still gets here after the status wait
            // and throws.
            if(flag)
                return;
            throw new CLSS_Exception();
        }
        // Reached only when cancelled is set.
        throw new CLSS_Exception();
    }

    /**
     * Sends the SendData command announcing j bytes of page data for job i. Returns true as soon
     * as the whole command is written, and false on cancellation, a forced-stop status or any
     * exception. Format 2 is used when pageCount is 2, otherwise 3.
     */
    private boolean sendJobData(BjnpConnection bjnpconnection, int i, int j) {
        boolean flag  = false;
        try {
            CLSSSendDataParam clssparam = new CLSSSendDataParam();
            clssparam.setDataSize(j);
            String s = String.format(Locale.ENGLISH, "%1$08d", new Object[] {
                Integer.valueOf(i)
            });
            clssparam.setJobID(s);
            if (settings.pageCount == 2)
                clssparam.setFormat(2);
            else
                clssparam.setFormat(3);
            s = makeCommand.getSendData(clssparam);
            byte abyte0[] = NetUtils.toBytes(s);
            int k = 0;
            if (abyte0 == null)
                throw new Exception();
            // From here j serves as the write offset; the page size is already stored in
            // clssparam.
            j = 0;
            while(!cancelled) {
                k = bjnpconnection.write(abyte0, j, abyte0.length - j);
                if(k < 0) {
                    NetLog.error("");
                    NetUtils.sleepQuietly(500);
                    continue;
                }
                j += k;
                // Success does not wait for a reply, because sendPage writes the page bytes
                // directly after this command.
                if (j >= abyte0.length) {
                    return true;
                }
                // After a partial write, one reply is read; only status replies (operation 0xe,
                // that is 14) are checked, and -1 from handleStatus aborts.
                NetUtils.sleepQuietly(500);
                byte abyte1[] = bjnpconnection.read();
                if(abyte1 == null)
                {
                    NetLog.error("");
                    NetUtils.sleepQuietly(500);
                    continue;
                }
                s = new String(abyte1, 0, abyte1.length, "UTF-8");
                CLSSResponseCommon clssresponsecommon = new CLSSResponseCommon(s);
                if(clssresponsecommon.operationID == 0xe && -1 == handleStatus(i, clssresponsecommon, s))
                {
                    NetLog.error("Force Stoped");
                    throw new Exception();
                }
            }
            throw new Exception();
        } catch(Exception exception) {
            NetLog.error(exception.toString());
        }
        flag = false;

        return flag;
    }

    /**
     * Opens a connection to address s and retries without limit until open returns 0. A result of
     * -1 sets state 6 with error 1, and any other failure sets state 6 with error 6. Between tries
     * it waits five steps of 100 ms and throws once cancelled is set.
     */
    public final BjnpConnection openConnection(String s) throws Exception {
        BjnpConnection bjnpconnection = new BjnpConnection();
        if(cancelled)
            throw new Exception();
        do {
            NetLog.debug("");
            int i = bjnpconnection.open(s);
            if(i == 0)
                return bjnpconnection;
            if(i == -1)
                setStateAndError(6, 1);
            else
                setStateAndError(6, 6);
            for(int j = 0; j < 5; j++)
            {
                if(cancelled)
                    throw new Exception();
                NetUtils.sleepQuietly(100);
            }

        } while(true);
    }

    /**
     * Sends the printer its clock inside a job of its own: StartJob, then mode shift, SetTime and
     * EndJob through sendCommand. Returns true only if all of them succeed. On failure it sets
     * cancelled, and it also sets state 7 with error 6 unless the job was already cancelled on
     * entry, which flag records.
     */
    private boolean sendSetTime(BjnpConnection bjnpconnection) {
        boolean flag = false;
        boolean flag1 = false;
        try {
            NetLog.info("Enter SendSetTime()");
            if (cancelled) {
                flag = true;
                throw new CLSS_Exception();
            }
            int i = startJob(bjnpconnection, settings.duplexMode, settings.layoutMode);
            // startJob returns 0 on failure, so a non-positive ID is an error.
            if (i <= 0) {
                NetLog.error("");
                throw new CLSS_Exception();
            }
            sendCommand(bjnpconnection, CommandType.modeShift, i);
            sendCommand(bjnpconnection, CommandType.setTime, i);
            sendCommand(bjnpconnection, CommandType.endJob, i);
            flag1 = true;
            NetLog.info("ok!, SendSetTime()");
        } catch (CLSS_Exception e) {
            if (!flag)
                setStateAndError(7, 6);
            cancelled = true;
        }

        return flag1;

    }

    /**
     * Parses status reply s for job i and returns 1 when the job is done, -1 on a forced stop
     * (statusDetail 2), and 0 otherwise. Replies without a job ID, for another job, that fail to
     * parse, or with response 2 return 0; of these, only unparsable replies and replies without a
     * job ID or for another job leave the support code untouched. A non-numeric job ID is logged
     * and the reply is still handled.
     */
    private int handleStatus(int i, CLSSResponseCommon clssresponsecommon, String s) {
        int finish = 0;
        if(clssresponsecommon.jobID == null)
        {
          return finish;
        }
        else
        {
            try {
                int jobId = Integer.valueOf(clssresponsecommon.jobID).intValue();
                // The check also applies when i is 0, the value startJob passes; then only replies
                // carrying job ID 0 get past it.
                if (jobId != i && i >= 0)
                    return finish;
            } catch (Exception e) {
                NetLog.debug("");
            }

            CLSSStatusInfo clssstatusresponseprint = null;
            try {
                clssstatusresponseprint = new CLSSStatusResponsePrint(s, 1);
            } catch (CLSS_Exception e) {
                NetLog.error("");
            }

            if (clssstatusresponseprint == null)
                return finish;

            // Stored before the response check, so a response-2 reply also updates
            // getStatusMessage.
            supportCodeId = clssstatusresponseprint.support_codeID;
            if (clssresponsecommon.response == 2)
                return finish;

            int i1 = clssstatusresponseprint.status;
            // Status 6 calls getProgress, which sets cancelled and stopRequested, so the run ends
            // as stopped.
            if (i1 == 6) {
                getProgress();
                finish = 1;
            } else if (i1 == 3 || i1 == 4) {
                finish = 0;
                // For status 3 or 4, statusDetail maps to state 6 with an error code: 6 gives 1, 3
                // gives 4, 4 gives 2, and 1, 7 or any other value give 7. Detail 2 is the forced
                // stop, with state 7 and error 3, and 65535 only sets state 2. For example,
                // statusDetail 4 calls setStateAndError(6, 2) and returns 0.
                statusDetail = clssstatusresponseprint.statusDetail;
                switch (statusDetail) {
                    default:
                        setStateAndError(6, 7);
                        break;

                    case 6: // '\006'
                        setStateAndError(6, 1);
                        break;

                    case 3: // '\003'
                        setStateAndError(6, 4);
                        break;

                    case 7: // '\007'
                        setStateAndError(6, 7);
                        break;

                    case 4: // '\004'
                        setStateAndError(6, 2);
                        break;

                    case 2: // '\002'
                        finish = -1;
                        setStateAndError(7, 3);
                        break;

                    case 1: // '\001'
                        setStateAndError(6, 7);
                        break;

                    case 65535:
                        setState(2);
                        break;
                }
            } else {
                // Any other status counts as done and sets state 2.
                setState(2);
                finish = 1;
            }
        }
        return finish;
    }

    /**
     * Polls for a status reply (operation 14) for job i and returns whether statusDetail
     * afterwards differs from 1. Returns false once intervaltimer.checkAndReset() reports true,
     * skips replies with other operation IDs, sleeps 200 ms when there is no data, and throws on a
     * forced stop or cancellation.
     */
    private boolean waitForReady(BjnpConnection bjnpconnection, int i) throws Exception {
        IntervalTimer intervaltimer;
        intervaltimer = new IntervalTimer(2000);
        while (!cancelled) {
            if (intervaltimer.checkAndReset())
                return false;
            byte abyte0[] = bjnpconnection.read();
            if (abyte0 == null) {
                NetUtils.sleepQuietly(200);
                continue;
            }
            String s = new String(abyte0, 0, abyte0.length, "UTF-8");
            CLSSResponseCommon clssresponsecommon = new CLSSResponseCommon(s);
            if (clssresponsecommon.operationID == 14) {
                if (-1 == handleStatus(i, clssresponsecommon, s))
                    throw new Exception();
                return statusDetail != 1;
            }
        }
        throw new Exception();
    }

    /**
     * Frames the text command s as bytes: a fixed 16-byte header, the bytes of s from
     * NetUtils.toBytes, then a fixed 7-byte trailer. A 40-byte body gives 63 bytes, with the
     * trailer at offset 56. Returns null if s cannot be converted.
     */
    private static byte[] wrapCommand(String s) {
        int ai1[] = {
                0x1b, 0x5b, 0x4b, 2, 0, 0, 0x1f, 0x42, 0x4a, 0x4c,
                0x53, 0x54, 0x41, 0x52, 0x54, 10
        };
        int ai2[] = {
                0x42, 0x4a, 0x4c, 0x45, 0x4e, 0x44, 10
        };
        byte abyte0[] = null;
        try {
            byte abyte1[] = NetUtils.toBytes(s);
            if (abyte1 == null)
                throw new Exception();
            abyte0 = new byte[16 + (7 + abyte1.length)];
            byte abyte2[] = new byte[16];
            for (int i = 0; i < 16; i++)
                abyte2[i] = (byte) ai1[i];

            System.arraycopy(abyte2, 0, abyte0, 0, 16);
            System.arraycopy(abyte1, 0, abyte0, 16, abyte1.length);
            byte abyte3[] = new byte[7];
            for (int j = 0; j < 7; j++)
                abyte3[j] = (byte) ai2[j];

            System.arraycopy(abyte3, 0, abyte0, abyte1.length + 16, 7);
        } catch (Exception ex) {
            return null;
        }
        return abyte0;
    }

    /**
     * Opens a printer job and returns the job ID that the printer assigns in its operation-8
     * reply, or 0 on failure or cancellation. Bits of i set key misdetection (bit 0) and
     * forcepmdetection (bit 1), and j is the host environment ID. For example, i = 3 passes 1 and
     * 2.
     */
    private int startJob(BjnpConnection bjnpconnection, int i, int j) {
        int k;
        CLSSStartJobParam clssparam;
        String s;
        byte abyte0[];

        k = 0;

        try {
            clssparam = new CLSSStartJobParam();
            clssparam.setServiceType(0);
            clssparam.setHostEnvID(j);
            // The request always carries job ID 00000002; every later command uses the ID read
            // from the reply.
            clssparam.setJobID(String.format(Locale.ENGLISH, "%1$08d", new Object[]{2}));
            clssparam.setBidi("1");
            clssparam.setKeyMisdetection(i & 1);
            clssparam.setForcepmdetection(i & 2);
            s = makeCommand.getStartJob(clssparam);
            abyte0 = NetUtils.toBytes(s);
            if (abyte0 == null) {
                NetLog.error("");
                return 0;
            }

            int k1 = 0;
            while (!cancelled) {
                if (k1 < abyte0.length) {
                    int l = bjnpconnection.write(abyte0, k1, abyte0.length - k1);
                    if (l < 0) {
                        NetLog.error("Send Command Error");
                        NetUtils.sleepQuietly(500);
                        continue;
                    }
                    k1 += l;
                }

                NetUtils.sleepQuietly(500);
                byte abyte1[] = bjnpconnection.read();
                if (abyte1 == null) {
                    NetLog.error("");
                    NetUtils.sleepQuietly(500);
                    continue;
                }

                s = new String(abyte1, 0, abyte1.length, "UTF-8");
                CLSSResponseCommon clssresponsecommon = new CLSSResponseCommon(s);

                // k is set before waitForReady, so if that wait throws, the catch still returns
                // the new job ID.
                if (clssresponsecommon.operationID == 8) {
                    //SUCCESS
                    k = Integer.valueOf(clssresponsecommon.jobID).intValue();
                    NetLog.info((new StringBuilder()).append("ok, StartJob : jobid = ").append(k).toString());
                    waitForReady(bjnpconnection, k);
                    return k;
                }
                // Status replies are checked against job 0 while no job ID is known yet; a forced
                // stop aborts.
                if (clssresponsecommon.operationID == 14 && -1 == handleStatus(0, clssresponsecommon, s))
                    throw new Exception();
            }
            throw new Exception();
        } catch (Exception e) {
            NetLog.error("");
        }
        return k;
    }

    /**
     * Returns the latest support code, or null before any status reply has been parsed.
     */
    @Override
    public final String getStatusMessage() {
        return supportCodeId;
    }


    /**
     * Closes job i: waits for a status reply, sends EndJob, then reads until an operation-10 reply
     * with response 1 for job i arrives. In that case it returns directly. Every other exit sets
     * cancelled, and an exception, including a failed status wait, also sets state 7 with error 6.
     */
    private void endJob(BjnpConnection bjnpconnection, int i) {
        String s;
        boolean flag;
        flag = true;
        s = null;
        try {
            waitForReady(bjnpconnection, i);
            if (!cancelled) {
                CLSSEndJobParam clssparam = new CLSSEndJobParam();
                clssparam.setJobID(String.format(Locale.ENGLISH, "%1$08d", new Object[]{
                        Integer.valueOf(i)
                }));
                clssparam.setServiceType(0);
                s = makeCommand.getEndJob(clssparam);
                byte abyte0[] = NetUtils.toBytes(s);
                if (abyte0 == null) {
                    throw new Exception();
                }
                int k = 0;
                while (!cancelled) {
                    int l = bjnpconnection.write(abyte0, k, abyte0.length - k);
                    if (l < 0) {
                        NetUtils.sleepQuietly(1000);
                        continue;
                    }
                    k += l;
                    // After a partial write, one reply is read and dropped before the rest is
                    // written.
                    if (k < abyte0.length) {
                        NetUtils.sleepQuietly(500);
                        if (bjnpconnection.read() == null) {
                            NetUtils.sleepQuietly(500);
                        }
                        continue;
                    }

                    // set once the printer reported a forced stop, so the job is cancelled after the response
                    int j = 0;
                    while (!cancelled) {
                        byte abyte1[] = bjnpconnection.read();
                        if (abyte1 == null) {
                            NetLog.error("");
                            NetUtils.sleepQuietly(500);
                            continue;
                        }
                        s = new String(abyte1, 0, abyte1.length, "UTF-8");
                        CLSSResponseCommon clssresponsecommon = new CLSSResponseCommon(s);
                        if (clssresponsecommon.operationID == 10) {
                            NetLog.debug("Get End Job Response");
                            try {
                                if (Integer.valueOf(clssresponsecommon.jobID).intValue() == i && clssresponsecommon.response == 1) {
                                    NetLog.info((new StringBuilder()).append("ok, EndJob : jobid = ").append(i).toString());
                                    // If no forced stop was seen, this is the normal return and
                                    // cancelled is left as it was. If one was seen, getProgress
                                    // marks the run stopped, and the loop ends because cancelled
                                    // is now set.
                                    if (j == 0) {
                                        return;
                                    }
                                    getProgress();
                                }
                            } catch (Exception ex) {

                            }
                        } else if (clssresponsecommon.operationID == 14) {
                            NetLog.debug("");
                            if (-1 == handleStatus(i, clssresponsecommon, s)) {
                                NetLog.debug("GetStatus Response");
                                j = 1;
                            }
                        }

                        NetUtils.sleepQuietly(500);
                    }
                    // Reached only after cancellation, so the write loop is left as well.
                    break;
                }
            }
        } catch (Exception e) {
            flag = false;
        }

        if(!flag)
        {
            NetLog.error("error sendEndJob()");
            setStateAndError(7, 6);
        }
        cancelled = true;
    }

    /**
     * Once a stop has been requested, states 1, 3, 5, 6 and 7 become 5, any other state becomes 4,
     * and the error is cleared; for example, (7, 6) is stored as (5, 0). The listener gets
     * onProgress only when the state or error differs from the values read before the update.
     */
    @Override
    protected final synchronized void setStateAndError(int i, int j)
    {
        int k = getState();
        int l = getErrorCode();
        if(stopRequested)
        {
            switch(i)
            {
                case 1: // '\001'
                case 3: // '\003'
                case 5: // '\005'
                case 6: // '\006'
                case 7: // '\007'
                    i = 5;
                    break;

                default:
                    i = 4;
                    break;
            }
            j = 0;
        }
        super.setStateAndError(i, j);
        if(statusListener != null && (i != k || j != l))
            statusListener.onProgress(i);
    }

    /**
     * Starts the job when no other job is printing and this one is in state 1: stores the
     * listener, starts PrintThread and returns 0. Otherwise it returns -1, releasing the shared
     * flag only if this call took it.
     */
    @Override
    public final int execute(app.print.core.JobListener joblistener) {
        if (!isPrinting.compareAndSet(false, true))
            return -1;
        // pages is assigned even when the state check below fails.
        pages = settings.files;
        if (getState() == 1) {
            statusListener = joblistener;
            (new PrintThread()).start();
            return 0;
        }

        isPrinting.set(false);
        return -1;
    }

    /**
     * Requests a stop and always returns 0. It sets cancelled and stopRequested and flags the open
     * connection, so every loop ends and the run finishes in state 5. handleStatus and endJob call
     * it as well.
     */
    @Override
    public final int getProgress() {
        cancelled = true;
        stopRequested = true;
        if (connection != null)
            connection.cancelled = true;
        return 0;
    }

    /**
     * Sends one page as the data of job i: works out its byte count, announces it with
     * sendJobData, then streams the bytes in chunks of 4096. A null URI becomes a blank white
     * bitmap, a source with a file name is read through the CipherInputStream from streamProvider,
     * and any other source is read from the content resolver. Returns normally at end of data; a
     * failed write sets state 7 with error 6.
     */
    private void sendPage(BjnpConnection bjnpconnection, int i, app.print.core.DocumentSource processedDocumentHolder) {
        InputStream inputstream;
        CipherInputStream cipherinputstream;
        boolean flag;
        int j;
        int k;

        inputstream = null;
        cipherinputstream = null;
        flag = true;
        k = 0;

        try {
            if(processedDocumentHolder.uri == null) {
                // The blank page is 100 x 100 ARGB_8888 pixels of opaque white at 4 bytes each, so
                // without row padding its buffer holds 100 * 400 = 40000 bytes.
                Bitmap bitmap = Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.argb(255, 255, 255, 255));
                ByteBuffer bytebuffer = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
                bitmap.copyPixelsToBuffer(bytebuffer);
                ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(bytebuffer.array());
                cipherinputstream = null;
                inputstream = bytearrayinputstream;
                // available() on a ByteArrayInputStream returns the whole remaining array, so the
                // size here is exact.
                k = inputstream.available();
            } else {
                inputstream = context.getContentResolver().openInputStream(processedDocumentHolder.uri);
                if(inputstream == null)
                {
                    NetLog.error("");
                    throw new Exception("");
                }
                if(processedDocumentHolder.hasFileName()) {
                    cipherinputstream = null;
                    do {
                        cipherinputstream = processedDocumentHolder.streamProvider.openStream();
                        if(cipherinputstream == null)
                        {
                            NetLog.error("");
                            throw new Exception("");
                        }
                        break;
                    } while(true);
                    // the decrypted length is only known after reading the stream once
                    k = 0;

                    do {
                        j = cipherinputstream.read();
                        if(j < 0) {
                            break;
                        }
                        k++;
                    } while(true);

                    // Counting drained the stream, so both streams are opened again to read the
                    // data from the start.
                    cipherinputstream.close();
                    inputstream.close();
                    do{
                        inputstream = context.getContentResolver().openInputStream(processedDocumentHolder.uri);
                        if(inputstream == null)
                        {
                            NetLog.error("");
                            throw new Exception("");
                        }
                        break;
                    } while(true);
                    do {
                        cipherinputstream = processedDocumentHolder.streamProvider.openStream();
                        if(cipherinputstream != null) {
                            break;
                        }

                        NetLog.error("");
                        throw new Exception("");
                    } while(true);
                } else {
                    cipherinputstream = null;
                    // For a plain stream the size is whatever available() reports.
                    k = inputstream.available();
                }
            }
        } catch(Exception exception) {
            NetLog.error(exception.toString());
            if(cipherinputstream != null)
                try {
                    cipherinputstream.close();
                } catch(Exception exception3) { }
            if(inputstream != null) {
                try {
                    inputstream.close();
                } catch (Exception exception2) { }
            }
            // If opening the page fails, the job ends with the I/O error without sending.
            setStateAndError(7, 6);
            cancelled = true;
            return;
        }
        try {
            try {
                // k, found above, goes into the SendData command before any page byte is written.
                if(!sendJobData(bjnpconnection, i, k)) {
                    NetLog.error("");
                    throw new Exception();
                }

                byte abyte0[] = new byte[4096];
                // intervaltimer (4 s) schedules status checks during the transfer, and
                // intervaltimer1 (1 s) inserts a 200 ms pause whenever it fires.
                IntervalTimer intervaltimer = new IntervalTimer(4000);
                IntervalTimer intervaltimer1 = new IntervalTimer(1000);

                sendLoop:
                while(!cancelled) {
                    if(intervaltimer1.checkAndReset())
                    {
                        NetLog.info("Wait a bit!");
                        NetUtils.sleepQuietly(200);
                    }
                    if(cipherinputstream == null)
                        j = inputstream.read(abyte0);
                    else
                        j = cipherinputstream.read(abyte0);
                    // End of data: the return passes through finally, which closes the streams,
                    // and skips the error step below.
                    if(j <= 0) {
                        return;
                    }

                    int l = 0;
                    while(true) {
                        int i1 = bjnpconnection.write(abyte0, l, j - l);
                        // A failed write throws while flag stays true, so the job ends in state 7
                        // with error 6.
                        if(i1 < 0) {
                            NetLog.error("");
                            throw new Exception();
                        }
                        l += i1;
                        // now and then, read status until the printer lets the data go on
                        if(intervaltimer.checkAndReset()) {
                            boolean flag1 = false;
                            boolean flag2 = false;
                            while(!cancelled) {
                                byte abyte1[] = bjnpconnection.read();
                                if(abyte1 == null) {
                                    NetLog.error("");
                                    NetUtils.sleepQuietly(1000);
                                    continue;
                                }
                                // After a -1 (forced stop), later replies are read but not parsed,
                                // so this loop then runs until cancelled is set.
                                if(!flag1) {
                                    String s = new String(abyte1, 0, abyte1.length, "UTF-8");
                                    int i2 = handleStatus(i, new CLSSResponseCommon(s), s);
                                    if(i2 == -1)
                                        flag1 = true;
                                    // A done status (1) resumes sending; otherwise break sendLoop
                                    // ends the page without setting the error state.
                                    if(i2 == 1) {
                                        intervaltimer.intervalMillis = 4000L;
                                        flag2 = true;
                                        break;
                                    }
                                }
                                NetUtils.sleepQuietly(500);
                            }
                            if(!flag2)
                                break sendLoop;
                        }
                        if(l >= j)
                            continue sendLoop;
                    }
                }
                // Reached after cancellation or a status wait that ended without 1; neither sets
                // an error state, but cancelled is set below.
                flag = false;
            } catch(Exception exception) {
            }
            if(flag)
                setStateAndError(7, 6);
            cancelled = true;
        } finally {
            try {
                inputstream.close();
                if(cipherinputstream != null)
                    cipherinputstream.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * Command codes passed to sendCommand; run passes the literals 5 and 4, which equal
     * setJobConfiguration and setConfiguration.
     */
    private static final class CommandType {

        public static final int modeShift;
        public static final int endJob;
        public static final int setTime;
        public static final int setConfiguration;
        public static final int setJobConfiguration;

        static
        {
            modeShift = 1;
            endJob = 2;
            setTime = 3;
            setConfiguration = 4;
            setJobConfiguration = 5;
            int ai[] = {
                    modeShift, endJob, setTime, setConfiguration, setJobConfiguration
            };
        }

    }

    /**
     * Thread that carries out the whole job at background priority while holding the SessionLock.
     */
    private final class PrintThread extends Thread {

        /**
         * Opens the connection, sends the time unless grayscale is set, and sets state 2. It then
         * prints settings.settings.enabled rounds of the pages, with each page or two-sided pair
         * in its own printer job. It finishes in state 3 on success, 5 on a requested stop, or 7
         * with an error, then closes the connection, releases the session lock and clears
         * isPrinting.
         */
        @Override
        public final void run() {
            BjnpConnection bjnpconnection;
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            NetLog.info("PrintingThread() - Start");

            SessionLock.getInstance(context.getApplicationContext()).acquire();

            bjnpconnection = null;
            try {
                // connection is published before any command is sent, so getProgress can reach it.
                connection = bjnpconnection = openConnection(settings.deviceAddress);
                if (!settings.grayscale) {
                    boolean flag = sendSetTime(bjnpconnection);
                    if (!flag) {
                        NetLog.error("");
                        throw new Exception();
                    }
                }

                if (cancelled)
                    throw new Exception();

                setState(2);

                //duplex and copies variables
                int k = settings.settings.duplex;
                // Two-sided unless duplex is 1 or 0xffff; copyCount serves as the number of pages
                // in the loops below.
                boolean flag1 = k != 1 && k != 0xffff;
                boolean flag2 = settings.hasCopyCount;
                int l = settings.copyCount;

                // pages go out in pairs when printing two-sided, so an odd count gets a blank page
                if (l % 2 == 1 && flag1) {
                    // On both paths the blank page is sent first, sharing a job with one real
                    // page. For example, three pages on the forward path become blank, p0, p1, p2,
                    // printed as the jobs (blank, p0) and (p1, p2).
                    if (flag2) {
                        pages.add(0, new DocumentSource(emptyUri));
                    } else {
                        pages.add(new DocumentSource(emptyUri));
                    }
                    // l now includes the added page, so 3 becomes 4 and the pairs cover indices
                    // 0-1 and 2-3.
                    l++;
                }

                try {
                    printLoop:
                    for (k = settings.settings.enabled; k > 0; k--) {
                        int i;

                        if (flag2) {
                            i = 0;
                            // This path prints forward. It waits for the list to reach i + 1
                            // entries (i + 2 when two-sided), rechecking at least every 10 s, and
                            // then for each entry to be marked consumed.
                            while (i < l) {
                                if (cancelled) {
                                    break printLoop;
                                }

                                // i2 is the index of the second page of a two-sided pair.
                                int i2 = i + 1;
                                synchronized (pageLock) {
                                    do {
                                        if (pages.size() >= (flag1 ? i2 + 1 : i2)) {
                                            break;
                                        }

                                        if (cancelled) {
                                            break;
                                        }

                                        try {
                                            pageLock.wait(10000L);
                                        } catch (InterruptedException e) {
                                            NetLog.error("");
                                        }
                                    } while (true);
                                }

                                if (cancelled) {
                                    break printLoop;
                                }

                                // A page is sent only after its consumed flag is set, checked
                                // every 200 ms.
                                while (!((DocumentSource) pages.get(i)).consumed.get()) {
                                    NetLog.debug("Waiting for a file to be ready");
                                    NetUtils.sleepQuietly(200);
                                    if (cancelled) {
                                        break printLoop;
                                    }
                                }

                                // One printer job per page or pair: StartJob, optional job
                                // configuration, configuration, page data, then EndJob.
                                int j = startJob(bjnpconnection, settings.duplexMode, settings.layoutMode);
                                if (j > 0) {
                                    if (cancelled) {
                                        break printLoop;
                                    }

                                    if (settings.grayscale) {
                                        // 5 is CommandType.setJobConfiguration, sent only when
                                        // grayscale is set.
                                        sendCommand(bjnpconnection, 5, j);
                                    }

                                    if (cancelled) {
                                        break printLoop;
                                    }

                                    // 4 is CommandType.setConfiguration; its failure throws
                                    // CLSS_Exception into the catch below.
                                    sendCommand(bjnpconnection, 4, j);
                                    if (cancelled) {
                                        break printLoop;
                                    }

                                    NetLog.info((new StringBuilder()).append("printing page:").append(i).toString());
                                    sendPage(bjnpconnection, j, (DocumentSource) pages.get(i));
                                    if (cancelled) {
                                        break printLoop;
                                    }

                                    if (flag1) {

                                        waitBriefly();
                                        while (!((DocumentSource) pages.get(i2)).consumed.get()) {
                                            NetLog.debug("Waiting for a file to be ready");
                                            NetUtils.sleepQuietly(200);
                                            if (cancelled) {
                                                break printLoop;
                                            }
                                        }
                                        NetLog.info((new StringBuilder()).append("printing page:").append(i2).toString());
                                        sendPage(bjnpconnection, j, (DocumentSource) pages.get(i2));
                                        // i moves to the pair's second page so the i++ below steps
                                        // on to the next pair.
                                        i = i2;
                                    }

                                    if (cancelled) {
                                        break printLoop;
                                    }

                                    waitBriefly();
                                    endJob(bjnpconnection, j);
                                    // The listener gets the running count after each EndJob, so a
                                    // pair counts once.
                                    statusListener.onStateChanged(++pagesPrinted);
                                    i++;
                                } else {
                                    // startJob returned 0; the catch below ends all rounds in
                                    // state 7 with error 6.
                                    throw new CLSS_Exception();
                                }

                            }
                        } else {
                            // The reverse path starts at the last index and sends each pair last
                            // page first; four two-sided pages go out as the jobs (3, 2) and then
                            // (1, 0).
                            for (int i1 = l - 1; i1 >= 0; ) {
                                if (cancelled)
                                    break printLoop;

                                while (!((DocumentSource) pages.get(i1)).consumed.get()) {
                                    NetLog.debug("Waiting for a file to be ready");
                                    NetUtils.sleepQuietly(200);
                                    if (cancelled) {
                                        break printLoop;
                                    }
                                }

                                int j1 = startJob(bjnpconnection, settings.duplexMode, settings.layoutMode);
                                if (j1 > 0) {
                                    if (cancelled) {
                                        break printLoop;
                                    }

                                    if (settings.grayscale) {
                                        sendCommand(bjnpconnection, 5, j1);
                                    }

                                    if (cancelled) {
                                        break printLoop;
                                    }

                                    sendCommand(bjnpconnection, 4, j1);
                                    if (cancelled) {
                                        break printLoop;
                                    }

                                    NetLog.info((new StringBuilder()).append("printing page:").append(i1).toString());
                                    sendPage(bjnpconnection, j1, (DocumentSource) pages.get(i1));
                                    if (cancelled) {
                                        break printLoop;
                                    }

                                    if (flag1) {
                                        waitBriefly();
                                        // The pair's second page is one index lower; the i1-- at
                                        // the end of the loop then moves on to the next pair.
                                        i1--;
                                        while (!((DocumentSource) pages.get(i1)).consumed.get()) {
                                            NetLog.debug("Waiting for a file to be ready");
                                            NetUtils.sleepQuietly(200);
                                            if (cancelled) {
                                                break printLoop;
                                            }
                                        }
                                        NetLog.info((new StringBuilder()).append("printing page:").append(i1).toString());
                                        sendPage(bjnpconnection, j1, (DocumentSource) pages.get(i1));
                                    }

                                    if (cancelled) {
                                        break printLoop;
                                    }

                                    waitBriefly();
                                    endJob(bjnpconnection, j1);
                                    statusListener.onStateChanged(++pagesPrinted);
                                } else {
                                    throw new CLSS_Exception();
                                }

                                i1--;
                            }
                        }
                    }
                } catch (CLSS_Exception clss_exception) {
                    NetLog.error("");
                    // An error 5 already set by sendCommand's configuration check is kept.
                    if (getErrorCode() != 5) {
                        setStateAndError(7, 6);
                    }

                    cancelled = true;
                }

                // With error 6 the failure state stands. Otherwise a clean finish sets state 3 and
                // a requested stop state 5, while a cancel without a stop request leaves the state
                // as it is.
                if (getErrorCode() != 6) {
                    if (!cancelled && !stopRequested) {
                        setState(3);
                    } else if (stopRequested) {
                        setState(5);
                    }
                }
            } catch (Exception ex) {
                // A failure after cancellation is only logged; any other failure becomes state 7
                // with error 6.
                if (cancelled) {
                    NetLog.info("Force cancel");
                } else {
                    setStateAndError(7, 6);
                    NetLog.critical("PrintingThread - run() error");
                }
            } finally {
                if (bjnpconnection != null) {
                    // For a cancelled job, keepAlive() is called before close, followed by a 500
                    // ms pause when it returns true.
                    if (cancelled) {
                        NetLog.info("Reset!");
                        if (bjnpconnection.keepAlive())
                            NetUtils.sleepQuietly(500);
                    }
                    NetLog.info("Close!");
                    bjnpconnection.close();
                }
            }

            SessionLock.getInstance(context.getApplicationContext()).release();
            NetLog.info("PrintingThread() - End");
            // Sets state 5 again for a requested stop, covering paths that skipped the check
            // above, such as the outer catch.
            if (stopRequested)
                setState(5);
            // Cleared last, so a new execute can start only after this thread has released the
            // session lock and closed its connection.
            isPrinting.set(false);
        }

        private PrintThread() {
            super();
        }

    }

}
