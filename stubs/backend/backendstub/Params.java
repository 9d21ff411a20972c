/*
 * Part of a stand-in for the app's servers (and a plain stand-in for the Facebook Graph API):
 * reads request parameters from the query string and from a url-encoded or multipart body, which
 * may be gzip-encoded (the Facebook SDK compresses its POST bodies).
 */
package backendstub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

final class Params {

    private Params() {
    }

    static Map<String, String> read(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            p.putAll(form(query));
        }
        byte[] bytes = ex.getRequestBody().readAllBytes();
        // The SDK sends the gzip header on its GETs too, which have no body.
        if (bytes.length > 0 && "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                bytes = in.readAllBytes();
            }
        }
        String body = new String(bytes, UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            p.putAll(multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1")));
        } else if (!body.isEmpty()) {
            p.putAll(form(body));
        }
        return p;
    }

    static Map<String, String> form(String text) {
        Map<String, String> p = new HashMap<>();
        for (String pair : text.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                p.put(URLDecoder.decode(key, UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return p;
    }

    /** Text fields of a multipart/form-data body. */
    private static Map<String, String> multipart(String body, String boundary) {
        Map<String, String> p = new HashMap<>();
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            p.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
        }
        return p;
    }
}
