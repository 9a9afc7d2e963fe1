// Stand-in for the game's server, not the real one: login.php, qget.php and qans.php on
// localhost, with the accounts, golds and answer times of one run kept in memory.
// Start: java stubs/GameServer.java PORT

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameServer {
    // The qids served; the JAD lists one more, which gets NOTFOUND.
    static final String[] QIDS = { "1001", "1002", "1003", "1004", "1005", "1006", "1007" };

    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, Integer> golds = new HashMap<>();
    private final Map<String, List<Integer>> times = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("game server stand-in on http://localhost:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port) throws IOException {
        GameServer game = new GameServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String path = exchange.getRequestURI().getPath();
            String body;
            synchronized (game) {
                if (path.endsWith("/login.php")) body = game.login(query.get("uid"));
                else if (path.endsWith("/qget.php")) body = puzzle(query.get("qid"));
                else if (path.endsWith("/qans.php")) body = game.answer(query.get("uid"), query.get("qid"), query.get("time"));
                else body = null;
            }
            reply(exchange, body);
        });
        server.start();
        return server;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String login(String uid) {
        if (uid == null) return "NG\n";
        String[] account = accounts.get(uid);
        if (account == null) {
            account = new String[] { "player" + (1000 + accounts.size() + 1), String.format("%06d", new Random().nextInt(1000000)) };
            accounts.put(uid, account);
            golds.putIfAbsent(uid, 0);
        }
        return "OK\n" + account[0] + "\n" + account[1] + "\n" + rank(uid) + "\n"
            + "欢迎来到不等式数独！今日已有" + accounts.size() + "位玩家登录。\n";
    }

    // 1 + the uids seen with more gold.
    private int rank(String uid) {
        int gold = golds.get(uid), rank = 1;
        for (int other : golds.values()) if (other > gold) rank++;
        return rank;
    }

    // Points fall with the time: 600 for an instant solve, never below 10.
    static int points(int time) {
        return Math.max(10, 600 - time);
    }

    String answer(String uid, String qid, String time) {
        if (uid == null || !accounts.containsKey(uid)) return "AUTH_NG\n";
        int seconds = Integer.parseInt(time);
        int points = points(seconds);
        golds.put(uid, golds.get(uid) + points);
        List<Integer> list = times.computeIfAbsent(qid, k -> new ArrayList<>());
        int rank = 1;
        for (int other : list) if (other < seconds) rank++;
        list.add(seconds);
        return "OK\n" + points + "\n" + golds.get(uid) + "\n" + rank + "\n";
    }

    // A Latin square of 1..7 drawn from the qid, with givens and signs that agree with it.
    static String puzzle(String qid) {
        int index = -1;
        for (int i = 0; i < QIDS.length; i++) if (QIDS[i].equals(qid)) index = i;
        if (index < 0) return "NOTFOUND\n";
        Random random = new Random(Long.parseLong(qid) * 7919L);
        int[] rows = shuffled(random), cols = shuffled(random), symbols = shuffled(random);
        int[][] answer = new int[7][7];
        for (int r = 0; r < 7; r++)
            for (int c = 0; c < 7; c++)
                answer[r][c] = symbols[(rows[r] + cols[c]) % 7] + 1;
        StringBuilder out = new StringBuilder("OK\n7 7\n");
        for (int r = 0; r < 7; r++) {
            char[] line = "                         ".toCharArray();
            char[] below = "                         ".toCharArray();
            for (int c = 0; c < 7; c++) {
                line[4 * c] = random.nextInt(4) == 0 ? (char) ('0' + answer[r][c]) : '.';
                if (c < 6 && random.nextInt(3) == 0) line[4 * c + 2] = answer[r][c] < answer[r][c + 1] ? '<' : '>';
                if (r < 6 && random.nextInt(3) == 0) below[4 * c] = answer[r][c] < answer[r + 1][c] ? 'A' : 'V';
            }
            out.append(line).append('\n');
            if (r < 6) out.append(below).append('\n');
        }
        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 7; c++) out.append(answer[r][c]).append(c < 6 ? " " : "\n");
        }
        return out.toString();
    }

    private static int[] shuffled(Random random) {
        int[] values = { 0, 1, 2, 3, 4, 5, 6 };
        for (int i = 6; i > 0; i--) {
            int j = random.nextInt(i + 1), t = values[i];
            values[i] = values[j];
            values[j] = t;
        }
        return values;
    }
}
