/*
 * Holds the game's shared state and its two server calls. `run` first gathers the non-null
 * `levelRows` into `levels`, then sends login.php with uid, appid and appver. On an OK reply it
 * stores the account, password, ranking and header text, and sets `networkReady` and `connected`.
 * `sendAnswer` sends a level's qid and time to qans.php. Both calls build a query, fetch the reply
 * through `HttpRequest` and cut it into lines with `readLine`; failures surface as `showError`'s
 * `NetworkDialog` or as thrown exceptions.
 */
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Game state shared by the canvas, and the game server calls: login, the answer submit and the
 * line reader that PuzzleData uses for the puzzle.
 */
public abstract class GameBase implements Runnable
{
    protected InequalityNumple midlet;

    public String appId;
    public String baseUrl;
    public String statsUrl;
    public String helpUrl;
    public String appVersion;
    public String vendor;
    public String userId;
    // One level-list row per entry: "qid state level solvers besttime title description".
    public String[] levelRows = new String[13];
    /**
     * Built by `run`: empty slots in `levelRows` close up, so `levels[i]` may come from a later
     * `levelRows` entry, and `levelCount` is its length.
     */
    public String[][] levels;
    public int levelCount;
    public String headerText;
    public String splashText;

    public String account;
    public String password;
    public int ranking;
    public int getValue;
    public int goldValue;
    public int rankValue;

    public byte level;
    public int stage;
    public int difficulty;
    public int timeLimit;
    /**
     * `hasSavedGame` treats any value above 0 as a saved game.
     */
    public byte savedProgress;
    public boolean resumeRequested = true;

    public boolean hasLevelList;
    public boolean networkReady;
    public boolean connected;
    public boolean waiting;
    public int waitCount;
    public boolean errorShown;
    public boolean firstTime;
    public int loadStep;

    public PuzzleListener dialogListener;
    public NetworkDialog exitDialog;
    public NetworkDialog resultDialog;

    private static final String[] ERROR_TITLES = { "通信错误", "登录失败", "没有题目", "题目不存在", "提交失败" };
    private static final String[] ERROR_MESSAGES = {
        "\n\n\n通信失败\n请稍后重试！\n\n\n",
        "\n\n\n用户认证失败\n游戏将退出。\n\n\n",
        "\n\n\n无法取得题目列表\n请稍后重试！\n\n\n",
        "\n\n\n找不到该题目\n请选择其他题目。\n\n\n",
        "\n\n\n答案未被服务器接受\n请重新登录后再试。\n\n\n" };

    public GameBase(InequalityNumple midlet)
    {
        this.midlet = midlet;
        initDefaults();
    }

    protected abstract void initDefaults();

    public boolean hasSavedGame()
    {
        return this.savedProgress > 0;
    }

    // Builds the level list, then logs in; connected lets the wait screen go on to the start
    // screen. A failed connection leaves waiting set, so the wait screen times out.
    public void run()
    {
        // Set here and never cleared by this method.
        this.waiting = true;
        Vector rows = new Vector();
        // Null slots are skipped, so the level list holds only the rows that were filled in.
        for (int i = 0; i < this.levelRows.length; i++)
        {
            if (this.levelRows[i] != null)
                rows.addElement(splitRow(this.levelRows[i], 7));
        }
        this.levels = new String[rows.size()][];
        rows.copyInto(this.levels);
        this.levelCount = this.levels.length;
        this.hasLevelList = this.levelCount > 0;
        try
        {
            String query =
                new StringBuffer().append("uid=").append(this.userId).append("&appid=").append(this.appId).append("&appver=").append(this.appVersion).toString();
            Vector lines = requestLines(this.baseUrl + "login.php", query);
            // An empty reply throws on `elementAt(0)`. That, a reply with too few lines and a
            // non-numeric ranking all end in the empty catch, with `connected` still false and
            // `account` and `password` possibly already set.
            if (lines.elementAt(0).equals("OK"))
            {
                this.account = (String)lines.elementAt(1);
                this.password = (String)lines.elementAt(2);
                this.ranking = Integer.parseInt((String)lines.elementAt(3));
                this.headerText = (String)lines.elementAt(4);
                this.networkReady = true;
                this.connected = true;
            }
            else
            {
                // A reply other than OK shows code 2, the dialog whose OK ends the game.
                showError(2);
            }
        }
        catch (Exception e)
        {
        }
    }

    // Splits on single spaces; the last field takes the rest of the text.
    private static String[] splitRow(String text, int count)
    {
        // With count 7, "1001 0 1 5 30 A b c" gives 1001, 0, 1, 5, 30 and A, then "b c" as the
        // last field.
        String[] row = new String[count];
        for (int i = 0; i < count - 1; i++)
        {
            // With fewer than count - 1 spaces, `indexOf` returns -1 and `substring` throws; two
            // spaces in a row give an empty field.
            int j = text.indexOf(" ");
            row[i] = text.substring(0, j);
            text = text.substring(j + 1);
        }
        row[count - 1] = text;
        return row;
    }

    public Image loadImage(String name)
    {
        try
        {
            return Image.createImage("/" + name);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    // Codes 2 and 5 tell dialogListener: 2 exits, 5 goes back to the game.
    public void showError(int code)
    {
        // Codes are 1-based into both tables, so a value outside 1 to 5 throws.
        NetworkDialog dialog = new NetworkDialog(this.midlet.display, ERROR_TITLES[code - 1]);
        dialog.setMessage(ERROR_MESSAGES[code - 1]);
        if (code == 2)
        {
            this.exitDialog = dialog;
            dialog.setListener(this.dialogListener);
        }
        else if (code == 5)
        {
            this.resultDialog = dialog;
            dialog.setListener(this.dialogListener);
        }
        // Codes 1, 3 and 4 get no listener, so their OK only restores the screen that was under
        // them.
        dialog.show();
    }

    // The level sprite of level 1..5 is the 15 x 20 cell at x (level - 1) * 15.
    public short[] encodeLevel(byte level, byte style)
    {
        // Level 3 gives x 30, for example; style is not read.
        return new short[] { (short)((level - 1) * 15), 0 };
    }

    // Submits the solve time of level row index (1-based); returns the answer's lines.
    public Vector sendAnswer(int index, int time)
        throws IOException
    {
        this.waiting = true;
        String query =
            new StringBuffer().append("uid=").append(this.userId).append("&appid=").append(this.appId).append("&qid=").append(this.levels[(index - 1)][0]).append("&time=").append(time).append("&appver=").append(this.appVersion).toString();
        return requestLines(this.statsUrl + "qans.php", query);
    }

    private Vector requestLines(String url, String query)
        throws IOException
    {
        HttpRequest request = new HttpRequest(url, query);
        // The finally closes the request both when `send` throws and after the body is read.
        try
        {
            request.send();
            byte[] body = request.getBody();
            int[] pos = { 0 };
            Vector lines = new Vector();
            String line;
            while ((line = readLine(body, pos, body.length)) != null)
            {
                lines.addElement(line);
            }
            return lines;
        }
        finally
        {
            request.close();
        }
    }

    // The next line from pos[0], without its line end and not trimmed; null at the end.
    public String readLine(byte[] body, int[] pos, int end)
    {
        // `pos` is a one-element array so the caller keeps the read position between calls.
        int start = pos[0];
        if (start >= end)
            return null;
        int i = start;
        while ((i < end) && (body[i] != '\n'))
            i++;
        // `pos` steps past the '\n'; when there is no newline it passes end, so the next call
        // returns null.
        pos[0] = i + 1;
        // A '\r' before the '\n' is dropped. For the body "OK\r\nX", the first call gives "OK"
        // with `pos` at 4, the second gives "X", and the third gives null; a final newline adds no
        // empty line.
        if ((i > start) && (body[(i - 1)] == '\r'))
            i--;
        try
        {
            return new String(body, start, i - start, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Falls back to the platform's default encoding.
            return new String(body, start, i - start);
        }
    }
}
