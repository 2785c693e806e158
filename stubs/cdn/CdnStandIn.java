/*
 * Stand-in for the theme CDN, which can't be had here: a small HTTP server on 127.0.0.1 that serves the
 * files of one folder for requests proxied to it, at /game/<file> of any host, and 404 for anything else.
 * Point http.proxyHost / http.proxyPort at it so that the app's own URLs reach it.
 */
package cdn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class CdnStandIn {

    private final HttpServer server;

    public CdnStandIn(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/game/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/game/".length());
                File file = new File(folder, name);
                if (name.contains("/") || !file.isFile()) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] data = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, data.length);
                    OutputStream body = exchange.getResponseBody();
                    body.write(data);
                    body.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
