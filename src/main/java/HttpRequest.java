/*
 * Performs one GET. The constructor joins url and query with '?'. `send` opens the connection,
 * requires 200 and reads the whole response into `body`. `close` releases the stream and
 * connection. Callers go `send`, then `getBody`, then `close` in a finally, as
 * `GameBase.requestLines` does.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpRequest
{
    private String url;
    private HttpConnection connection;
    private InputStream input;
    private byte[] body;

    public HttpRequest(String url, String query)
    {
        this.url = new StringBuffer().append(url).append("?").append(query).toString();
    }

    // GET of url?query; any answer other than 200 throws.
    public void send()
        throws IOException
    {
        this.connection = (HttpConnection)Connector.open(this.url);
        this.connection.setRequestMethod(HttpConnection.GET);
        int code = this.connection.getResponseCode();
        if (code != HttpConnection.HTTP_OK)
        {
            throw new IOException("HTTP " + code);
        }
        // Reads in 512-byte chunks until the stream reports -1, so the whole response is held in
        // memory.
        this.input = this.connection.openInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[512];
        int n;
        while ((n = this.input.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
        this.body = out.toByteArray();
    }

    public byte[] getBody()
    {
        return this.body;
    }

    /**
     * Closes whatever `send` managed to open, even when `send` threw partway. The fields are
     * nulled so a second close does nothing.
     */
    public void close()
    {
        try
        {
            if (this.input != null)
                this.input.close();
            if (this.connection != null)
                this.connection.close();
        }
        catch (IOException e)
        {
        }
        this.input = null;
        this.connection = null;
    }
}
