/*
 * Sets up the MIDlet. It builds the shared PuzzleData and fills its connection fields from the
 * space-separated MIDlet-Info-URL property. It fills the level rows from the numbered PUZZLE990
 * properties and then creates the NumpleScreen that shows the puzzle. On first start it shows a
 * splash, then either resumes a saved game or opens the MainMidlet menu. startGame puts the canvas
 * on screen, runs the game on its own thread and starts the clock, and exitApp stops the clock
 * before notifying destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class InequalityNumple extends MIDlet
{
    PuzzleData game = null;
    NumpleScreen canvas;
    Display display;
    boolean started;

    public InequalityNumple()
    {
        game = new PuzzleData(this);

        // The property is wrapped in a one-element array so that takeFirstToken can consume it in
        // place. Each call returns the next token and leaves the remainder in s[0], so the five
        // reads below must keep this order.
        String[] s = { getAppProperty("MIDlet-Info-URL") };

        game.appId = takeFirstToken(s);
        game.baseUrl = takeFirstToken(s);
        game.statsUrl = takeFirstToken(s);
        game.helpUrl = takeFirstToken(s);
        game.appVersion = takeFirstToken(s);
        game.vendor = getAppProperty("MIDlet-Vendor");

        // Each level row comes from its own property, so with i = 3 the key is PUZZLE9903, and a
        // missing key stores null.
        for (int i = 0; i < game.levelRows.length; i++)
        {
            game.levelRows[i] =
                getAppProperty(new StringBuffer().append("PUZZLE990").append(i).toString());
        }

        canvas = new NumpleScreen(this, game);
        // The same canvas both draws the game and receives its dialog callbacks.
        game.dialogListener = canvas;
        Screens.mainCanvas.startScreen = canvas;
        display = Display.getDisplay(this);
    }

    public void startGame()
    {
        display.setCurrent(canvas);
        // Game logic runs on its own thread, apart from the thread that called startGame.
        new Thread(game).start();
        canvas.startClock();
    }

    public void showRulesDialog()
    {
        String rulesText =
            "示例益智合集目前包含6款益智游戏，不同类型的数独游戏和迷宫拼图游戏等已风靡欧、美、日。\n热爱手机益智游戏，关注示例工作室\n更多精彩尽在 www.games.example\n此版本为免费体验版，wap下载: wap.games.example";

        try
        {
            QuitDialog dialog = new QuitDialog(this, rulesText, "游戏提示", "确定", null);

            display.setCurrent(dialog.form);
        }
        catch (Exception e)
        {
        }
    }

    public void showSplash()
    {
        // The splash starts at frame 2, and the loop below shows only that frame, blocking the
        // caller for two seconds before startApp continues.
        SplashCanvas splash = new SplashCanvas(game, 2);

        display.setCurrent(splash);
        for (int i = 2; i < 3; i++)
        {
            splash.frame = i;
            splash.repaint();
            try
            {
                if (i == 0)
                    Thread.sleep(2000L);
                else if (i == 1)
                    Thread.sleep(2000L);
                else if (i == 2)
                    Thread.sleep(2000L);
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public void startApp()
        throws MIDletStateChangeException
    {
        // startApp can be called again after a pause, and this flag keeps the splash and setup
        // from repeating.
        if (started)
        {
            return;
        }
        
        showSplash();

        // When a saved game exists but no resume was requested, neither branch changes the
        // display, and the splash stays current.
        if (game.hasSavedGame())
        {
            if (game.resumeRequested)
            	startGame();
        }
        else
        {
            MainMidlet.instance = new MainMidlet(this);
            display.setCurrent(MainMidlet.instance.menu);
        }

        started = true;
    }

    public void pauseApp()
    {
    }

    public void resumeGame()
    {
    }

    public void destroyApp(boolean flag)
        throws MIDletStateChangeException
    {
    }

    void exitApp()
    {
        try
        {
            destroyApp(false);
            // These null checks let a later call skip teardown that has already run.
            if (canvas != null)
            {
                canvas.stopClock();
                canvas = null;
            }
            if (game != null)
            {
                game = null;
            }
            System.gc();
            notifyDestroyed();
        }
        catch (MIDletStateChangeException e)
        {
        }
    }

    // Removes the first space-separated token from rest[0] and returns it;
    // returns the whole remainder when no separator is left.
    private String takeFirstToken(String[] rest)
    {
        String str = null;
        int i = rest[0].indexOf(" ");
        // A space at index 0 is not treated as a separator. If no separator is left, rest[0] is
        // unchanged, so later calls keep returning the last token: "a b" gives a, then b, then b
        // again.
        if (i > 0)
        {
            str = rest[0].substring(0, i);
            rest[0] = rest[0].substring(i + 1);
            return str;
        }
        return rest[0];
    }
}
