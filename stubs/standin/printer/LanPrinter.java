/*
 * Stand-in for a LAN inkjet printer that speaks BJNP and CLSS XML: a device on 127.0.0.1 that
 * answers the BJNP search (01 01), the device-ID query (01 30) and the session requests (01 10,
 * 01 11) on UDP 8611, and the BJNP sessions (option, write, read, keep-alive) on TCP 8611. The XML
 * commands it is sent are answered from the state it keeps: its capabilities and settings, the job
 * IDs it hands out, and its status. The page data of every SendData is stored as one page.
 */
package standin.printer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class LanPrinter {
    public static final int PORT = 8611;
    public static final String MODEL = "StandInInkjet";
    public static final byte[] MAC = { 0x00, 0x1e, (byte) 0x8f, 0x12, 0x34, 0x56 };

    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"
            + "<cmd xmlns:ivec=\"urn:ivec:common\" xmlns:vcn=\"urn:ivec:vendor\"><ivec:contents>";
    private static final String TAIL = "</ivec:contents></cmd>";

    private static LanPrinter running;

    /** One page as received: the job it belonged to, its format and its data. */
    public static final class Page {
        public final int jobId;
        public final String format;
        public final byte[] data;
        public final Map<String, String> settings;

        Page(int jobId, String format, byte[] data, Map<String, String> settings) {
            this.jobId = jobId;
            this.format = format;
            this.data = data;
            this.settings = settings;
        }
    }

    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final InetAddress address;
    private volatile boolean stopped = false;

    // Printer state, guarded by this.
    private int nextJobId = 1;
    private int nextSession = 0x100;
    private int currentJob = 0;
    private String currentDescription = null;
    private int lastJob = 0;
    private final Map<String, String> configuration = new LinkedHashMap<>();
    private Map<String, String> jobSettings = new LinkedHashMap<>();
    private String status = "idle";
    private String statusDetail = "none";
    private final List<Page> pages = new ArrayList<>();
    private final List<String> commands = new ArrayList<>();
    private final List<String> clockSettings = new ArrayList<>();

    private LanPrinter() throws IOException {
        address = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(address, PORT));
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(address, PORT));
        configuration.put("papersize", "16");
        configuration.put("papertype", "13");
        configuration.put("borderlessprint", "2");
        configuration.put("printcolormode", "1");
        configuration.put("duplexprint", "1");
        configuration.put("printquality", "2");
        configuration.put("inputbin", "7");
    }

    /** Starts the printer (once per process; a stopped one is started again). */
    public static synchronized LanPrinter start() {
        if (running == null || running.stopped) {
            try {
                running = new LanPrinter();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            running.serve();
        }
        return running;
    }

    /** Switches the printer off: it answers nothing until started again. */
    public synchronized void stop() {
        stopped = true;
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
    }

    /** Sets the printer's own status, e.g. ("stopped", "jam"); ("idle", "none") clears it. */
    public synchronized void setStatus(String status, String detail) {
        this.status = status;
        this.statusDetail = detail;
    }

    public synchronized List<Page> pages() {
        return new ArrayList<>(pages);
    }

    /** The operations received, in order (e.g. "StartJob", "VendorCmd:ModeShift"). */
    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized List<String> clockSettings() {
        return new ArrayList<>(clockSettings);
    }

    private void serve() {
        Thread udpThread = new Thread(this::serveUdp, "lan-printer-udp");
        udpThread.setDaemon(true);
        udpThread.start();
        Thread tcpThread = new Thread(() -> {
            while (!stopped) {
                try {
                    Socket socket = tcp.accept();
                    Thread session = new Thread(() -> serveSession(socket), "lan-printer-session");
                    session.setDaemon(true);
                    session.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "lan-printer-tcp");
        tcpThread.setDaemon(true);
        tcpThread.start();
    }

    // ---- BJNP over UDP ----

    private void serveUdp() {
        byte[] buffer = new byte[2048];
        while (!stopped) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            if (packet.getLength() < 16 || !isBjnp(buffer)) {
                continue;
            }
            int command = buffer[5] & 0xff;
            byte[] reply;
            switch (command) {
                case 0x01: {
                    byte[] payload = new byte[16];
                    payload[4] = 6;
                    payload[5] = 4;
                    // The search reply always carries the fixed MAC above and the loopback
                    // address, where a real printer reports its own hardware and network address.
                    System.arraycopy(MAC, 0, payload, 6, 6);
                    System.arraycopy(address.getAddress(), 0, payload, 12, 4);
                    reply = frame(0x81, 0x01, 0, seq(buffer), 0, payload);
                    break;
                }
                case 0x30: {
                    byte[] id = deviceId().getBytes(StandardCharsets.US_ASCII);
                    byte[] payload = new byte[id.length + 2];
                    payload[0] = (byte) (payload.length >> 8);
                    payload[1] = (byte) payload.length;
                    System.arraycopy(id, 0, payload, 2, id.length);
                    reply = frame(0x81, 0x30, 0, seq(buffer), 0, payload);
                    break;
                }
                case 0x10: {
                    int session;
                    synchronized (this) {
                        session = nextSession++;
                    }
                    reply = frame(0x81, 0x10, 0, seq(buffer), session, new byte[0]);
                    break;
                }
                case 0x11:
                    reply = frame(0x81, 0x11, 0, seq(buffer), sessionOf(buffer), new byte[0]);
                    break;
                default:
                    continue;
            }
            try {
                udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    static String deviceId() {
        return "MFG:Canon;CMD:BJNP,IVEC;MDL:" + MODEL + ";CLS:PRINTER;";
    }

    // ---- BJNP over TCP ----

    private void serveSession(Socket socket) {
        Deque<String> replies = new ArrayDeque<>();
        PageUpload upload = new PageUpload();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] header = new byte[16];
            while (!stopped) {
                in.readFully(header);
                if (!isBjnp(header)) {
                    return;
                }
                int length = ((header[12] & 0xff) << 24) | ((header[13] & 0xff) << 16) | ((header[14] & 0xff) << 8) | (header[15] & 0xff);
                byte[] payload = new byte[length];
                in.readFully(payload);
                int command = header[5] & 0xff;
                int session = sessionOf(header);
                byte[] reply;
                switch (command) {
                    case 0x14:
                        reply = frame(0x82, 0x14, 0, seq(header), session, new byte[0]);
                        break;
                    case 0x21: {
                        receive(payload, replies, upload);
                        byte[] count = { (byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length };
                        reply = frame(0x81, 0x21, 0, seq(header), session, count);
                        break;
                    }
                    case 0x20: {
                        String next = replies.poll();
                        if (next == null) {
                            next = statusResponse(null);
                        }
                        reply = frame(0x81, 0x20, 0, seq(header), session, next.getBytes(StandardCharsets.UTF_8));
                        break;
                    }
                    case 0x31:
                        reply = frame(0x81, 0x31, 0, seq(header), session, new byte[0]);
                        break;
                    default:
                        return;
                }
                out.write(reply);
                out.flush();
            }
        } catch (IOException ignored) {
            // the client closed the session
        }
    }

    /** Page data still expected after a SendData, per session. */
    private static final class PageUpload {
        int remaining = 0;
        int jobId;
        String format;
        ByteArrayOutputStream data;
    }

    /** Handles the bytes of one write: page data while a SendData is pending, else a command. */
    private void receive(byte[] payload, Deque<String> replies, PageUpload upload) {
        if (upload.remaining > 0) {
            int take = Math.min(upload.remaining, payload.length);
            upload.data.write(payload, 0, take);
            upload.remaining -= take;
            if (upload.remaining == 0) {
                synchronized (this) {
                    pages.add(new Page(upload.jobId, upload.format, upload.data.toByteArray(), new LinkedHashMap<>(jobSettings)));
                }
            }
            return;
        }
        String text = new String(payload, StandardCharsets.UTF_8);
        int start = text.indexOf("<cmd");
        if (start < 0) {
            // a raw control block, e.g. the clock setting sent after ModeShift
            synchronized (this) {
                clockSettings.add(text);
            }
            return;
        }
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(text.substring(text.indexOf('<')).getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
        } catch (Exception e) {
            return;
        }
        String operation = text(root, "operation");
        Element paramSet = first(root, "param_set");
        String service = paramSet == null ? "print" : paramSet.getAttribute("servicetype");
        String jobId = text(root, "jobID");
        synchronized (this) {
            String ijoperation = text(root, "ijoperation");
            commands.add(ijoperation == null ? operation : operation + ":" + ijoperation);
            switch (String.valueOf(operation)) {
                case "GetCapability":
                    replies.add(capability(service));
                    break;
                case "GetConfiguration":
                    replies.add(response("GetConfigurationResponse", service, "OK", null,
                            "print".equals(service) ? values(configuration) : ""));
                    break;
                case "StartJob": {
                    currentJob = nextJobId++;
                    lastJob = currentJob;
                    currentDescription = text(root, "job_description");
                    jobSettings = new LinkedHashMap<>();
                    replies.add(response("StartJobResponse", "print", "OK", null, jobTag(currentJob)));
                    break;
                }
                case "SetJobConfiguration":
                    replies.add(jobReply("SetJobConfigurationResponse", jobId, null));
                    break;
                case "SetConfiguration": {
                    for (Element setting : children(paramSet)) {
                        String name = local(setting);
                        if (!name.equals("jobID")) {
                            jobSettings.put(name, setting.getTextContent().trim());
                        }
                    }
                    replies.add(jobReply("SetConfigurationResponse", jobId, null));
                    break;
                }
                case "VendorCmd":
                    replies.add(jobReply("VendorCmdResponse", jobId, "<vcn:ijoperation>" + ijoperation + "Response</vcn:ijoperation>"));
                    break;
                case "SendData": {
                    upload.remaining = Integer.parseInt(text(root, "datasize"));
                    upload.jobId = parse(jobId);
                    upload.format = text(root, "format");
                    upload.data = new ByteArrayOutputStream();
                    break;
                }
                case "EndJob":
                    replies.add(jobReply("EndJobResponse", jobId, null));
                    if (parse(jobId) == currentJob) {
                        currentJob = 0;
                        currentDescription = null;
                    }
                    break;
                case "CancelJob":
                    replies.add(jobReply("CancelJobResponse", jobId, null));
                    status = "canceling";
                    currentJob = 0;
                    break;
                case "GetStatus":
                    replies.add(statusResponse(jobId));
                    if ("canceling".equals(status)) {
                        status = "idle";
                    }
                    break;
                default:
                    replies.add(response(operation + "Response", service, "NG", "Unsupported", ""));
                    break;
            }
        }
    }

    /** OK for the job that is open, NG (invalid parameter) for any other job ID. */
    private String jobReply(String operation, String jobId, String extra) {
        boolean known = parse(jobId) > 0 && parse(jobId) == currentJob;
        return response(operation, "print", known ? "OK" : "NG", known ? null : "InvalidParameter",
                jobTag(parse(jobId)) + (extra == null ? "" : extra));
    }

    private synchronized String statusResponse(String jobId) {
        int job = currentJob != 0 ? currentJob : lastJob;
        String state = status;
        if ("idle".equals(state) && currentJob != 0) {
            state = "processing";
        }
        StringBuilder body = new StringBuilder();
        body.append("<ivec:status>").append(state).append("</ivec:status>");
        body.append("<ivec:status_detail>").append(statusDetail).append("</ivec:status_detail>");
        if (!"none".equals(statusDetail)) {
            body.append("<vcn:current_support_code>1300</vcn:current_support_code>");
        }
        if (job != 0) {
            body.append("<ivec:jobinfo>").append(jobTag(job));
            if (currentDescription != null) {
                body.append("<ivec:job_description>").append(currentDescription).append("</ivec:job_description>");
            }
            body.append("<vcn:complete_impression>").append(pages.size()).append("</vcn:complete_impression></ivec:jobinfo>");
        }
        body.append("<vcn:marker_info>");
        String[] colors = { "black", "cyan", "magenta", "yellow" };
        for (int i = 0; i < colors.length; i++) {
            // Every ink is always reported at level 80, however much is printed, unlike a real
            // printer, which reports the levels it measures.
            body.append("<vcn:ink><vcn:model>INK").append(i).append("</vcn:model><vcn:color>").append(colors[i])
                    .append("</vcn:color><vcn:level>80</vcn:level><vcn:order>").append(i).append("</vcn:order></vcn:ink>");
        }
        body.append("</vcn:marker_info>");
        return response("GetStatusResponse", "print", "OK", null, body.toString());
    }

    private String capability(String service) {
        StringBuilder body = new StringBuilder();
        if ("print".equals(service)) {
            body.append("<vcn:host_environment>1</vcn:host_environment>");
            body.append("<vcn:support_datetime>2</vcn:support_datetime>");
            body.append("<ivec:jpeg>1</ivec:jpeg><ivec:jpegpage>1</ivec:jpegpage>");
            // paper sizes 16 and 4 (postcards); areas in 1/100 mm: bordered, borderless, two-sided
            for (int size : new int[] { 16, 4 }) {
                body.append("<ivec:sizeinfo><ivec:papersizeID>").append(size).append("</ivec:papersizeID>")
                        .append("<ivec:borderprintWidth>9340</ivec:borderprintWidth><ivec:borderprintLength>14140</ivec:borderprintLength>")
                        .append("<ivec:borderlessprintWidth>10000</ivec:borderlessprintWidth><ivec:borderlessprintLength>14800</ivec:borderlessprintLength>")
                        .append("<ivec:duplexprintWidth>9340</ivec:duplexprintWidth><ivec:duplexprintLength>14140</ivec:duplexprintLength>")
                        .append("</ivec:sizeinfo>");
            }
            body.append("<ivec:mediainfo><ivec:papertypeID>13</ivec:papertypeID><ivec:borderprintAvailable>1</ivec:borderprintAvailable>")
                    .append("<ivec:borderlessprintAvailable>1</ivec:borderlessprintAvailable><ivec:colormodeID>1,2</ivec:colormodeID>")
                    .append("<ivec:duplexID>1</ivec:duplexID></ivec:mediainfo>");
            body.append("<ivec:mediainfo><ivec:papertypeID>1</ivec:papertypeID><ivec:borderprintAvailable>1</ivec:borderprintAvailable>")
                    .append("<ivec:borderlessprintAvailable>0</ivec:borderlessprintAvailable><ivec:colormodeID>1,2</ivec:colormodeID>")
                    .append("<ivec:duplexID>1</ivec:duplexID></ivec:mediainfo>");
            body.append("<vcn:imageProcessPhoto><vcn:imagecorrection>1,2</vcn:imagecorrection><vcn:sharpness>1,2</vcn:sharpness></vcn:imageProcessPhoto>");
            for (int extension : new int[] { 1, 2, 3 }) {
                body.append("<vcn:borderInfo><vcn:extension>").append(extension).append("</vcn:extension></vcn:borderInfo>");
            }
            body.append("<ivec:inputbin>7</ivec:inputbin>");
        } else if ("device".equals(service)) {
            body.append("<vcn:bininfo_settable>0</vcn:bininfo_settable><vcn:pdrID>3</vcn:pdrID>");
        } else if ("eis".equals(service)) {
            body.append("<vcn:service>print</vcn:service><vcn:service>device</vcn:service>");
        }
        return response("GetCapabilityResponse", service, "OK", null, body.toString());
    }

    private static String values(Map<String, String> values) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            body.append("<ivec:").append(entry.getKey()).append('>').append(entry.getValue())
                    .append("</ivec:").append(entry.getKey()).append('>');
        }
        return body.toString();
    }

    private static String response(String operation, String service, String result, String detail, String body) {
        return HEAD + "<ivec:operation>" + operation + "</ivec:operation><ivec:param_set servicetype=\"" + service + "\">"
                + "<ivec:response>" + result + "</ivec:response>"
                + (detail == null ? "" : "<ivec:response_detail>" + detail + "</ivec:response_detail>")
                + body + "</ivec:param_set>" + TAIL;
    }

    private static String jobTag(int job) {
        return String.format("<ivec:jobID>%08d</ivec:jobID>", job);
    }

    // ---- helpers ----

    private static boolean isBjnp(byte[] b) {
        return b[0] == 'B' && b[1] == 'J' && b[2] == 'N' && b[3] == 'P';
    }

    private static int seq(byte[] b) {
        return ((b[8] & 0xff) << 8) | (b[9] & 0xff);
    }

    private static int sessionOf(byte[] b) {
        return ((b[10] & 0xff) << 8) | (b[11] & 0xff);
    }

    private static byte[] frame(int type, int command, int error, int seq, int session, byte[] payload) {
        byte[] out = new byte[16 + payload.length];
        out[0] = 'B';
        out[1] = 'J';
        out[2] = 'N';
        out[3] = 'P';
        out[4] = (byte) type;
        out[5] = (byte) command;
        out[6] = (byte) (error >> 8);
        out[7] = (byte) error;
        out[8] = (byte) (seq >> 8);
        out[9] = (byte) seq;
        out[10] = (byte) (session >> 8);
        out[11] = (byte) session;
        int length = payload.length;
        out[12] = (byte) (length >> 24);
        out[13] = (byte) (length >> 16);
        out[14] = (byte) (length >> 8);
        out[15] = (byte) length;
        System.arraycopy(payload, 0, out, 16, length);
        return out;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String local(Node node) {
        String name = node.getNodeName();
        return name.substring(name.indexOf(':') + 1);
    }

    private static Element first(Element root, String name) {
        NodeList all = root.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            if (local(all.item(i)).equals(name)) {
                return (Element) all.item(i);
            }
        }
        return null;
    }

    private static String text(Element root, String name) {
        Element element = first(root, name);
        return element == null ? null : element.getTextContent().trim();
    }

    private static List<Element> children(Element parent) {
        if (parent == null) {
            return Collections.emptyList();
        }
        List<Element> list = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }
}
