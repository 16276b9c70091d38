/*
 * StandInPanel: a stand-in for the HMI panel device, NOT the real device. It answers the client's
 * UDP search and runs one TCP remote-screen session after another, drawing its own screen.
 * Plain JDK, no build:  java stubs/StandInPanel.java [options]
 *   --name NAME          name it reports (default Panel1)
 *   --search-port N      UDP search port on every address, shared by the panels on one host so that a
 *                        broadcast reaches each; replies go to the sender's address, port N+1 (default 10000)
 *   --port N             TCP session port, also reported by search (default 5001)
 *   --password PW        password the client's digest is checked against (default 1234)
 *   --address A.B.C.D    IPv4 address it reports (default 127.0.0.1)
 *   --bind A.B.C.D       address the TCP socket binds to (default 127.0.0.1)
 *   --status N           connect response status, e.g. 0x14 busy (default 0)
 *   --status-from N      first session answered with --status; earlier ones get status 0 (default 1)
 *   --frames N           end each session after N frames (default unlimited)
 *   --end silent|disconnect:R  after --frames: silent stops sending and keeps the socket open;
 *                        disconnect:R sends the panel-side disconnect 18/18 with reason R
 *                        (2 offline, 48 timeout, 55 maintenance, 65 access denied) (default silent)
 *   --help               this text
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.util.*;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.*;

/**
 * Answers UDP search requests on a background thread and serves TCP sessions one at a time, each
 * handled by a new instance. A search packet of at least 60 bytes with group 0 and id 1 gets a
 * 17/1 server-info reply, sent to the sender's address on port searchPort+1. A session reads
 * 32-byte headers plus bodies and dispatches on group<<8|id. After a connect request and a
 * matching MD5 digest, it starts a frame thread. That thread sends JPEG strips every 500 ms, or
 * sooner when a touch notifies lock. It stops once run's finally sets over; each frame's tag is
 * kept in the last-eight tags map so that touches can be matched to frames.
 */
public class StandInPanel {
    static String name = "Panel1", password = "1234", address = "127.0.0.1", bind = "127.0.0.1", end = "silent";
    static int searchPort = 10000, port = 5001, status = 0, statusFrom = 1, maxFrames = -1, sessions = 0;
    static final int W = 320, H = 240, STRIPS = 3;
    static final byte[] SIG = "PRHMI001".getBytes(US_ASCII);
    static final SecureRandom RND = new SecureRandom();

    public static void main(String[] a) throws Exception {
        System.setProperty("java.awt.headless", "true");
        for (int i = 0; i < a.length; i += 2) {
            String v = i + 1 < a.length ? a[i + 1] : "";
            switch (a[i]) {
                case "--name": name = v.length() > 31 ? v.substring(0, 31) : v; break;
                case "--search-port": searchPort = Integer.decode(v); break;
                case "--port": port = Integer.decode(v); break;
                case "--password": password = v; break;
                case "--address": address = v; break;
                case "--bind": bind = v; break;
                case "--status": status = Integer.decode(v); break;
                case "--status-from": statusFrom = Integer.decode(v); break;
                case "--frames": maxFrames = Integer.decode(v); break;
                case "--end": end = v; if (v.equals("silent") || v.matches("disconnect:(0x)?[0-9a-fA-F]+")) break;
                default: System.out.println("usage: java stubs/StandInPanel.java [--name NAME] [--search-port N] [--port N]"
                        + " [--password PW] [--address A.B.C.D] [--bind A.B.C.D] [--status N] [--status-from N] [--frames N]"
                        + " [--end silent|disconnect:REASON]\n(a stand-in for the HMI panel device, not the real device;"
                        + " options are described at the top of the source)"); return;
            }
        }
        InetAddress b = InetAddress.getByName(bind);
        DatagramSocket u = new DatagramSocket(null);
        u.setReuseAddress(true);
        u.bind(new InetSocketAddress(searchPort));
        ServerSocket t = new ServerSocket(port, 1, b);
        log("stand-in panel '" + name + "' listening: search UDP *:" + searchPort + " (replies to port "
                + (searchPort + 1) + "), session TCP " + bind + ":" + port + ", reports " + address + ", status 0x"
                + Integer.toHexString(status) + (maxFrames < 0 ? "" : ", " + maxFrames + " frames then " + end));
        new Thread(() -> search(u)).start();
        while (true) {
            try (Socket s = t.accept()) { new StandInPanel(s).run(); } catch (Exception e) { log("session error: " + e); }
        }
    }

    static synchronized void log(String s) { System.out.println(LocalTime.now() + " " + s); System.out.flush(); }

    static ByteBuffer le(int n) { return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN); }

    static String hex(byte[] b, int o, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = o; i < o + n; i++) s.append(String.format("%02x", b[i]));
        return s.toString();
    }

    static byte[] md5(String s) throws Exception { return MessageDigest.getInstance("MD5").digest(s.getBytes(US_ASCII)); }

    // 32-byte header (signature, 4 reserved, length 32, body length, group, id, 10 bytes) + body
    static byte[] msg(int g, int id, byte[] body) {
        return le(32 + body.length).put(SIG).putInt(12, 32).putInt(16, body.length).put(20, (byte) g).put(21, (byte) id)
                .position(32).put(body).array();
    }

    // UTF-16LE, zero padded to 64 bytes, every byte inverted (ServerInfoPacket.parse inverts back)
    static byte[] field(String s) {
        byte[] f = new byte[64], e = s.getBytes(UTF_16LE);
        System.arraycopy(e, 0, f, 0, Math.min(e.length, 62));
        for (int i = 0; i < 64; i++) f[i] = (byte) ~f[i];
        return f;
    }

    static void search(DatagramSocket u) {
        byte[] buf = new byte[2048];
        while (true) try {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            u.receive(p);
            String from = p.getAddress().getHostAddress() + ":" + p.getPort();
            if (p.getLength() < 60 || !Arrays.equals(buf, 0, 8, SIG, 0, 8) || buf[20] != 0 || buf[21] != 1) {
                log("search: ignored " + p.getLength() + " bytes from " + from); continue;
            }
            ByteBuffer r = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
            log("<- search request from " + from + ": login version " + buf[32] + ", mode " + buf[33] + ", mac "
                    + hex(buf, 36, 6) + ", timeout " + r.getInt(44) + " ms");
            byte[] mac = Arrays.copyOf(md5(name), 6), ip = InetAddress.getByName(address).getAddress();
            mac[0] = (byte) (mac[0] & 0xFE | 0x02);
            ByteBuffer s = le(168).put((byte) 1).put((byte) 0).put(4, mac).putInt(12, ByteBuffer.wrap(ip).getInt())
                    .putChar(32, (char) port).put(36, field(name)).put(100, field("Stand-in panel")).put(164, ip);
            byte[] out = msg(17, 1, s.array());
            u.send(new DatagramPacket(out, out.length, p.getAddress(), searchPort + 1));
            log("-> server info to " + p.getAddress().getHostAddress() + ":" + (searchPort + 1) + ": " + name + ", "
                    + address + ":" + port + ", mac " + hex(mac, 0, 6));
        } catch (Exception e) { log("search error: " + e); }
    }

    final Socket s;
    final int no = ++sessions;
    final Object lock = new Object();
    final Map<String, Integer> tags = new LinkedHashMap<String, Integer>() {
        protected boolean removeEldestEntry(Map.Entry<String, Integer> e) { return size() > 8; }
    };
    String nonce;
    boolean authed;
    volatile boolean over;
    volatile int mode, frame, tx, ty, ta;

    StandInPanel(Socket s) { this.s = s; }

    synchronized void send(int g, int id, byte[] body) throws IOException {
        s.getOutputStream().write(msg(g, id, body));
        s.getOutputStream().flush();
    }

    void sendMode(int id) throws IOException {
        send(18, 39, le(8).putInt(id).putInt(mode).array());
        log("-> mode report 18/39: id " + id + ", mode " + mode + (mode == 0 ? " sync" : " async"));
    }

    void run() throws Exception {
        log("session " + no + ": client " + s.getRemoteSocketAddress());
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] h = new byte[32];
        try {
            while (true) {
                in.readFully(h);
                int len = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN).getInt(16), g = h[20], id = h[21];
                if (!Arrays.equals(h, 0, 8, SIG, 0, 8) || len < 0 || len > 1 << 20) {
                    log("<- bad header " + hex(h, 0, 32) + ", session ends"); return;
                }
                byte[] body = new byte[len];
                in.readFully(body);
                ByteBuffer b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                switch (g << 8 | id) {
                    case 0x11:
                        int y = b.getShort(4);
                        mode = (y & 7) == 0 ? 0 : 1;
                        log("<- connect request 0/0x11: version " + body[0] + ", mode " + (y & 7) + ", retry " + ((y & 8) != 0));
                        int st = no < statusFrom ? 0 : status;
                        send(17, 17, le(32).putShort((short) st).put((byte) 1).put((byte) 0)
                                .putShort(10, (short) W).putShort(12, (short) H).array());
                        log("-> connect response 17/17: status 0x" + Integer.toHexString(st) + ", version 1.0, " + W + "x" + H);
                        if (st != 0) break;
                        StringBuilder n = new StringBuilder();
                        for (int i = 0; i < 8; i++) n.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".charAt(RND.nextInt(62)));
                        nonce = n.toString();
                        send(18, 20, le(16).put(4, nonce.getBytes(US_ASCII)).array());
                        log("-> password request 18/20: nonce " + nonce);
                        break;
                    case 0x13:
                        String cn = new String(body, 4, 8, US_ASCII);
                        byte[] want = md5(hex(md5(":RemoteHMI:" + password), 0, 16) + ":" + nonce + ":12345678:" + cn
                                + ":RHPDigest:" + hex(md5("POST:http://DDServer"), 0, 16));
                        boolean ok = nonce != null && MessageDigest.isEqual(want, Arrays.copyOfRange(body, 44, 60));
                        log("<- authentication 0/0x13: type " + b.getShort(0) + ", client nonce " + cn + ", digest "
                                + hex(body, 44, 16) + (ok ? " matches" : " does not match"));
                        send(17, 19, le(8).putShort((short) (ok ? 0 : 32)).array());
                        log("-> connect result 17/19: status " + (ok ? 0 : 32));
                        if (!ok || authed) break;
                        authed = true;
                        sendMode(0);
                        send(18, 36, le(8).putInt(0).putInt(1).array());
                        log("-> role 18/36: type 0, mode 1 server");
                        new Thread(this::frames).start();
                        break;
                    case 0x31:
                        int x = b.getShort(24), yy = b.getShort(26), act = b.getShort(28);
                        String tag = hex(body, 32, 8);
                        Integer f;
                        synchronized (tags) { f = tags.get(tag); }
                        tx = x; ty = yy; ta = act;
                        log("<- touch 0/0x31 #" + b.getInt(0) + ": x " + x + ", y " + yy + ", action " + act
                                + (act == 1 ? " press" : act == 2 ? " release" : "") + ", tag " + tag
                                + (f == null ? " matches no recent frame" : " = frame " + f));
                        synchronized (lock) { lock.notifyAll(); }
                        break;
                    case 0x222:
                        log("<- frame shown 2/0x22: screen id " + b.getInt(0));
                        break;
                    case 0x26:
                        mode = b.getInt(4) == 0 ? 0 : 1;
                        log("<- switch mode 0/0x26 #" + b.getInt(0) + ": mode " + b.getInt(4));
                        sendMode(b.getInt(0));
                        break;
                    case 0x212:
                        log("<- disconnect 2/0x12: reason " + b.getShort(0) + ", session " + no + " ends");
                        return;
                    default:
                        log("<- unknown " + g + "/" + id + ", " + len + " bytes: " + hex(body, 0, Math.min(len, 32)));
                }
            }
        } catch (IOException e) {
            log("session " + no + " ends: " + (e instanceof EOFException ? "socket closed by client" : e.toString()));
        } finally {
            over = true;
            synchronized (lock) { lock.notifyAll(); }
        }
    }

    void frames() {
        try {
            while (!over && (maxFrames < 0 || frame < maxFrames)) {
                sendFrame();
                synchronized (lock) { lock.wait(500); }
            }
            if (over) return;
            if (end.equals("silent")) { log("after " + frame + " frames: silent, socket kept open"); return; }
            short r = Integer.decode(end.substring(11)).shortValue();
            send(18, 18, le(4).putShort(r).array());
            log("-> panel-side disconnect 18/18: reason " + r + " (closing in 3 s)");
            Thread.sleep(3000);
            s.close();
        } catch (Exception e) { if (!over) log("frame sender: " + e); }
    }

    void sendFrame() throws IOException {
        int f = ++frame, x = tx, y = ty, a = ta;
        byte[] tag = new byte[8];
        RND.nextBytes(tag);
        synchronized (tags) { tags.put(hex(tag, 0, 8), f); }
        BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(mode == 0 ? 0x1F4E79 : 0x385723));
        g.fillRect(0, 0, W, H);
        g.setColor(Color.ORANGE);
        g.fillRect(f * 8 % W, H - 14, 24, 8);
        if (a != 0) {
            g.setColor(a == 1 ? Color.RED : Color.YELLOW);
            g.drawLine(x - 12, y, x + 12, y); g.drawLine(x, y - 12, x, y + 12); g.drawOval(x - 8, y - 8, 16, 16);
        }
        g.setColor(Color.WHITE);
        String[] t = {"STAND-IN PANEL (not a real device)", name + "  session " + no, "frame " + f + "  mode " + (mode == 0 ? "SYNC" : "ASYNC"),
                a == 0 ? "no touch yet" : "touch " + x + "," + y + (a == 1 ? " press" : a == 2 ? " release" : " action " + a)};
        try { for (int i = 0; i < t.length; i++) g.drawString(t[i], 10, 24 + 22 * i); } catch (Throwable e) { }
        g.dispose();
        // DeviceInfoPacket: screen id, block count, width, height, offset of the first block, 8 tag bytes, 4 bytes;
        // each block: ImageBlockHeader (left, top, width, height, offset of the next block, JPEG size) + JPEG;
        // offsets count from the start of the body
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(le(28).putInt(f).putInt(STRIPS).putShort((short) W).putShort((short) H).putInt(28).put(tag).array());
        for (int i = 0; i < STRIPS; i++) {
            int top = H * i / STRIPS, h = H * (i + 1) / STRIPS - top;
            ByteArrayOutputStream j = new ByteArrayOutputStream();
            ImageIO.write(img.getSubimage(0, top, W, h), "jpg", j);
            body.write(le(16).putShort((short) 0).putShort((short) top).putShort((short) W).putShort((short) h)
                    .putInt(body.size() + 16 + j.size()).putInt(j.size()).array());
            j.writeTo(body);
        }
        log("-> frame 18/33: screen id " + f + ", " + STRIPS + " blocks, " + body.size() + " bytes, tag " + hex(tag, 0, 8));
        send(18, 33, body.toByteArray());
    }
}
