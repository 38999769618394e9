/*
 * Stand-in for Android's android.net.http.AndroidHttpClient, which the Android API used here no
 * longer has. It sends each request with HttpURLConnection and answers with httpcore's
 * BasicHttpResponse and BasicHttpEntity, holding the whole body.
 */
package android.net.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

public final class AndroidHttpClient {

    private final String mUserAgent;

    private AndroidHttpClient(String userAgent) {
        mUserAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        // HttpURLConnection follows same-protocol redirects by default. Android's
        // AndroidHttpClient turns redirect following off, so it returns a 3xx answer that this
        // stub follows instead.
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getURI().toString()).openConnection();
        try {
            conn.setRequestMethod(request.getMethod());
            conn.setRequestProperty("User-Agent", mUserAgent);
            for (Header header : request.getAllHeaders()) {
                conn.setRequestProperty(header.getName(), header.getValue());
            }
            if (request instanceof HttpEntityEnclosingRequest) {
                HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
                if (entity != null) {
                    conn.setDoOutput(true);
                    if (entity.getContentType() != null) {
                        conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
                    }
                    OutputStream out = conn.getOutputStream();
                    entity.writeTo(out);
                    out.close();
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            BasicHttpResponse response = new BasicHttpResponse(
                    new BasicStatusLine(HttpVersion.HTTP_1_1, status, conn.getResponseMessage()));
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(new ByteArrayInputStream(body.toByteArray()));
            entity.setContentLength(body.size());
            entity.setContentType(conn.getContentType());
            response.setEntity(entity);
            return response;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Empty in this stub. Android's AndroidHttpClient shuts down its connection manager here,
     * after which execute fails.
     */
    public void close() {
    }
}
