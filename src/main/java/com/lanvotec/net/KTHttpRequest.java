/*
 * Runs one request on execute: it first asks KTCacheUtil for the cache key, and on a miss exchange
 * builds the POST body, send streams it with progress, and the reply text is read back. Both paths
 * end in answer, which turns the status and JSON into a single complete call, storing fresh
 * successful text in the cache. A transport failure is retried once when the options allow it.
 * cancel may run on another thread and closes the live connection.
 */
package com.lanvotec.net;

import com.elmetia.network.RequestHelper;
import com.elmetia.network.RequestOptions;
import com.lanvotec.util.KTCacheUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request to the community server over HTTP: a POST of its parameters (form-encoded, or
 * multipart with upload progress when it carries files) to a path under the server's address.
 * An answer of HTTP 200 with a JSON object succeeds with what parse makes of it; any other answer
 * fails with the code and message that the server gives. A request with a cache key is answered
 * from KTCacheUtil while the key holds an answer, and keeps its answer there.
 */
public class KTHttpRequest extends KTNetRequest
{
    private final String url;
    private final RequestOptions options;
    /**
     * LinkedHashMap keeps fields in the order they were added; adding a name again replaces the
     * value but keeps its place.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private String cacheKey;
    /**
     * Volatile so that a thread reading isFromCache sees the value execute wrote.
     */
    private volatile boolean fromCache;
    /**
     * Volatile so that cancel, called from another thread, sees the current connection and can
     * disconnect it, which ends a blocked read or write.
     */
    private volatile HttpURLConnection connection;

    /**
     * @param url a path under RequestHelper's server address, or a whole URL
     * @param options how it is sent, or null for the defaults
     */
    public KTHttpRequest(String url, RequestOptions options, KTNetRequestAdapter adapter)
    {
        super(adapter);
        this.url = url;
        this.options = options != null ? options : RequestOptions.obtain();
    }

    public KTHttpRequest addParam(String name, Object value)
    {
        // String.valueOf turns a null value into the text null.
        params.put(name, String.valueOf(value));
        return this;
    }

    public KTHttpRequest addFile(String name, byte[] data)
    {
        files.put(name, data);
        return this;
    }

    public KTHttpRequest setCacheKey(String key)
    {
        cacheKey = key;
        return this;
    }

    public boolean isRetryAllowed()
    {
        return options.allowRetry;
    }

    /**
     * Whether the answer came from the cache instead of the server.
     */
    public boolean isFromCache()
    {
        return fromCache;
    }

    /**
     * Makes the answer's data out of the server's JSON; the JSON itself unless overridden.
     */
    protected Object parse(JSONObject json) throws Exception
    {
        return json;
    }

    @Override
    public void cancel()
    {
        super.cancel();
        HttpURLConnection c = connection;
        if (c != null)
        {
            c.disconnect();
        }
    }

    @Override
    protected void execute()
    {
        // A cache hit answers as if the server had returned 200 with that text, and no connection
        // is made.
        String cached = KTCacheUtil.get(cacheKey);
        if (cached != null)
        {
            fromCache = true;
            answer(200, cached);
            return;
        }
        try
        {
            exchange();
        }
        catch (Exception e)
        {
            // Only one retry, and none after cancel; if the retry also fails, its exception is the
            // one reported.
            if (options.allowRetry && !isCancelled())
            {
                try
                {
                    exchange();
                    return;
                }
                catch (Exception again)
                {
                    e = again;
                }
            }
            // -1 marks a transport failure; String.valueOf gives the text null when the exception
            // has no message.
            complete(false, null, RequestHelper.createError(-1, String.valueOf(e.getMessage())));
        }
    }

    private void exchange() throws IOException
    {
        String server = RequestHelper.getServerUrl();
        // A url containing :// is used as it is; otherwise it is appended to the server address
        // with nothing in between, so one of the two must supply the slash.
        if (!url.contains("://") && server == null)
        {
            throw new IOException("no server address");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url.contains("://") ? url : server + url).openConnection();
        connection = c;
        // A timeout of 0 or less keeps the connection's own defaults.
        if (options.timeout > 0)
        {
            c.setConnectTimeout(options.timeout);
            c.setReadTimeout(options.timeout);
        }
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        List<byte[]> parts = new ArrayList<byte[]>();
        List<byte[]> fileParts = new ArrayList<byte[]>();
        // Without files the body is a URL-encoded form: a=1 and b set to "x y" become a=1&b=x+y.
        if (files.isEmpty())
        {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> p : params.entrySet())
            {
                form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            parts.add(form.toString().getBytes("UTF-8"));
        }
        else
        {
            // nanoTime gives each exchange its own boundary.
            String boundary = "----kt" + System.nanoTime();
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (Map.Entry<String, String> p : params.entrySet())
            {
                // Names and values go into the part as they are, without escaping.
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n"
                        + p.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (Map.Entry<String, byte[]> f : files.entrySet())
            {
                // The file name repeats the field name, and the bytes are sent as octet-stream.
                parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey() + "\"; filename=\""
                        + f.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                parts.add(f.getValue());
                // fileParts holds the same array objects as parts, so send can pick out the file
                // bytes.
                fileParts.add(f.getValue());
                parts.add("\r\n".getBytes("UTF-8"));
            }
            parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        send(c, parts, fileParts);
        int status = c.getResponseCode();
        // Codes of 400 and above are read from the error stream, which may be null, hence the
        // check below.
        InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null)
        {
            byte[] buffer = new byte[8192];
            // Reading stops when read returns -1.
            for (int n; (n = in.read(buffer)) > 0;)
            {
                body.write(buffer, 0, n);
            }
            in.close();
        }
        answer(status, body.toString("UTF-8"));
    }

    /**
     * Writes the parts, telling the adapter the progress of a multipart upload as it goes.
     */
    private void send(HttpURLConnection c, List<byte[]> parts, List<byte[]> fileParts) throws IOException
    {
        // setFixedLengthStreamingMode needs the exact total before the stream opens; it lets the
        // body go out without being buffered, and the int sum limits its size to the int range.
        int length = 0;
        int fileLength = 0;
        for (byte[] part : parts)
        {
            length += part.length;
        }
        for (byte[] part : fileParts)
        {
            fileLength += part.length;
        }
        c.setFixedLengthStreamingMode(length);
        OutputStream out = c.getOutputStream();
        int sent = 0;
        int fileSent = 0;
        for (byte[] part : parts)
        {
            // contains uses equals, which for arrays compares identity, so a part counts as a file
            // only if it is the same array object.
            boolean isFile = fileParts.contains(part);
            // Written in 8192-byte chunks with a progress report after each one: a 20000-byte file
            // goes as 8192, 8192 and 3616.
            for (int offset = 0; offset < part.length; offset += 8192)
            {
                int n = Math.min(8192, part.length - offset);
                out.write(part, offset, n);
                sent += n;
                fileSent += isFile ? n : 0;
                if (!files.isEmpty())
                {
                    // Arguments: total file bytes, file bytes sent, other bytes in total, other
                    // bytes sent.
                    progress(fileLength, fileSent, length - fileLength, sent - fileSent);
                }
            }
        }
        out.close();
    }

    private void answer(int status, String text)
    {
        try
        {
            // Text that is not a JSON object throws and ends in the catch below.
            JSONObject json = new JSONObject(text);
            // Only exactly 200 succeeds; any other status, including other 2xx codes, fails.
            if (status == 200)
            {
                Object data = parse(json);
                // Stored only after parse succeeds and only for a server answer, so the cache
                // keeps fresh, parseable text.
                if (!fromCache)
                {
                    KTCacheUtil.put(cacheKey, text);
                }
                complete(true, data, null);
            }
            else
            {
                // Uses the server's code field when present, else the HTTP status; optString gives
                // an empty message when there is none.
                complete(false, null, RequestHelper.createError(json.optInt("code", status), json.optString("message")));
            }
        }
        catch (Exception e)
        {
            // -2 means a 200 answer whose body was not JSON or that parse rejected; for other
            // statuses the status itself is the code.
            complete(false, null, RequestHelper.createError(status == 200 ? -2 : status, String.valueOf(e.getMessage())));
        }
    }
}
