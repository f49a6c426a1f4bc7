/*
 * Stand-in replacement for the telvoto app's server: what sits between the
 * socket and the endpoints.
 *
 * - Relay: the app builds its query strings by concatenation, so request lines
 *   carry raw '{', '"', '[', UTF-8 bytes and now and then a space, and the JDK's
 *   HttpServer refuses such a request target with 400. The relay listens on the
 *   app's address, percent-encodes what a URI may not hold in each request
 *   line, and passes the connection on to the HttpServer on a loopback port
 *   (one request per connection: it asks both sides for "Connection: close").
 * - Request parameters: query string, urlencoded form and multipart bodies,
 *   decoded as UTF-8 leniently (a '%' that starts no escape stays as it is).
 * - Small PNG images made in code, for avatars, articles and QR codes.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Wire {
    private Wire() {
    }

    // ----------------------------------------------------------------- relay

    /** Accepts on {@code front} and hands each connection to the HttpServer at loopback:{@code innerPort}. */
    static void relay(ServerSocket front, int innerPort, ExecutorService pool) {
        Thread t = new Thread(() -> {
            while (!front.isClosed()) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> pass(client, innerPort, pool));
                } catch (IOException e) {
                    if (!front.isClosed()) System.out.println("[stubserver] accept: " + e);
                }
            }
        }, "stubserver-relay");
        t.setDaemon(true);
        t.start();
    }

    private static void pass(Socket client, int innerPort, ExecutorService pool) {
        try (Socket c = client; Socket inner = new Socket(InetAddress.getLoopbackAddress(), innerPort)) {
            InputStream cin = c.getInputStream();
            byte[] head = readHead(cin);
            if (head == null) return;
            OutputStream iout = inner.getOutputStream();
            iout.write(fixRequestHead(new String(head, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
            iout.flush();
            pool.execute(() -> copy(cin, iout, -1)); // the body, if any; ends when the sockets close
            InputStream iin = inner.getInputStream();
            byte[] rhead = readHead(iin);
            if (rhead == null) return;
            String rh = connectionClose(new String(rhead, StandardCharsets.ISO_8859_1).split("\r?\n"));
            OutputStream cout = c.getOutputStream();
            cout.write(rh.getBytes(StandardCharsets.ISO_8859_1));
            copy(iin, cout, contentLength(rh));
            cout.flush();
        } catch (IOException e) {
            // the client went away; nothing to do
        }
    }

    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c, n = 0;
        while ((c = in.read()) != -1) {
            b.write(c);
            n = (c == '\n') ? n + 1 : (c == '\r' ? n : 0);
            if (n == 2) return b.toByteArray();
            if (b.size() > 65536) throw new IOException("head too long");
        }
        return null;
    }

    private static void copy(InputStream in, OutputStream out, long limit) {
        byte[] buf = new byte[8192];
        try {
            long left = limit < 0 ? Long.MAX_VALUE : limit;
            while (left > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                out.flush();
                left -= n;
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static String fixRequestHead(String head) {
        String[] lines = head.split("\r?\n");
        String line = lines[0];
        int sp1 = line.indexOf(' ');
        int sp2 = line.lastIndexOf(" HTTP/");
        if (sp1 > 0 && sp2 > sp1) {
            line = line.substring(0, sp1 + 1) + encodeTarget(line.substring(sp1 + 1, sp2)) + line.substring(sp2);
        }
        lines[0] = line;
        return connectionClose(lines);
    }

    /** The head again, its Connection headers replaced by "Connection: close". */
    private static String connectionClose(String[] lines) {
        StringBuilder sb = new StringBuilder();
        for (String l : lines) {
            if (l.isEmpty() || isConnectionHeader(l)) continue;
            sb.append(l).append("\r\n");
        }
        return sb.append("Connection: close\r\n\r\n").toString();
    }

    private static boolean isConnectionHeader(String line) {
        String l = line.toLowerCase(Locale.ROOT);
        return l.startsWith("connection:") || l.startsWith("keep-alive:") || l.startsWith("proxy-connection:");
    }

    private static long contentLength(String head) {
        for (String l : head.split("\r\n")) {
            if (l.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                try {
                    return Long.parseLong(l.substring(15).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /** Percent-encodes each byte (one char per byte here) that java.net.URI would refuse. */
    static String encodeTarget(String target) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < target.length(); i++) {
            char c = target.charAt(i);
            boolean escape = c == '%' && isHex(target, i + 1) && isHex(target, i + 2);
            if (escape || (c > 0x20 && c < 0x7f && "\"<>\\^`{|}[]%".indexOf(c) < 0)) {
                sb.append(c);
            } else {
                sb.append('%').append(String.format("%02X", (int) c & 0xff));
            }
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int i) {
        return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
    }

    // ------------------------------------------------------------ parameters

    /** A file sent in a multipart body. */
    static final class Upload {
        final String filename;
        final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** The request's parameters: query string first, then the body's (a later value wins). */
    static final class Params {
        final Map<String, String> values = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();

        String get(String name) {
            String v = values.get(name);
            return v == null ? "" : v.trim();
        }

        /** The raw value, untrimmed (text typed by a person). */
        String text(String name) {
            String v = values.get(name);
            return v == null ? "" : v;
        }

        int getInt(String name, int dflt) {
            try {
                return Integer.parseInt(get(name));
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
    }

    static Params params(HttpExchange ex) throws IOException {
        Params p = new Params();
        parseForm(ex.getRequestURI().getRawQuery(), p.values);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                parseMultipart(body, boundary(type), p);
            } else {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), p.values);
            }
        }
        return p;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k, true), decode(v, true));
        }
    }

    /** URL-decodes as UTF-8; a '%' that starts no escape, and any raw character, stays as it is. */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                b.write(' ');
            } else if (c < 0x100) {
                b.write(c); // the target and form bodies are read one char per byte
            } else {
                byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                b.write(u, 0, u.length);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            String t = part.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = t.substring(9).trim();
                if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) b = b.substring(1, b.length() - 1);
                return b;
            }
        }
        return "";
    }

    private static void parseMultipart(byte[] body, String boundary, Params p) {
        if (boundary.isEmpty()) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            while (start < body.length && (body[start] == '\r' || body[start] == '\n')) {
                start++;
                if (body[start - 1] == '\n') break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            part(body, start, end, p);
            pos = next;
        }
    }

    private static void part(byte[] body, int start, int end, Params p) {
        int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int skip = 4;
        if (sep < 0 || sep > end) {
            sep = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            skip = 2;
        }
        if (sep < 0 || sep > end) return;
        String headers = new String(body, start, sep - start, StandardCharsets.UTF_8);
        String name = null, filename = null;
        for (String h : headers.split("\r?\n")) {
            if (!h.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
            name = attribute(h, "name");
            filename = attribute(h, "filename");
        }
        if (name == null) return;
        int from = sep + skip;
        byte[] data = java.util.Arrays.copyOfRange(body, Math.min(from, end), end);
        if (filename != null) {
            p.files.put(name, new Upload(filename, data));
        } else {
            p.values.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    private static String attribute(String header, String attr) {
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.toLowerCase(Locale.ROOT).startsWith(attr + "=")) {
                String v = t.substring(attr.length() + 1).trim();
                if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------- PNG

    /**
     * A size x size RGB PNG: background {@code bg}, and {@code fg} where
     * {@code pattern} (bits read row by row over an 8 x 8 grid) is set.
     */
    static byte[] png(int size, int bg, int fg, long pattern) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            int cell = Math.max(1, size / 8);
            for (int y = 0; y < size; y++) {
                raw.write(0); // filter: none
                for (int x = 0; x < size; x++) {
                    int bit = Math.min(7, y / cell) * 8 + Math.min(7, x / cell);
                    int rgb = ((pattern >>> bit) & 1) != 0 ? fg : bg;
                    raw.write(rgb >> 16 & 0xff);
                    raw.write(rgb >> 8 & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw.toByteArray());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, size);
            writeInt(ihdr, size);
            ihdr.write(new byte[] {8, 2, 0, 0, 0}); // 8-bit RGB
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v & 0xff);
    }
}
