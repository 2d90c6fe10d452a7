// Stand-in for the forum's server: a small working server on this machine. It reads its forum
// from a plain data file (forum.txt beside it), signs members in and out with sessions and
// computes the statistics from its data and its live sessions. Each request is a form POST, each
// reply JSON: {"success": ..., "message": ..., "data": ...}. On its own:
//   java stubs/forum-server/forumserver/ForumServer.java [port, 8080] [data file]
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ForumServer {
    static final long GUEST_MINUTES = 5;

    final Path folder;
    final Map<String, Boolean> config = new LinkedHashMap<>();
    /** Name to {member, name, password, avatar}, in the order of the file. */
    final Map<String, String[]> members = new LinkedHashMap<>();
    final List<String> authors = new ArrayList<>();
    int threads;
    /** Token to member, for each live session. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The address of each visitor without a session, with when it was last seen. */
    final Map<String, Long> guests = new ConcurrentHashMap<>();
    final HttpServer http;

    public ForumServer(Path data, int port) throws IOException {
        folder = data.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(data)) {
            String[] f = line.trim().split("\\s+", 3);
            switch (f[0]) {
                case "config": config.put(f[1], Boolean.parseBoolean(f[2])); break;
                case "member": members.put(f[1], line.trim().split("\\s+")); break;
                case "thread": threads++; break;
                case "post": authors.add(f[1]); break;
                default: break;
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if (path.startsWith("avatars/")) {
            send(ex, "image/png", Files.readAllBytes(folder.resolve(path)));
            return;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String token = ex.getRequestHeaders().getFirst("Session");
        String member = token == null ? null : sessions.get(token);
        String address = ex.getRemoteAddress().getAddress().getHostAddress();
        if (member == null) {
            guests.put(address, System.currentTimeMillis());
        } else {
            guests.remove(address);
        }
        String reply;
        switch (path) {
            case "config": {
                List<String> flags = new ArrayList<>();
                config.forEach((name, on) -> flags.add(quote(name) + ":" + on));
                reply = ok("{" + String.join(",", flags) + "}");
                break;
            }
            case "signin": {
                String[] m = members.get(form.get("user"));
                if (m != null && m[2].equals(form.get("password"))) {
                    token = UUID.randomUUID().toString();
                    sessions.put(token, m[1]);
                    reply = ok(quote(token));
                } else {
                    reply = fail("Wrong user name or password");
                }
                break;
            }
            case "user": {
                if (member == null) {
                    reply = ok("null");
                } else {
                    String[] m = members.get(member);
                    String avatar = m[3].equals("-") ? "null" : quote("http://" + ex.getRequestHeaders().getFirst("Host") + "/" + m[3]);
                    String id = String.valueOf(new ArrayList<>(members.keySet()).indexOf(member) + 1);
                    reply = ok("{\"userName\":" + quote(member) + ",\"avatarUrl\":" + avatar + ",\"userId\":" + quote(id) + "}");
                }
                break;
            }
            case "signout":
                reply = member != null && sessions.remove(token) != null ? ok("null") : fail("Not signed in");
                break;
            case "statistics":
                reply = config.getOrDefault("statisticsEnabled", false) ? ok(statistics()) : fail("Statistics are turned off on this forum");
                break;
            default:
                reply = fail("No such request: " + path);
        }
        send(ex, "application/json", reply.getBytes(StandardCharsets.UTF_8));
    }

    String statistics() {
        long since = System.currentTimeMillis() - GUEST_MINUTES * 60_000;
        long guestOnline = guests.values().stream().filter(seen -> seen > since).count();
        long membersOnline = new HashSet<>(sessions.values()).size();
        long activeMembers = authors.stream().filter(members::containsKey).distinct().count();
        return "{\"totalThreads\":" + threads + ",\"totalPosts\":" + authors.size() + ",\"totalMembers\":" + members.size()
                + ",\"activeMembers\":" + activeMembers + ",\"totalOnline\":" + (membersOnline + guestOnline)
                + ",\"guestOnline\":" + guestOnline + "}";
    }

    static String ok(String data) {
        return "{\"success\":true,\"data\":" + data + "}";
    }

    static String fail(String message) {
        return "{\"success\":false,\"message\":" + quote(message) + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        ForumServer server = new ForumServer(Paths.get(args.length > 1 ? args[1] : "stubs/forum-server/forum.txt"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Forum stand-in on http://127.0.0.1:" + server.port() + "/");
    }
}
