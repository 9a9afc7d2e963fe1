/*
 * Test base that drives the MIDlet. `serve` starts GameServer, and launch writes a copy of the jad
 * pointing at its port and boots the headless emulator. The key, soft and choose helpers inject
 * events through DisplayAccess and each end with `sync`, so assertions see the settled screen. The
 * to... helpers chain into one another, while `grid`, `firstCell`, `solve` and `moveTo` read and
 * steer the board through reflection on the canvas. `stop` runs after every test.
 */
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless phone, against the game-server stand-in on
 * a free port, and presses its keys and soft keys as a player would.
 */
public abstract class Phone {
    HttpServer server;
    int port;
    InequalityNumple midlet;

    void serve() throws Exception {
        server = GameServer.start(port);
        // `port` holds 0 before the first call, so the bound port is read back; a later `serve`
        // reuses it.
        port = server.getAddress().getPort();
    }

    /** Starts the MIDlet; returns after startApp, that is after the splash. */
    void launch() throws Exception {
        if (server == null) serve();
        String jad = new String(Files.readAllBytes(new File("src/main/jad/InequalityNumple.jad").toPath()), StandardCharsets.UTF_8);
        File file = new File("target/test-" + port + ".jad");
        // The MIDlet reads its server address from the jad, so a copy is written with this
        // server's port in place of localhost:8790.
        Files.write(file.toPath(), jad.replace("localhost:8790", "localhost:" + port).getBytes(StandardCharsets.UTF_8));
        // Cleared so the cast after startup reads this launch's screen.
        Screens.mainCanvas.startScreen = null;
        Headless.main(new String[] { "--device", "org/microemu/device/large/device.xml", "--appclassloader", "system",
            "--rms", "memory", "--propertiesjad", file.getPath(), "InequalityNumple" });
        midlet = ((NumpleScreen) Screens.mainCanvas.startScreen).midlet;
        sync();
    }

    @After
    public void stop() {
        if (midlet != null && midlet.canvas != null) midlet.canvas.stopClock();
        if (server != null) server.stop(0);
    }

    NumpleScreen canvas() { return midlet.canvas; }

    PuzzleData game() { return midlet.game; }

    Displayable current() { return midlet.display.getCurrent(); }

    int state() { return canvas().screenState; }

    String http(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://localhost:" + port + "/" + pathAndQuery).openStream();
             Scanner scanner = new Scanner(in, "UTF-8")) {
            // \A matches only at the start of input, so `next` returns the whole body; an empty
            // body gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    DisplayAccess access() { return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess(); }

    /**
     * Waits until the phone's event queue has run the events put before this call, and those that
     * they put in turn (a screen change puts its show and paint events). An exited MIDlet has no
     * queue left.
     */
    void sync() throws Exception {
        // Three rounds, so that events queued by the first round's events have run too; the loop
        // stops early once `exitApp` has nulled the canvas.
        for (int round = 0; round < 3 && midlet.canvas != null; round++) {
            CountDownLatch done = new CountDownLatch(1);
            midlet.display.callSerially(done::countDown);
            // Fails instead of hanging when the queue never reaches the marker.
            assertTrue("event queue stuck", done.await(20, TimeUnit.SECONDS));
        }
    }

    void key(int keyCode) throws Exception {
        // Press then release, as a real key gives both.
        access().keyPressed(keyCode);
        access().keyReleased(keyCode);
        sync();
    }

    /**
     * Maps a game action to this device's key code for it.
     */
    void game(int action) throws Exception { key(canvas().getKeyCode(action)); }

    void fire() throws Exception { game(Canvas.FIRE); }

    void up() throws Exception { game(Canvas.UP); }

    void down() throws Exception { game(Canvas.DOWN); }

    void left() throws Exception { game(Canvas.LEFT); }

    void right() throws Exception { game(Canvas.RIGHT); }

    /** Chooses the command with this label on the current screen, as its soft key does. */
    void soft(String label) throws Exception {
        Displayable screen = current();
        // `getCommands` is not public, so it is reached by reflection; the matching command goes
        // to the screen's listener just as a soft key press would.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector) commands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                access().commandAction((Command) command, screen);
                sync();
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + title(screen));
    }

    void choose(int index) throws Exception {
        List menu = (List) current();
        // Selecting and then sending `SELECT_COMMAND` is what an implicit List does on a press.
        menu.setSelectedIndex(index, true);
        access().commandAction(List.SELECT_COMMAND, menu);
        sync();
    }

    static String title(Displayable screen) { return screen.getTitle(); }

    static String text(Displayable screen) {
        StringBuilder text = new StringBuilder();
        Form form = (Form) screen;
        // Assumes every item on the form is a StringItem.
        for (int i = 0; i < form.size(); i++) text.append(((StringItem) form.get(i)).getText());
        return text.toString();
    }

    static void waitFor(String what, BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    /** Lets the clock's second change, for the screens that ignore a second confirm in one second. */
    static void nextSecond() throws Exception { Thread.sleep(1100); }

    void toStartScreen() throws Exception {
        launch();
        choose(0);
        waitFor("start screen", () -> state() == 1, 10);
    }

    void toTitle() throws Exception {
        toStartScreen();
        fire();
        assertTrue(state() == 2);
    }

    void toList() throws Exception {
        toTitle();
        nextSecond();
        fire();
        assertTrue(state() == 3);
    }

    void openPuzzle(int row) throws Exception {
        toList();
        // `row` is 1-based, so row 1 needs no down.
        for (int i = 1; i < row; i++) down();
        fire();
        // Waits for both the board state and `started`, so the clock and grids are ready.
        waitFor("board", () -> state() == 4 && canvas().started, 20);
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    int[][] grid(String name) throws Exception { return (int[][]) field(canvas(), name); }

    /** Row * 7 + column of the first cell in this state (0 given, 1 empty). */
    int firstCell(int cellState) throws Exception {
        int[][] states = grid("cellStates");
        // Scans row by row, so cell 10 is row 1, column 3; if no cell has the state, the scan runs
        // off the board and throws.
        int cell = 0;
        while (states[cell / 7][cell % 7] != cellState) cell++;
        return cell;
    }

    /** Types the answer into every cell that is not a given. */
    void solve() throws Exception {
        int[][] states = grid("cellStates");
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                if (states[row][col] != 0) {
                    moveTo(row, col);
                    // `hints` holds each cell's answer, so typing it fills the board correctly.
                    key('0' + game().hints[row][col]);
                }
            }
        }
    }

    /**
     * Moves only down and right and relies on the board's wrap, so any target is reached within
     * six presses each way.
     */
    void moveTo(int row, int col) throws Exception {
        while (canvas().cursorRow != row) down();
        while (canvas().cursorCol != col) right();
    }

    /** From the board, opens the game menu on entry index. */
    void menu(int index) throws Exception {
        // Opens the game menu with the cursor on entry 0, then steps down `index` times.
        fire();
        assertTrue(state() == 5);
        for (int i = 0; i < index; i++) down();
    }
}
