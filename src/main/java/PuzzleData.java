/**
 * Holds one 7x7 inequality puzzle: digits, hints, two grids of signs and a list of rule bytes.
 * loadPuzzle sends a query built from the user, app and level fields to baseUrl plus "qget.php"
 * and reads a status line from the response. When the status is "OK", it parses a rules line,
 * thirteen rows of digits and signs, and up to seven hint rows into these arrays. The ready,
 * waiting, loadStep and progress fields are updated along the way, and progress only rises,
 * through 10, 20, 25 and 30. The encode helpers turn a number or an mm:ss time into pairs whose
 * first entry is each digit times a factor that depends on the style.
 */
public class PuzzleData extends GameBase
{
    public int[][] digits = new int[7][7];
    public int[][] hints = new int[7][7];
    public boolean ready = true;
    public int progress;
    public char[][] horizontalSigns = new char[7][7];
    public char[][] verticalSigns = new char[7][7];
    public byte[] rules;

    public PuzzleData(InequalityNumple midlet)
    {
        super(midlet);
    }

    /**
     * Row 1 maps to 0 and row 3 maps to 36, while row 0 gives -18.
     */
    public short rowOffset(byte row)
    {
        return (short)((row - 1) * 18);
    }

    public short[][] encodeDigitPairs(byte value)
    {
        // Digits come out most significant first: 305 gives {12,0},{0,0},{20,0}. A negative value
        // throws, because its minus sign is parsed as a digit.
        String str = Integer.toString(value);
        short[][] result = new short[str.length()][2];
        for (byte b = 0; b < str.length(); b = (byte)(b + 1))
        {
            byte digit = Byte.parseByte(str.substring(b, b + 1));
            result[b][0] = (short)(digit * 4);
            result[b][1] = 0;
        }
        return result;
    }

    public int[] scaleDigits(int value)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(value);
        String str = buffer.toString();
        int i = str.length();
        int[] result = new int[i];
        for (int j = 0; j < i; j++)
            result[j] = (Integer.parseInt(str.substring(j, j + 1)) * 9);
        return result;
    }

    // Digits are emitted from least to most significant.
    public short[][] encodeNumber(int value, byte style)
    {
        String str = Integer.toString(value);
        short[][] result = new short[str.length()][2];
        int i = 0;
        // For example, 305 with style 1 gives {45,0},{0,0},{27,0}. A style outside 0 to 5 leaves
        // every first entry at 0.
        for (int j = str.length() - 1; j >= 0; j--)
        {
            int k = Byte.parseByte(str.substring(j, j + 1));
            switch (style)
            {
            case 0:
                result[i][0] = (short)(k * 17);
                break;
            case 1:
                result[i][0] = (short)(k * 9);
                break;
            case 2:
                result[i][0] = (short)(k * 10);
                break;
            case 3:
                result[i][0] = (short)(k * 15);
                break;
            case 4:
                result[i][0] = (short)(k * 11);
                break;
            case 5:
                result[i][0] = (short)(k * 12);
                break;
            }
            result[i][1] = 0;
            i++;
        }
        return result;
    }

    // Encodes seconds as "mm:ss"; slot 2 holds the colon (-1).
    public short[][] encodeTime(int seconds, byte style)
    {
        short[][] result = new short[5][2];
        byte[] parts = new byte[5];
        // For 125 seconds, minutes is 2 and secondsPart is 5, so parts becomes {0,2,-1,0,5}. With
        // style 0 the first entries are 0,22,110,0,55. Two minute digits hold at most 99 minutes.
        byte minutes = (byte)(seconds / 60);
        byte secondsPart = (byte)(seconds - minutes * 60);
        if (minutes < 10)
        {
            parts[0] = 0;
            parts[1] = minutes;
        }
        else
        {
            parts[0] = (byte)(minutes / 10);
            parts[1] = (byte)(minutes - parts[0] * 10);
        }
        if (secondsPart < 10)
        {
            parts[3] = 0;
            parts[4] = secondsPart;
        }
        else
        {
            parts[3] = (byte)(secondsPart / 10);
            parts[4] = (byte)(secondsPart - parts[3] * 10);
        }
        parts[2] = -1;
        for (byte i = 0; i < 5; i = (byte)(i + 1))
        {
            byte part = parts[i];
            // The colon marker maps to ten times the style's factor: 110, 80 or 70. A style other
            // than 0, 1 or 2 leaves every first entry at 0.
            switch (style)
            {
            case 0:
                if (part == -1)
                    result[i][0] = 110;
                else
                    result[i][0] = (short)(part * 11);
                break;
            case 1:
                if (part == -1)
                    result[i][0] = 80;
                else
                    result[i][0] = (short)(part * 8);
                break;
            case 2:
                if (part == -1)
                    result[i][0] = 70;
                else
                    result[i][0] = (short)(part * 7);
                break;
            }
            result[i][1] = 0;
        }
        return result;
    }

    public static byte[] parseBytes(String text, byte count)
    {
        // Splits text on single spaces into exactly count bytes, and count must be at least 1. "3
        // -1 12" with count 3 gives {3,-1,12}. If there are fewer tokens than count, indexOf
        // returns -1 and substring throws, and each token must fit in a byte.
        byte[] result = new byte[count];
        byte index;
        for (index = 0; index < count - 1; index = (byte)(index + 1))
        {
            int i = text.indexOf(" ");
            result[index] = Byte.parseByte(text.substring(0, i));
            text = text.substring(i + 1);
        }
        result[index] = Byte.parseByte(text);
        return result;
    }

    public byte[] parseRules(String text)
    {
        byte count = 1;
        // Counts one token per space, so "1 2 3" gives 3. A double space creates an empty token,
        // which Byte.parseByte rejects.
        for (int i = text.indexOf(" "); i >= 0; i = text.indexOf(" ", i + 1))
            count++;
        return parseBytes(text, count);
    }

    public String loadPuzzle(int index)
        throws Exception
    {
        String url = null;
        HttpRequest request = null;

        // ready stays false until the finally block restores it, including when an exception
        // escapes.
        this.ready = false;
        try
        {
            this.waiting = true;
            this.loadStep = 0;
            if (this.progress < 10)
            {
                this.progress = 10;
            }
            url =
                new StringBuffer().append(this.baseUrl).append("qget.php").toString();
            String query =
                new StringBuffer().append("uid=").append(this.userId).append("&appid=").append(this.appId).append("&qid=").append(this.levels[(index - 1)][0]).append("&appver=").append(this.appVersion).toString();
            request = new HttpRequest(url, query);

            if (this.progress < 20)
            {
                this.progress = 20;
            }
            request.send();
            if (this.progress < 25)
            {
                this.progress = 25;
            }
            byte[] body = request.getBody();

            int end = body.length;
            int[] pos = { 0 };

            this.level = Byte.parseByte(this.levels[(index - 1)][2]);
            this.stage = Integer.parseInt(this.levels[(index - 1)][3]);
            this.timeLimit = Integer.parseInt(this.levels[(index - 1)][4]);

            String status =
                readLine(body, pos, end).trim();
            // Any other status is returned to the caller unchanged, and the grids and rules keep
            // their previous contents.
            if (status.equals("OK"))
            {
                String rulesLine =
                    readLine(body, pos, end).trim();
                this.rules = parseRules(rulesLine);

                int j = 0;
                String line = null;
                char[][] evenMarks = new char[7][7];
                char[][] oddMarks = new char[7][7];
                for (int k = 0; k < 7; k++)
                {
                    for (int m = 0; m < 7; m++)
                    {
                        // Only digits are cleared here. Hint rows that the response leaves out
                        // keep their earlier values.
                        this.digits[k][m] = 0;
                    }
                }
                // Lines 0-12 hold digits and inequality signs, lines 13-19 hold hints.
                while (((line = readLine(body, pos, end)) != null) && (line.length() != 0))
                {
                    if (j < 13)
                    {
                        // Reads characters 0, 2, ..., 24, so each of these lines needs at least 25
                        // characters. Cell (j/2, k/2) collects both digits and signs. With j = 0
                        // and k = 1, a '<' lands in evenMarks[0][0], between columns 0 and 1 of
                        // row 0. With j = 1 and k = 0, a 'V' lands in oddMarks[0][0], below row 0,
                        // column 0. Any other character is ignored.
                        for (int k = 0; k < 13; k++)
                        {
                            char c = line.charAt(2 * k);
                            if ((c >= '1') && (c <= '7'))
                            {
                                this.digits[(j / 2)][(k / 2)] = (c - '0');
                            }
                            else if ((c == '>') || (c == '<') || (c == 'A') || (c == 'V'))
                            {
                                if (j % 2 == 0)
                                    evenMarks[(j / 2)][(k / 2)] = c;
                                else
                                    oddMarks[(j / 2)][(k / 2)] = c;
                            }
                        }
                    }
                    else
                    {
                        // Only seven hint rows are used (j = 13 to 19), and each needs at least 13
                        // characters, one per column at even positions.
                        if (j >= 20)
                            break;
                        for (int k = 0; k < 7; k++)
                        {
                            // parseCell turns a space or any non-numeric character into 0.
                            this.hints[(j - 13)][k] = parseCell(line.substring(k * 2, k * 2 + 1));
                        }
                    }
                    j++;
                }
                for (int k = 0; k < 7; k++)
                {
                    for (int m = 0; m < 7; m++)
                    {
                        // Transposed: horizontalSigns[k][m] holds the sign at grid row m, column k.
                        this.horizontalSigns[k][m] = evenMarks[m][k];
                    }
                }
                for (int k = 0; k < 7; k++)
                {
                    for (int m = 0; m < 7; m++)
                    {
                        // Vertical signs are transposed in the same way as the horizontal ones.
                        this.verticalSigns[k][m] = oddMarks[m][k];
                    }
                }
            }
            if (this.progress < 30)
            {
                this.progress = 30;
            }
            // These resets run only on a normal return. Only the request close and the ready flag
            // sit in the finally block.
            this.waiting = false;
            this.loadStep = 0;
            return status;
        }
        finally
        {
            // The request is closed whether parsing succeeds or throws.
            if (request != null)
            {
                request.close();
            }
            this.ready = true;
        }
    }

    public int parseCell(String cell)
    {
        // A space marks an empty cell, and any other text that fails to parse also gives 0.
        if (cell.equals(" "))
        {
            return 0;
        }
        try
        {
            return Integer.parseInt(cell);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    protected void initDefaults()
    {
        // This value is sent as uid in loadPuzzle's query.
        this.userId = "NULLGWDOCOMO";
    }
}
