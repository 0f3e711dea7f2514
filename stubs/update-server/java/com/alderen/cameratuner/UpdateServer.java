/*
 * Stand-in for the update server (stubs/update-server), which can't be had here: a small HTTP
 * server on 127.0.0.1 that serves data/update.json. It listens on the port of the URL that the
 * system property cameratuner.update.url (AutoUpdateCheck's setting) names.
 */
package com.alderen.cameratuner;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;

public final class UpdateServer {

    private static HttpServer server;

    private UpdateServer() {}

    /** Starts the server once; later calls leave the running one. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        URL url = new URL(System.getProperty("cameratuner.update.url"));
        byte[] body;
        try (InputStream in = UpdateServer.class.getResourceAsStream("/update.json")) {
            body = in.readAllBytes();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
    }
}
