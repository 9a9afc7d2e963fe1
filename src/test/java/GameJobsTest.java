/*
 * Plays the MIDlet end to end on Phone's headless phone, one flow per test. It checks the canvas's
 * `screenState`, its cursors and the board grids read by reflection. Tests reach their screen
 * through Phone's chain of launch, `toStartScreen`, `toTitle`, `toList` and `openPuzzle`, each
 * from a fresh launch and server. The state codes asserted are 0 for waiting on login, 1 start
 * screen, 2 title menu, 3 level list, 4 board and 5 game menu; higher codes are the confirm,
 * result and hint screens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** One test a job, played through the real MIDlet. */
public class GameJobsTest extends Phone {

    /**
     * `exitApp` shows as a nulled canvas, and the emulator no longer reports this MIDlet as
     * current.
     */
    void assertExited() {
        assertTrue("exitApp ran", midlet.canvas == null);
        assertNotEquals(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void startShowsSplashThenStartMenu() throws Exception {
        serve();
        final boolean[] splash = { false };
        // Launch returns only after the splash, so a second thread watches for it. It waits for
        // the new `startScreen` and its display, then polls until a SplashCanvas is seen or the
        // List has already replaced it.
        Thread watcher = new Thread(() -> {
            try {
                while (Screens.mainCanvas.startScreen == null) Thread.sleep(1);
                InequalityNumple starting = ((NumpleScreen) Screens.mainCanvas.startScreen).midlet;
                while (starting.display == null) Thread.sleep(1);
                while (!splash[0] && !(starting.display.getCurrent() instanceof List)) {
                    splash[0] = starting.display.getCurrent() instanceof SplashCanvas;
                    Thread.sleep(1);
                }
            } catch (InterruptedException e) {
            }
        });
        // Cleared so the watcher waits for this launch's screen and not one left by an earlier
        // test.
        Screens.mainCanvas.startScreen = null;
        watcher.start();
        long begin = System.currentTimeMillis();
        launch();
        watcher.join(5000);
        assertTrue("splash shown", splash[0]);
        // The splash holds back the start menu for at least two seconds.
        assertTrue(System.currentTimeMillis() - begin >= 2000);
        List menu = (List) current();
        assertSame(MainMidlet.instance.menu, menu);
        assertEquals("不等式数独", menu.getTitle());
        assertEquals("开始游戏", menu.getString(0));
        assertEquals("游戏提示", menu.getString(1));
    }

    @Test
    public void gameTipsLeadIntoTheGame() throws Exception {
        launch();
        // Entry 1 opens the rules dialog; its OK goes into the game canvas, which then moves on to
        // the start screen.
        choose(1);
        assertEquals("游戏提示", title(current()));
        assertTrue(text(current()).contains("益智"));
        soft("确定");
        assertSame(canvas(), current());
        waitFor("start screen", () -> state() == 1, 10);
    }

    @Test
    public void connectShowsStartScreenWithRanking() throws Exception {
        serve();
        // Another player logs in and submits a one-second solve first, which is why this player's
        // ranking comes back as 2.
        http("login.php?uid=other&appid=numple&appver=1.0.0");
        http("qans.php?uid=other&appid=numple&qid=1001&time=1&appver=1.0.0");
        launch();
        choose(0);
        assertSame(canvas(), current());
        // State 0 right after the choice: the login is still running, and the wait screen shows
        // until `connected` is set.
        assertEquals(0, state());
        waitFor("start screen", () -> state() == 1, 10);
        assertEquals(2, game().ranking);
        assertTrue(game().account.startsWith("player"));
        assertTrue(game().headerText.startsWith("欢迎"));
    }

    @Test
    public void accountDialogShowsAccountAndMaskedPassword() throws Exception {
        toStartScreen();
        soft("信息");
        assertEquals("个人注册信息", title(current()));
        String info = text(current());
        assertTrue(info, info.contains("用户帐号:" + game().account + "\n"));
        // Only the first two password characters show, followed by six asterisks whatever the
        // length.
        assertTrue(info, info.contains("登陆密码:" + game().password.substring(0, 2) + "******\n"));
        soft("返回");
        assertSame(canvas(), current());
        assertEquals(1, state());
    }

    @Test
    public void titleMenuScrollsHeaderWrapsSkipsContinueAndConfirmsExit() throws Exception {
        toTitle();
        short column = canvas().headerScroll;
        // The header's scroll column moves on its own with the clock.
        waitFor("header scroll", () -> canvas().headerScroll != column, 5);
        // With no saved game, the continue entry 1 is skipped both ways: down from 0 lands on 2,
        // down again wraps to 0, and up mirrors this.
        down();
        assertEquals(2, canvas().menuIndex);
        down();
        assertEquals(0, canvas().menuIndex);
        up();
        assertEquals(2, canvas().menuIndex);
        up();
        assertEquals(0, canvas().menuIndex);
        soft("退出");
        Displayable confirm = current();
        assertTrue(text(confirm).contains("您确认退出游戏吗?"));
        // 否 keeps the title menu; 是 exits the app.
        soft("否");
        assertSame(canvas(), current());
        assertEquals(2, state());
        soft("退出");
        soft("是");
        assertExited();
    }

    @Test
    public void helpDialogOpensFromTitleMenu() throws Exception {
        toTitle();
        // Down from entry 0 skips continue and lands on help.
        down();
        fire();
        assertEquals("帮助", title(current()));
        assertTrue(text(current()).contains("1.游戏规则"));
        soft("返回");
        assertSame(canvas(), current());
        assertEquals(2, state());
    }

    @Test
    public void levelListPagesAndScrollsAtThePageEdge() throws Exception {
        toList();
        // Eight filled level rows from the jad become eight levels.
        assertEquals(8, game().levelCount);
        assertEquals("入门第一题", game().levels[0][5]);
        // `selectedIndex` is 1-based and a page holds six rows. Five downs from row 1 reach row 6,
        // the last of the first page. Three more reach row 8 and push `pageStart` to 3, so rows 3
        // to 8 show with `scrollOffset` 2. Five ups bring row 3 to the top of the page, and one
        // more scrolls the page back to start at 2.
        for (int i = 0; i < 5; i++) down();
        assertEquals(6, canvas().rowInPage);
        assertEquals(1, canvas().pageStartIndex);
        down();
        down();
        down();
        assertEquals(8, canvas().selectedIndex);
        assertEquals(3, canvas().pageStartIndex);
        assertEquals(2, canvas().scrollOffset);
        for (int i = 0; i < 5; i++) up();
        assertEquals(1, canvas().rowInPage);
        up();
        assertEquals(2, canvas().selectedIndex);
        assertEquals(2, canvas().pageStartIndex);
        soft("返回");
        assertEquals(2, state());
    }

    @Test
    public void loadPuzzleBuildsBoardFromServerAnswer() throws Exception {
        openPuzzle(2);
        String[] lines = http("qget.php?uid=x&appid=numple&qid=1002&appver=1.0.0").split("\n");
        int[][] values = grid("valueGrid"), states = grid("cellStates");
        int[][] across = grid("horizontalSignGrid"), down = grid("verticalSignGrid");
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 7; col++) {
                char given = lines[2 + 2 * row].charAt(4 * col);
                assertEquals(given == '.' ? 0 : given - '0', values[row][col]);
                assertEquals(given == '.' ? 1 : 0, states[row][col]);
                assertEquals(lines[15 + row].charAt(2 * col) - '0', game().hints[row][col]);
                char sign = col < 6 ? lines[2 + 2 * row].charAt(4 * col + 2) : ' ';
                // Sign grids are indexed [col][row] and keep the sign's char code, with 0 for a
                // space; the last column has no across sign and the last row no down sign.
                assertEquals(sign == ' ' ? 0 : sign, across[col][row]);
                char vertical = row < 6 ? lines[3 + 2 * row].charAt(4 * col) : ' ';
                assertEquals(vertical == ' ' ? 0 : vertical, down[col][row]);
            }
        }
        assertEquals(1, game().level);
        assertEquals(28, game().stage);
        assertTrue(game().firstTime);
        assertEquals("0", game().levels[1][1]);
    }

    @Test
    public void missingPuzzleShowsNotFound() throws Exception {
        toList();
        // Row 8 names a puzzle the server does not have, so the not-found dialog shows; its OK
        // returns to the list with `waiting` cleared.
        for (int i = 1; i < 8; i++) down();
        fire();
        waitFor("not-found dialog", () -> current() != canvas(), 10);
        assertEquals("题目不存在", title(current()));
        soft("确定");
        assertSame(canvas(), current());
        assertEquals(3, state());
        assertFalse(game().waiting);
    }

    @Test
    public void playMovesEntersNotesClearsAndKeepsGivens() throws Exception {
        openPuzzle(1);
        // The cursor wraps on the 7 by 7 board: left and up from the corner reach column and row
        // 6, and right and down return to 0.
        left();
        up();
        assertEquals(6, canvas().cursorCol);
        assertEquals(6, canvas().cursorRow);
        right();
        down();
        assertEquals(0, canvas().cursorCol);
        assertEquals(0, canvas().cursorRow);
        int[][] values = grid("valueGrid"), states = grid("cellStates");
        int empty = firstCell(1), given = firstCell(0);
        moveTo(empty / 7, empty % 7);
        // Pressing the same digit cycles the cell: the first press enters it (state 2), the second
        // makes it a note (state 3), and the third empties it (state 1, value 0). A 0 clears any
        // other digit.
        key('4');
        assertEquals(4, values[empty / 7][empty % 7]);
        assertEquals(2, states[empty / 7][empty % 7]);
        key('4');
        assertEquals(3, states[empty / 7][empty % 7]);
        key('4');
        assertEquals(1, states[empty / 7][empty % 7]);
        assertEquals(0, values[empty / 7][empty % 7]);
        key('6');
        key('0');
        assertEquals(1, states[empty / 7][empty % 7]);
        assertEquals(0, values[empty / 7][empty % 7]);
        // with entered digits drawn in colour, 0 right after a move wipes the digit from the screen
        Image blue = Image.createImage(72, 14);
        Graphics paint = blue.getGraphics();
        paint.setColor(0x0000ff);
        paint.fillRect(0, 0, 72, 14);
        // Both digit images become solid blue, so a drawn digit can be detected by its pixel.
        for (String name : new String[] { "blueDigitsImage", "currentDigitImage" }) {
            Field digits = NumpleScreen.class.getDeclaredField(name);
            digits.setAccessible(true);
            digits.set(canvas(), blue);
        }
        int[] pixel = new int[1];
        // Cells are 25 pixels apart starting from 38, 63, sampled 8 pixels in; row 1, column 2
        // samples x 96, y 96.
        int x = 38 + (empty % 7) * 25 + 8, y = 63 + (empty / 7) * 25 + 8;
        key('5');
        // Moving away and back repaints the cell with the entered digit.
        right();
        left();
        canvas().backBuffer.getRGB(pixel, 0, 1, x, y, 1, 1);
        assertEquals(0x0000ff, pixel[0] & 0xffffff);
        key('0');
        canvas().backBuffer.getRGB(pixel, 0, 1, x, y, 1, 1);
        assertNotEquals(0x0000ff, pixel[0] & 0xffffff);
        int value = values[given / 7][given % 7];
        moveTo(given / 7, given % 7);
        // Neither a different digit nor 0 changes a given.
        key(value == 1 ? '2' : '1');
        key('0');
        assertEquals(value, values[given / 7][given % 7]);
        assertEquals(0, states[given / 7][given % 7]);
        waitFor("clock", () -> canvas().playTime >= 2, 10);
    }

    @Test
    public void gameMenuWrapsAndGoesBack() throws Exception {
        openPuzzle(1);
        // The game menu has five entries; up from 0 wraps to 4.
        fire();
        assertEquals(5, state());
        assertEquals(0, canvas().subCursor);
        up();
        assertEquals(4, canvas().subCursor);
        down();
        assertEquals(0, canvas().subCursor);
        nextSecond();
        soft("返回");
        assertEquals(4, state());
    }

    @Test
    public void checkAnswerWrongThenFirstSolveSubmittedThenCorrect() throws Exception {
        serve();
        http("login.php?uid=other&appid=numple&appver=1.0.0");
        http("qans.php?uid=other&appid=numple&qid=1001&time=1&appver=1.0.0");
        openPuzzle(1);
        // An unsolved board checks as wrong (12), and confirming returns to the game menu.
        menu(0);
        fire();
        assertEquals(12, state());
        fire();
        assertEquals(5, state());
        nextSecond();
        soft("返回");
        solve();
        menu(0);
        fire();
        // A full solve on a first attempt checks as correct (11) and sets the row's state field to
        // "2". Confirming submits the time and shows the result (13) with the server's points and
        // rank.
        assertEquals(11, state());
        assertEquals("2", game().levels[0][1]);
        int time = canvas().playTime;
        fire();
        assertEquals(13, state());
        assertEquals(GameServer.points(time), game().getValue);
        assertEquals(GameServer.points(time), game().goldValue);
        assertEquals(2, game().rankValue);
        fire();
        assertEquals(2, state());
        nextSecond();
        // From the title, one confirm opens the list and one more reopens row 1, which is now no
        // longer a first solve.
        fire();
        fire();
        waitFor("board", () -> state() == 4, 20);
        assertFalse(game().firstTime);
        solve();
        menu(0);
        fire();
        // A repeat solve shows correct (10) and goes straight back to the title, with no result
        // screen.
        assertEquals(10, state());
        fire();
        assertEquals(2, state());
    }

    @Test
    public void refusedAnswerShowsDialogAndReturnsToTheGame() throws Exception {
        openPuzzle(1);
        // After the server is restarted on the same port the submit is refused, so the 提交失败 dialog
        // shows; its OK returns to the correct screen, state 11.
        server.stop(0);
        server = GameServer.start(port);
        solve();
        menu(0);
        fire();
        assertEquals(11, state());
        fire();
        assertEquals("提交失败", title(current()));
        soft("确定");
        assertSame(canvas(), current());
        assertEquals(11, state());
    }

    @Test
    public void saveAndContinueAlsoAfterANewStart() throws Exception {
        openPuzzle(1);
        int empty = firstCell(1);
        moveTo(empty / 7, empty % 7);
        key('5');
        // Saving asks first (6), reports the save (9), then returns to the board.
        menu(1);
        fire();
        assertEquals(6, state());
        fire();
        assertEquals(9, state());
        fire();
        assertEquals(4, state());
        // Back at the title a saved game now exists, so down stops on continue, which restores the
        // entered 5.
        menu(3);
        fire();
        fire();
        assertEquals(2, state());
        down();
        assertEquals(1, canvas().menuIndex);
        fire();
        assertEquals(4, state());
        assertEquals(5, grid("valueGrid")[empty / 7][empty % 7]);

        // The old canvas's clock is stopped before the MIDlet starts a second time in the same
        // emulator. The in-memory record store keeps the save, so continue still restores the
        // digit as an entered cell.
        midlet.canvas.stopClock();
        Screens.mainCanvas.startScreen = null;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        midlet = ((NumpleScreen) Screens.mainCanvas.startScreen).midlet;
        assertSame(canvas(), current());
        waitFor("start screen", () -> state() == 1, 10);
        fire();
        down();
        fire();
        assertEquals(4, state());
        assertEquals(5, grid("valueGrid")[empty / 7][empty % 7]);
        assertEquals(2, grid("cellStates")[empty / 7][empty % 7]);
    }

    @Test
    public void restartClearsBoardAndClock() throws Exception {
        openPuzzle(1);
        int empty = firstCell(1);
        moveTo(empty / 7, empty % 7);
        key('5');
        waitFor("clock", () -> canvas().playTime >= 2, 10);
        // Restart asks first (7), then empties entered cells and sets the clock back to 0.
        menu(2);
        fire();
        assertEquals(7, state());
        fire();
        assertEquals(4, state());
        assertEquals(0, canvas().playTime);
        assertEquals(1, grid("cellStates")[empty / 7][empty % 7]);
        assertEquals(0, grid("valueGrid")[empty / 7][empty % 7]);
    }

    @Test
    public void backToTitleAndFromHintScreenBackToBoard() throws Exception {
        openPuzzle(1);
        // Entry 4 asks first (15), and confirming shows the hint screen (14), whose 返回 asks about
        // going to the title (8). Right then confirm declines back to the board; entry 3 asks the
        // same (8), and confirming goes to the title.
        menu(4);
        fire();
        fire();
        assertEquals(14, state());
        soft("返回");
        assertEquals(8, state());
        right();
        fire();
        assertEquals(4, state());
        menu(3);
        fire();
        assertEquals(8, state());
        fire();
        assertEquals(2, state());
    }

    @Test
    public void hintScreenEndsTheFirstSolve() throws Exception {
        openPuzzle(1);
        // Declining the hint confirm with right then confirm keeps `firstTime`; accepting it
        // clears `firstTime`.
        menu(4);
        fire();
        assertEquals(15, state());
        right();
        fire();
        assertEquals(5, state());
        assertTrue(game().firstTime);
        fire();
        fire();
        assertEquals(14, state());
        assertFalse(game().firstTime);
    }

    @Test
    public void exitFromStartMenu() throws Exception {
        launch();
        soft("退出");
        assertExited();
    }
}
