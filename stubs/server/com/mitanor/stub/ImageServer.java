/*
 * Stand-in for the image host the config names, for tests and the example only: an HTTPS server
 * on a free port of this machine that serves the placeholder PNGs in stubs/server/img, with the
 * certificate shipped for 127.0.0.1 in stubs/server/stub-server.p12. The runs trust it through
 * the JVM's trust store (stubs/server/stub-trust.p12, set in the pom).
 */
package com.mitanor.stub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ImageServer {

    private static final File DIR = new File("stubs/server");
    private static final char[] PASSWORD = "stubpass".toCharArray();

    private final HttpsServer server;

    public ImageServer() {
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(new File(DIR, "stub-server.p12"))) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/img/", exchange -> {
            File file = new File(DIR, "img/" + new File(exchange.getRequestURI().getPath()).getName());
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address of an image by its file name. */
    public String url(String name) {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/img/" + name;
    }
}
