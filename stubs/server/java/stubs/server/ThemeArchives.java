package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * The theme repository (theme-repo.example): GET /api/theme/&lt;id&gt;/archive answers the theme's
 * zip, kept as themes/&lt;id&gt;.zip in the server's data, with its Last-Modified date; a request whose
 * If-Modified-Since is not older gets 304, an unknown theme 404.
 */
final class ThemeArchives implements HttpHandler {

    static final String PATH = "/api/theme/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String id = path.substring(PATH.length()).replaceFirst("/archive$", "");
        File zip = new File(ReplacementServer.DATA, "themes/" + id + ".zip");
        if (!"GET".equals(exchange.getRequestMethod()) || !path.endsWith("/archive") || id.contains("/")
                || !zip.isFile()) {
            ReplacementServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Instant modified = Instant.ofEpochMilli(zip.lastModified() / 1000 * 1000);
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        try {
            if (since != null && !ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().isBefore(modified)) {
                ReplacementServer.send(exchange, 304, "application/zip", new byte[0]);
                return;
            }
        } catch (DateTimeParseException ignored) {
            // an unreadable date asks for the archive
        }
        exchange.getResponseHeaders().set("Last-Modified",
                DateTimeFormatter.RFC_1123_DATE_TIME.format(modified.atZone(ZoneOffset.UTC)));
        ReplacementServer.send(exchange, 200, "application/zip", Files.readAllBytes(zip.toPath()));
    }
}
