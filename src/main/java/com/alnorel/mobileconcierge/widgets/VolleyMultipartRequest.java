/*
 * Builds a multipart/form-data POST for Volley. Callers add text params and file paths. When
 * Volley asks for the body, every param is written first, then every file, each as a
 * boundary-delimited part, and the closing boundary ends it. Both maps keep insertion order, so
 * within each group the parts go out in the order they were added. The reply is decoded with the
 * charset from its headers and handed to the listener on delivery.
 */
package com.alnorel.mobileconcierge.widgets;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A multipart/form-data POST of text params and files, each file read from its path when the
 * body is built. The reply body comes back as a String.
 */
public class VolleyMultipartRequest extends Request<String> {
    private static final String LINE_END = "\r\n";
    /**
     * Taken from the clock once per request. The same value must go into both the content-type
     * header and every part of the body, or the server cannot split the parts.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<String> listener;
    private final Map<String, String> params = new LinkedHashMap<>();
    /**
     * Keyed by part name, so adding a second file or param under the same name replaces the first
     * instead of sending both.
     */
    private final Map<String, DataPart> files = new LinkedHashMap<>();

    public VolleyMultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
    }

    public void addFile(String name, String path) {
        // Only the path is kept here. The file is opened and read when getBody runs, so it must
        // still exist then.
        files.put(name, new DataPart(new File(path)));
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                write(out, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END + LINE_END
                        + param.getValue() + LINE_END);
            }
            for (Map.Entry<String, DataPart> file : files.entrySet()) {
                DataPart part = file.getValue();
                // The part header gives the field name, the file's own name and its guessed
                // content type. The blank line ends the header before the raw bytes.
                write(out, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\"" + part.file.getName() + "\"" + LINE_END
                        + "Content-Type: " + part.getType() + LINE_END + LINE_END);
                part.writeTo(out);
                // This CRLF separates the file's bytes from the next boundary line.
                write(out, LINE_END);
            }
            // The two trailing dashes mark the final boundary, after which the server reads no
            // more parts.
            write(out, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("UTF-8");
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // Falls back to the platform default charset if the header names one the runtime
            // cannot decode.
            body = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            body = new String(response.data);
        }
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    /**
     * A file part; its content type is guessed from the file name.
     */
    private static class DataPart {
        private final File file;

        DataPart(File file) {
            this.file = file;
        }

        String getType() {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            // A name whose extension is unknown, or that has none, is sent as generic binary.
            return type != null ? type : "application/octet-stream";
        }

        void writeTo(ByteArrayOutputStream out) throws IOException {
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
        }
    }
}
