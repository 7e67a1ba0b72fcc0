package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.json.JSONObject;

/**
 * The issues' pages as the kiosk shows them (preview.example), for the issues that the gateway keeps
 * (GatewayHandler's input files): GET /fr/pvPage.png?nu=ISSUE&amp;pa=PAGE&amp;h=HEIGHT draws a page of the
 * issue as a PNG of that height (page 1 is the catalogue's cover); GET /fr/pvPageH5B.asp?nu=ISSUE&amp;pa=PAGE
 * is the preview, an HTML page showing the issue's pages from that page on. An unknown issue or page gets 404.
 */
final class IssuePages implements HttpHandler {

    static final String PATH = "/fr/";
    private static final String HOST = "http://preview.example";

    /** The URL of a page of the issue, drawn at that height. */
    static String pageUrl(String issue, int page, int height) {
        return HOST + PATH + "pvPage.png?nu=" + issue + "&pa=" + page + "&h=" + height;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = ReplacementServer.form(exchange.getRequestURI().getRawQuery());
        String issue = query.getOrDefault("nu", "");
        String path = exchange.getRequestURI().getPath();
        try {
            JSONObject input = issue.matches("[\\w-]+") ? GatewayHandler.input(issue) : null;
            int pages = input == null ? 0 : input.getInt("pages");
            int page = Integer.parseInt(query.getOrDefault("pa", "1"));
            if (page < 1 || page > pages) {
                ReplacementServer.send(exchange, 404, "text/plain", new byte[0]);
            } else if (path.equals(PATH + "pvPageH5B.asp")) {
                StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                        .append(input.getString("title")).append("</title></head><body>\n");
                for (int i = page; i <= pages; i++) {
                    html.append("<p><img src=\"").append(pageUrl(issue, i, 800)).append("\" alt=\"").append(i).append("\"></p>\n");
                }
                html.append("</body></html>\n");
                ReplacementServer.send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(PATH + "pvPage.png")) {
                ReplacementServer.send(exchange, 200, "image/png", draw(pages, page, Integer.parseInt(query.getOrDefault("h", "256"))));
            } else {
                ReplacementServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            ReplacementServer.send(exchange, 400, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The page of the issue's document (IssueArchives.pdf) as a PNG of that height. */
    private static byte[] draw(int pages, int page, int height) throws IOException {
        try (PDDocument pdf = Loader.loadPDF(IssueArchives.pdf(pages))) {
            return draw(pdf, new PDFRenderer(pdf), page - 1, height);
        }
    }

    /** Each page of the document as a PNG of that height (an issue's thumbnails), drawn from the one loaded document. */
    static List<byte[]> thumbnails(byte[] document, int height) throws IOException {
        try (PDDocument pdf = Loader.loadPDF(document)) {
            PDFRenderer renderer = new PDFRenderer(pdf);
            List<byte[]> pngs = new ArrayList<>();
            for (int i = 0; i < pdf.getNumberOfPages(); i++) {
                pngs.add(draw(pdf, renderer, i, height));
            }
            return pngs;
        }
    }

    private static byte[] draw(PDDocument pdf, PDFRenderer renderer, int pageIndex, int height) throws IOException {
        float scale = Math.min(height, 2000) / pdf.getPage(pageIndex).getMediaBox().getHeight();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(renderer.renderImage(pageIndex, scale), "png", png);
        return png.toByteArray();
    }
}
