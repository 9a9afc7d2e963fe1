/*
 * Checks the puzzle client against fixed inputs: PuzzleData parsing and sprite-offset encoding are
 * called directly, while the layout, save and network tests drive the launched app through the
 * inherited Phone helpers. Network cases run against local HttpServer instances. Some are built by
 * answering, whose reply depends only on the query string. Others are the server from serve(),
 * stopped on purpose so that requests fail. Canvas and game fields are only read after launch(),
 * openPuzzle() or toList() has brought the app up.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest extends Phone {

    /**
     * Reply layout: status line, "7 7" rules, 13 board lines (7 digit rows between which sit 6
     * sign rows), then 7 answer rows. In a digit row, cell c is at character 4*c and the sign
     * between c and c+1 is at 4*c+2. In a sign row, the sign under cell c is at 4*c, so "6 > 3"
     * puts '>' at index 22, between columns 5 and 6 of row 6.
     */
    static final String PUZZLE = "OK\r\n7 7\r\n"
        + "1 < .   .   .   .   .   .\r\n"
        + "                         \r\n"
        + ".   .   .   .   .   .   .\r\n"
        + "        A                \r\n"
        + ".   .   .   5   .   .   .\r\n"
        + "                         \r\n"
        + ".   .   .   .   .   .   .\r\n"
        + "                         \r\n"
        + ".   .   .   .   .   .   .\r\n"
        + "                         \r\n"
        + ".   .   .   .   .   .   .\r\n"
        + "                        V\r\n"
        + ".   .   .   .   .   6 > 3\r\n"
        + "1 2 3 4 5 6 7\r\n2 3 4 5 6 7 1\r\n3 4 5 6 7 1 2\r\n4 5 6 7 1 2 3\r\n"
        + "5 6 7 1 2 3 4\r\n6 7 1 2 3 4 5\r\n7 1 2 3 4 6 3\r\n";

    /** A server that gives every request the answer for its query. */
    static HttpServer answering(Function<String, String> answer) throws Exception {
        // Port 0 lets the system choose a free port, which tests read back through
        // getAddress().getPort().
        HttpServer crafted = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        crafted.createContext("/", exchange -> {
            // The whole body is encoded before sendResponseHeaders so that its exact byte length
            // can be declared.
            byte[] body = answer.apply(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        crafted.start();
        return crafted;
    }

    @Test
    public void loadPuzzleParsesGivensSignsAndAnswer() throws Exception {
        // Matching "qid=42&" needs another parameter after qid, so only that exact id gets the
        // puzzle. Every other query gets NOTFOUND.
        HttpServer crafted = answering(query -> query.contains("qid=42&") ? PUZZLE : "NOTFOUND\r\n");
        try {
            PuzzleData data = new PuzzleData(null);
            data.baseUrl = "http://localhost:" + crafted.getAddress().getPort() + "/";
            // loadPuzzle(n) reads levels[n-1]: entries 0, 2, 3 and 4 of the first row give qid 42,
            // level 3, stage 12 and time limit 95, and loadPuzzle(2) asks for qid 43.
            data.levels = new String[][] { { "42", "1", "3", "12", "95", "t", "d" }, { "43", "1", "2", "5", "60", "t", "d" } };
            assertEquals("OK", data.loadPuzzle(1));
            assertArrayEquals(new byte[] { 7, 7 }, data.rules);
            assertEquals(3, data.level);
            assertEquals(12, data.stage);
            assertEquals(95, data.timeLimit);
            assertFalse(data.waiting);
            int givens = 0;
            // Dots parse as 0, so counting non-zero cells counts the givens, four here.
            for (int[] row : data.digits) for (int value : row) if (value != 0) givens++;
            assertEquals(4, givens);
            // digits is [row][column], unlike the sign arrays: the 5 at character 12 of digit row
            // 2 lands in digits[2][3].
            assertEquals(1, data.digits[0][0]);
            assertEquals(5, data.digits[2][3]);
            assertEquals(6, data.digits[6][5]);
            assertEquals(3, data.digits[6][6]);
            // horizontalSigns / verticalSigns are [column][row]
            assertEquals('<', data.horizontalSigns[0][0]);
            assertEquals('>', data.horizontalSigns[5][6]);
            assertEquals('A', data.verticalSigns[2][1]);
            assertEquals('V', data.verticalSigns[6][5]);
            // A blank sign position is stored as char 0.
            assertEquals(0, data.horizontalSigns[0][1]);
            assertEquals(0, data.verticalSigns[0][0]);
            assertArrayEquals(new int[] { 3, 4, 5, 6, 7, 1, 2 }, data.hints[2]);
            // The last answer row is kept exactly as sent, repeated 3 included.
            assertArrayEquals(new int[] { 7, 1, 2, 3, 4, 6, 3 }, data.hints[6]);

            // A failed load returns the status word and leaves the previous grid in place, as the
            // next line checks.
            assertEquals("NOTFOUND", data.loadPuzzle(2));
            assertEquals(5, data.digits[2][3]);
        } finally {
            crafted.stop(0);
        }
    }

    @Test
    public void readTokenKeepsLeadingSpacesAndDropsLineEnds() {
        PuzzleData data = new PuzzleData(null);
        byte[] body = "  A   V\r\n\n 数独\nlast".getBytes(StandardCharsets.UTF_8);
        // pos is a one-element cursor that readLine advances, so each call resumes where the last
        // one stopped, up to the given end.
        int[] pos = { 0 };
        assertEquals("  A   V", data.readLine(body, pos, body.length));
        // "\r\n" is consumed as one ending, so the lone "\n" after it yields an empty line. null
        // comes only once pos reaches the end.
        assertEquals("", data.readLine(body, pos, body.length));
        // Bytes are decoded as UTF-8, so both three-byte characters come back whole.
        assertEquals(" 数独", data.readLine(body, pos, body.length));
        assertEquals("last", data.readLine(body, pos, body.length));
        assertNull(data.readLine(body, pos, body.length));
    }

    @Test
    public void encodeTimeAndNumberGiveSpriteOffsets() {
        PuzzleData data = new PuzzleData(null);
        // 125 s is 2:05, five glyphs m m : s s. Offsets 0,14,70,0,35 fit a step of 7 at size 2
        // with the colon as glyph 10.
        short[][] time = data.encodeTime(125, (byte) 2);
        assertEquals(5, time.length);
        int[] expected = { 0, 14, 70, 0, 35 };
        for (int i = 0; i < 5; i++) assertEquals(expected[i], time[i][0]);
        // 754 s is 12:34. At size 0 the offsets 11, 22 and 110 fit a step of 11.
        assertEquals(11, data.encodeTime(754, (byte) 0)[0][0]);
        assertEquals(22, data.encodeTime(754, (byte) 0)[1][0]);
        assertEquals(110, data.encodeTime(754, (byte) 0)[2][0]);
        // Digits come ones first: 42 at size 1 gives 2*9=18 then 4*9=36.
        short[][] number = data.encodeNumber(42, (byte) 1);
        assertEquals(18, number[0][0]);
        assertEquals(36, number[1][0]);
        assertEquals(0, data.encodeNumber(7, (byte) 0)[0][1]);
        assertEquals(30, data.encodeLevel((byte) 3, (byte) 0)[0]);
    }

    @Test
    public void computeLayoutSizesScrollUnitAndThumb() throws Exception {
        launch();
        NumpleScreen canvas = canvas();
        // Only the count of levels matters here; the rows stay null.
        game().levels = new String[10][7];
        // Ten levels overflow a six-row page, so a scroll bar is sized.
        canvas.computeLayout();
        assertEquals(16, canvas.scrollUnit);
        assertEquals(20, canvas.thumbHeight);
        assertEquals(6, canvas.pageSize);
        game().levels = new String[6][7];
        canvas.computeLayout();
        // Six levels fill exactly one page, so scroll unit and thumb are both 0.
        assertEquals(0, canvas.scrollUnit);
        assertEquals(0, canvas.thumbHeight);
        game().levels = new String[4][7];
        canvas.computeLayout();
        // Fewer levels than a page shrink the page to the level count.
        assertEquals(4, canvas.pageSize);
        assertEquals(1, canvas.selectedIndex);
    }

    @Test
    public void saveRecordRoundTripsAndLevelZeroIsNoSave() throws Exception {
        openPuzzle(3);
        solve();
        left();
        // Stopping the clock keeps playTime fixed between saving and the check after restoring.
        canvas().stopClock();
        int[][] values = grid("valueGrid"), states = grid("cellStates");
        int[][] hints = game().hints;
        char[][] horizontalSigns = new char[7][], verticalSigns = new char[7][];
        // Rows are cloned so that the reload and the blank arrays set below cannot alter the
        // expected signs.
        for (int i = 0; i < 7; i++) {
            horizontalSigns[i] = game().horizontalSigns[i].clone();
            verticalSigns[i] = game().verticalSigns[i].clone();
        }
        int row = canvas().cursorRow, col = canvas().cursorCol;
        canvas().saveGame();
        int time = canvas().playTime;
        // The reload and the wrong level, stage and signs force loadSavedGame to write every field
        // back.
        canvas().loadPuzzle();
        game().level = 5;
        game().stage = 0;
        game().horizontalSigns = new char[7][7];
        game().verticalSigns = new char[7][7];

        assertTrue(canvas().loadSavedGame());
        // Level 2 and stage 20 belong to puzzle 3, opened at the start.
        assertEquals(2, game().level);
        assertEquals(20, game().stage);
        assertArrayEquals(values, grid("valueGrid"));
        assertArrayEquals(states, grid("cellStates"));
        assertArrayEquals(hints, game().hints);
        assertArrayEquals(horizontalSigns, game().horizontalSigns);
        assertArrayEquals(verticalSigns, game().verticalSigns);
        assertEquals(row, canvas().cursorRow);
        assertEquals(col, canvas().cursorCol);
        assertEquals(time, canvas().playTime);

        // Level 0 marks "no save": a record saved with it is not loaded.
        game().level = 0;
        canvas().saveGame();
        assertFalse(canvas().loadSavedGame());
    }

    @Test
    public void waitScreenBlinksThenTimesOutAndExits() throws Exception {
        serve();
        // With the server stopped, the login request gets no answer.
        server.stop(0);
        launch();
        choose(0);
        // The blink flag must turn on and then off, showing the wait screen animates.
        waitFor("blink", () -> canvas().blinkOn, 10);
        waitFor("blink off", () -> !canvas().blinkOn, 10);
        assertTrue(game().waiting);
        waitFor("timeout dialog", () -> current() != canvas(), 90);
        assertEquals("通信超时", title(current()));
        assertEquals(0, state());
        soft("确定");
        // Pressing OK on the dialog tears the canvas down.
        assertTrue(midlet.canvas == null);
    }

    @Test
    public void refusedLoginShowsDialogThatExits() throws Exception {
        // Every request, login included, gets "NG".
        server = answering(query -> "NG\n");
        port = server.getAddress().getPort();
        launch();
        choose(0);
        waitFor("login dialog", () -> current() != canvas(), 10);
        assertEquals("登录失败", title(current()));
        assertFalse(game().connected);
        soft("确定");
        assertTrue(midlet.canvas == null);
    }

    @Test
    public void serverDownWhileLoadingShowsCommunicationError() throws Exception {
        toList();
        // The server stops only after the list is reached, so login has succeeded and only the
        // puzzle request fails.
        server.stop(0);
        fire();
        waitFor("error dialog", () -> current() != canvas(), 10);
        assertEquals("通信错误", title(current()));
        soft("确定");
        assertEquals(3, state());
        // After OK the app is back in state 3 with waiting cleared.
        assertFalse(game().waiting);
    }
}
