package com.elmetia.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One endpoint of the community server stand-in. answer gets the request (its parameters from the
 * query, a form body or a multipart body) and returns a JSONObject (sent as JSON) or bytes (sent
 * as an image); a Failure is sent with its status and {"code", "message"}.
 */
public abstract class Endpoint implements HttpHandler {
    CommunityData data;

    protected abstract Object answer(Request request) throws Exception;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object answer;
            Request request = new Request(exchange);
            synchronized (data != null ? data : this) {
                answer = answer(request);
            }
            if (answer instanceof byte[]) {
                type = "image/png";
                body = (byte[]) answer;
            } else {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = e instanceof Failure ? ((Failure) e).status : 500;
            body = ("{\"code\":" + status + ",\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}")
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** An answer with an error status. */
    public static class Failure extends Exception {
        final int status;

        public Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The request: its path and its parameters and files. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            form(exchange.getRequestURI().getRawQuery());
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                bytes.write(buffer, 0, n);
            }
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                multipart(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1),
                        "--" + type.substring(type.indexOf("boundary=") + 9));
            } else {
                form(bytes.toString("UTF-8"));
            }
        }

        public String param(String name) throws Failure {
            String value = params.get(name);
            if (value == null) {
                throw new Failure(400, "missing parameter: " + name);
            }
            return value;
        }

        private void form(String text) {
            if (text != null && !text.isEmpty()) {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }

        /** body holds the bytes one char each (ISO-8859-1). */
        private void multipart(String body, String boundary) {
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (split < 0 || nameAt < 0 || nameAt > split) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, split).contains("filename=")) {
                    files.put(name, value);
                } else {
                    params.put(name, new String(value, StandardCharsets.UTF_8));
                }
            }
        }
    }
}
