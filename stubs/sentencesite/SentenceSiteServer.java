/*
 * Stand-in for the example-sentence site that ExampleSentenceActivity reads, which can't be
 * reached from here: an HTTP server on this machine. GET /<word> answers a page whose li items are
 * the sentences of a text file (one a line, sentences.txt beside this file) that hold that word,
 * ignoring case. Start: java -cp target/classes sentencesite.SentenceSiteServer [port] [file]
 */
package sentencesite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

public class SentenceSiteServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path sentences = Paths.get(args.length > 1 ? args[1] : "stubs/sentencesite/sentences.txt");
        HttpServer server = start(port, sentences);
        System.out.println("Sentence site on http://localhost:" + server.getAddress().getPort() + "/");
    }

    /**
     * Serves on localhost at port (0 takes a free one) until stopped.
     */
    public static HttpServer start(int port, final Path sentences) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String word = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), "UTF-8").trim();
                Pattern wholeWord = Pattern.compile("\\b" + Pattern.quote(word) + "\\b", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                StringBuilder page = new StringBuilder("<html><body><ul>\n");
                for (String sentence : Files.readAllLines(sentences, StandardCharsets.UTF_8)) {
                    if (!word.isEmpty() && wholeWord.matcher(sentence).find()) {
                        page.append("<li>").append(escape(sentence.trim())).append("</li>\n");
                    }
                }
                byte[] body = page.append("</ul></body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
