/*
 * Answers the app's HTTP calls from loopback port 80 and serves an ICY audio stream on loopback
 * port 8000, so those calls get replies from this machine. Each port-80 request goes from handle
 * to route, which picks a branch by method and path regex; each branch ends in one send, which
 * sets the Content-Type and the exact body length. Any exception from a branch becomes a 500
 * carrying the exception text. Data files are reread on every request, while comment collections
 * and share counts live in static maps that are touched only inside static synchronized methods,
 * under the class lock. Each port-8000 connection gets its own daemon thread running stream.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the servers the app calls over plain http, which cannot be reached here (own code,
 * written from the app's requests and parsers). stubs/hosts maps their host names to this machine
 * (-Djdk.net.hosts.file=stubs/hosts). On port 80: the app's file server (files under
 * stubs/server/data/www, the programme grid built from data/programs.txt, generated PNG images),
 * the select_url stream API (cookies built from the query and the clock), the now-playing API
 * (current track of data/playlist.txt by the clock), its share ping and album images, the comments
 * service (bootstrap init, event stream, post; seeded from data/comments.txt, kept in memory),
 * YouTube's oEmbed titles and avatars.io. On port 8000: the live ICY stream (silence with
 * StreamTitle metadata, about 30 s long). Started once per JVM by {@link #start()}.
 */
public class StubServer implements HttpHandler {
    static final String FILES = "http://files.radio-app.example";
    static final String STREAM = "http://radio-stream.example:8000/chile.stream.http.48k";
    static final String NOW_PLAYING = "http://api.now-playing.example/now_playing_history_api/share_embed/id/";
    static final String POSTER_ID = "FB-100001@radio-comments.example";
    static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
    static final int METAINT = 8192;
    static final File DATA = new File("stubs/server/data");

    private static boolean started;
    private static final Map<String, List<Comment>> collections = new HashMap<String, List<Comment>>();
    private static final Map<Long, Integer> shares = new HashMap<Long, Integer>();

    private static final ThreadFactory DAEMONS = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }
    };

    /** Binds ports 80 and 8000 of the loopback address on daemon threads; later calls do nothing. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
            http.createContext("/", new StubServer());
            http.setExecutor(Executors.newCachedThreadPool(DAEMONS));
            final ServerSocket icy = new ServerSocket(8000, 50, InetAddress.getLoopbackAddress());
            // Both ports are bound now. The http server is started from a daemon thread, so that its
            // dispatcher thread is a daemon too.
            DAEMONS.newThread(new Runnable() {
                public void run() {
                    http.start();
                    try {
                        for (;;) {
                            final Socket socket = icy.accept();
                            DAEMONS.newThread(new Runnable() {
                                public void run() {
                                    stream(socket);
                                }
                            }).start();
                        }
                    } catch (IOException e) {
                        // socket closed
                    }
                }
            }).start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("StubServer listening on loopback ports 80 and 8000");
        Thread.sleep(Long.MAX_VALUE);
    }

    public void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            send(ex, 500, TEXT, e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        Matcher m;
        if (method.equals("POST") && (m = match("/api/v3\\.0/collection/(\\d+)/post/?", path)) != null) {
            String body = form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)).get("body");
            if (body == null || body.trim().isEmpty()) {
                send(ex, 400, JSON, "{\"status\":\"error\",\"code\":400,\"msg\":\"body is empty\"}");
            } else {
                send(ex, 200, JSON, post(m.group(1), body.trim()));
            }
        } else if (!method.equals("GET")) {
            send(ex, 405, TEXT, "method not allowed");
        } else if (path.equals("/programacion/programacion.json")) {
            send(ex, 200, JSON, programacion());
        } else if (path.equals("/player_connection_api/select_url")) {
            send(ex, 200, JSON, selectUrl(query));
        } else if ((m = match("/now_playing_api/now_playing/id_station/(\\d+)", path)) != null) {
            send(ex, 200, JSON, nowPlaying(m.group(1)));
        } else if ((m = match("/now_playing_history_api/share_embed/id/(\\d+)", path)) != null) {
            send(ex, 200, JSON, shareEmbed(Long.parseLong(m.group(1))));
        } else if ((m = match("/bs3/[^/]+/[^/]+/([^/]+)/init", path)) != null) {
            send(ex, 200, JSON, init(m.group(1)));
        } else if ((m = match("/v3\\.1/collection/(\\d+)/(\\d+)/?", path)) != null) {
            send(ex, 200, JSON, events(m.group(1), Long.parseLong(m.group(2))));
        } else if (path.equals("/oembed") && query.containsKey("url")) {
            send(ex, 200, JSON, oembed(query.get("url").replaceAll(".*[?&]v=", "")));
        } else if ((m = match("/(skins|apps|programas)/([\\w.-]+)\\.png|/twitter/([\\w.-]+)|/api/content/get_album_image/(\\d+)/quality/\\w+", path)) != null) {
            String name = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
            send(ex, 200, "image/png", png(name, "skins".equals(m.group(1))));
        } else {
            File file = new File(DATA, "www" + path);
            if (path.contains("..") || !file.isFile()) {
                send(ex, 404, TEXT, "not found");
            } else {
                String type = path.endsWith(".html") ? "text/html; charset=utf-8" : path.endsWith(".json") ? JSON : TEXT;
                send(ex, 200, type, Files.readAllBytes(file.toPath()));
            }
        }
    }

    // ---- the app's file server

    /** Builds the week (day 1 = Monday .. 7 = Sunday) from data/programs.txt, each day sorted by start. */
    static String programacion() throws IOException {
        List<String[]> programs = rows("programs.txt");
        StringBuilder week = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            TreeMap<String, String> today = new TreeMap<String, String>();
            for (String[] p : programs) {
                StringBuilder schedual = new StringBuilder();
                String start = null;
                for (String entry : p[6].split(";")) {
                    String[] s = entry.trim().split("[ -]");
                    schedual.append(schedual.length() > 0 ? "," : "").append(obj("program_days_int", s[0], "program_starts", s[1], "program_ends", s[2]));
                    if (("," + s[0] + ",").contains("," + day + ",")) {
                        start = s[1];
                    }
                }
                if (start != null) {
                    String picture = FILES + "/programas/" + p[0] + ".png?s=";
                    String program = obj("program_id", p[0], "program_name", p[1], "host_name", p[2], "texto_horario", p[3], "type", p[4],
                            "program_description", p[5], "program_picture_small", picture + "small", "program_picture_medium", picture + "medium",
                            "program_picture_big", picture + "big", "program_picture_xbig", picture + "xbig", "program_picture_xxbig", picture + "xxbig",
                            "program_picture_xxxbig", picture + "xxxbig", "posts_url", "", "timezone", "America/Santiago");
                    today.put(start, program.substring(0, program.length() - 1) + ",\"schedual\":[" + schedual + "]}");
                }
            }
            week.append(day > 1 ? "," : "").append("{\"day\":").append(day).append(",\"programs\":[").append(join(today.values())).append("]}");
        }
        return "{\"dayparting\":[" + week + "]}";
    }

    /** A solid-colour PNG: skins take the colour they are named after, other images one from their name. */
    static byte[] png(String name, boolean skin) throws IOException {
        Color colour;
        try {
            colour = ((Color) Color.class.getField(name).get(null)).darker();
        } catch (Exception e) {
            colour = Color.getHSBColor((name.hashCode() & 0xffff) * 0.618f % 1f, 0.55f, 0.75f);
        }
        int width = skin ? 360 : 240, height = skin ? 640 : 240;
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, colour.getRGB());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The title of a video or hangout code from the data files, as YouTube's oEmbed gives it. */
    static String oembed(String code) throws IOException {
        String title = "Video " + code;
        for (String file : new String[] {"www/videos/videos.txt", "www/hangout/hangout.txt"}) {
            for (String line : Files.readAllLines(new File(DATA, file).toPath(), StandardCharsets.UTF_8)) {
                Map<String, String> fields = form(line);
                if (code.equals(fields.get("code")) && fields.containsKey("title")) {
                    title = fields.get("title");
                }
            }
        }
        // YouTube's oEmbed answer also carries fields such as html, thumbnail_url and author_name.
        // This stub returns only title, type and provider_name, and it takes the title from the
        // data files, or makes it from the code, instead of from the video.
        return obj("title", title, "type", "video", "provider_name", "YouTube");
    }

    // ---- stream selection and now playing

    /** The stream URL and the cookies the app echoes next time: listener id, connection count, hour stamp. */
    static String selectUrl(Map<String, String> query) {
        String uid = query.containsKey("ccfm.uid") ? query.get("ccfm.uid") : UUID.randomUUID().toString().replace("-", "");
        int count = query.containsKey("ccfm.n") ? Integer.parseInt(query.get("ccfm.n")) + 1 : 1;
        String conn = query.containsKey("conn") ? query.get("conn") : "";
        String cookies = "ccfm_-_uid=" + uid + "&ccfm_-_n=" + count + "&ccfm_-_conn=" + conn
                + "&last_con=" + new SimpleDateFormat("yyyyMMddHH").format(new Date());
        return "[" + obj("url", STREAM, "_ccfm", cookies) + "]";
    }

    /** {index into the playlist, history id}: the playlist repeats, each play gets its own history id. */
    static long[] current(List<String[]> tracks) {
        long total = 0;
        for (String[] t : tracks) {
            total += Long.parseLong(t[0]);
        }
        long now = System.currentTimeMillis() / 1000, position = now % total;
        int i = 0;
        while (position >= Long.parseLong(tracks.get(i)[0])) {
            position -= Long.parseLong(tracks.get(i++)[0]);
        }
        return new long[] {i, now / total * tracks.size() + i + 1};
    }

    static String nowPlaying(String station) throws IOException {
        List<String[]> tracks = rows("playlist.txt");
        long[] now = current(tracks);
        String[] t = tracks.get((int) now[0]);
        String catalog = String.valueOf(now[0] + 1), image = "http://api.imusicaradios.com.br/api/content/get_album_image/" + catalog + "/quality/";
        String share = "Escuchando " + t[1] + " - " + t[2];
        return obj("id_station", station, "id_catalog", catalog, "id_history", String.valueOf(now[1]), "track_title", t[2],
                "artist_name", t[1], "album_title", t[3], "image_url", image + "sd", "image_url_md", image + "md", "image_url_hd", image + "hd",
                "short_share_text", share, "long_share_text", share + " (" + t[3] + ") en vivo", "share_url", NOW_PLAYING + now[1]);
    }

    static synchronized String shareEmbed(long history) throws IOException {
        List<String[]> tracks = rows("playlist.txt");
        String[] t = tracks.get((int) ((history - 1) % tracks.size()));
        Integer count = shares.get(history);
        shares.put(history, count = count == null ? 1 : count + 1);
        return obj("id_history", String.valueOf(history), "track_title", t[2], "artist_name", t[1], "shares", String.valueOf(count));
    }

    // ---- comments

    static final class Comment {
        long event, createdAt;
        String id, authorId, name, avatar, body, parent;

        String content() {
            return "{\"id\":" + q(id) + ",\"authorId\":" + q(authorId) + ",\"bodyHtml\":" + q(body) + ",\"createdAt\":" + createdAt
                    + (parent != null ? ",\"parentId\":" + q(parent) : "") + "}";
        }
    }

    /** A collection's comments in event order, seeded from data/comments.txt on first use. */
    static List<Comment> collection(String id) throws IOException {
        List<Comment> list = collections.get(id);
        if (list == null) {
            list = new ArrayList<Comment>();
            collections.put(id, list);
            long time = System.currentTimeMillis() / 1000 - 6 * 3600;
            String parent = null;
            for (String[] r : rows("comments.txt")) {
                boolean reply = r[0].startsWith(">");
                Comment c = add(list, r[0].substring(reply ? 1 : 0), r[1], r[2], r[3], reply ? parent : null, time += 1800);
                parent = reply ? parent : c.id;
            }
        }
        return list;
    }

    static Comment add(List<Comment> list, String authorId, String name, String avatar, String body, String parent, long createdAt) {
        Comment c = new Comment();
        c.event = list.isEmpty() ? 1 : list.get(list.size() - 1).event + 1;
        c.id = String.valueOf(100000 + c.event);
        c.authorId = authorId;
        c.name = name;
        c.avatar = avatar;
        c.body = body;
        c.parent = parent;
        c.createdAt = createdAt;
        list.add(c);
        return c;
    }

    static String authors(List<Comment> comments) {
        Map<String, String> authors = new LinkedHashMap<String, String>();
        for (Comment c : comments) {
            authors.put(q(c.authorId), obj("id", c.authorId, "displayName", c.name, "avatar", c.avatar));
        }
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, String> a : authors.entrySet()) {
            json.append(json.length() > 0 ? "," : "").append(a.getKey()).append(':').append(a.getValue());
        }
        return "{" + json + "}";
    }

    /** Bootstrap: the collection id for the token, its last event and its comments, newest first, replies nested. */
    static synchronized String init(String token) throws IOException {
        String id = String.valueOf(token.hashCode() & 0x7fffffff);
        List<Comment> list = collection(id);
        List<String> content = new ArrayList<String>();
        for (int i = list.size() - 1; i >= 0; i--) {
            Comment c = list.get(i);
            if (c.parent == null) {
                List<String> children = new ArrayList<String>();
                for (Comment r : list) {
                    if (c.id.equals(r.parent)) {
                        children.add("{\"content\":" + r.content() + "}");
                    }
                }
                content.add("{\"content\":" + c.content() + ",\"childContent\":[" + join(children) + "]}");
            }
        }
        long event = list.isEmpty() ? 0 : list.get(list.size() - 1).event;
        return "{\"collectionSettings\":{\"collectionId\":" + q(id) + ",\"event\":" + event + "},\"headDocument\":{\"content\":["
                + join(content) + "],\"authors\":" + authors(list) + "}}";
    }

    /** The stream: the comments after lastEvent, oldest first, or a timeout when there are none. */
    static synchronized String events(String id, long lastEvent) throws IOException {
        List<Comment> newer = new ArrayList<Comment>();
        for (Comment c : collection(id)) {
            if (c.event > lastEvent) {
                newer.add(c);
            }
        }
        if (newer.isEmpty()) {
            return "{\"timeout\":true}";
        }
        List<String> states = new ArrayList<String>();
        for (Comment c : newer) {
            states.add(q(c.id) + ":{\"event\":" + c.event + ",\"content\":" + c.content() + "}");
        }
        return "{\"data\":{\"maxEventId\":" + newer.get(newer.size() - 1).event + ",\"states\":{" + join(states) + "},\"authors\":"
                + authors(newer) + "}}";
    }

    static synchronized String post(String id, String text) throws IOException {
        String html = "<p>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p>";
        Comment c = add(collection(id), POSTER_ID, "Oyente", "", html, null, System.currentTimeMillis() / 1000);
        return "{\"status\":\"ok\",\"code\":200,\"data\":{\"messages\":[{\"content\":" + c.content() + ",\"event\":" + c.event
                + "}],\"authors\":" + authors(Arrays.asList(c)) + "}}";
    }

    // ---- the ICY stream on port 8000

    /** Answers one stream request: silence at the mount's bit rate for about 30 s, StreamTitle every METAINT bytes. */
    static void stream(Socket socket) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            String[] request = String.valueOf(in.readLine()).split(" ");
            boolean metadata = false;
            for (String header; (header = in.readLine()) != null && !header.isEmpty(); ) {
                metadata |= header.replace(" ", "").equalsIgnoreCase("icy-metadata:1");
            }
            OutputStream out = socket.getOutputStream();
            Matcher m = match("/[\\w-]+\\.stream\\.http\\.(\\d+)k", request.length > 1 ? request[1].replaceAll("\\?.*", "") : "");
            if (m == null || !request[0].equals("GET")) {
                out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            // The body sent below is all zero bytes, which contain no AAC frames even though the
            // Content-Type says audio/aacp, so a decoder fed this stream gets no audio to play.
            int rate = Integer.parseInt(m.group(1)) * 125;
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/aacp\r\nicy-name: Radio en vivo\r\nicy-br: " + m.group(1) + "\r\n"
                    + (metadata ? "icy-metaint: " + METAINT + "\r\n" : "") + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            byte[] silence = new byte[METAINT];
            // Unlike a live radio stream, which runs until the client leaves, this loop ends after
            // about 30 s. At the 48k mount, rate is 6000 bytes/s, so the limit is 180000 bytes.
            // That gives 22 blocks of 8192 bytes, each followed by a 1365 ms sleep.
            for (int sent = 0; sent < 30 * rate; sent += METAINT) {
                out.write(silence);
                if (metadata) {
                    List<String[]> tracks = rows("playlist.txt");
                    String[] t = tracks.get((int) current(tracks)[0]);
                    byte[] text = ("StreamTitle='" + t[1] + " - " + t[2] + "';").getBytes(StandardCharsets.UTF_8);
                    byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
                    block[0] = (byte) ((text.length + 15) / 16);
                    System.arraycopy(text, 0, block, 1, text.length);
                    out.write(block);
                }
                out.flush();
                Thread.sleep(METAINT * 1000L / rate);
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    // ---- helpers

    /** The data file's lines split on '|', without blank lines and '#' comments. */
    static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : Files.readAllLines(new File(DATA, file).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\|", -1));
            }
        }
        return rows;
    }

    /** key=value&key=value, URL-decoded; the value is everything after the first '='. */
    static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static Matcher match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.matches() ? m : null;
    }

    static String q(String s) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return json.append('"').toString();
    }

    /** A JSON object of string values from key, value, key, value... */
    static String obj(String... keysAndValues) {
        List<String> fields = new ArrayList<String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            fields.add(q(keysAndValues[i]) + ":" + q(keysAndValues[i + 1]));
        }
        return "{" + join(fields) + "}";
    }

    static String join(Iterable<String> parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(joined.length() > 0 ? "," : "").append(part);
        }
        return joined.toString();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
