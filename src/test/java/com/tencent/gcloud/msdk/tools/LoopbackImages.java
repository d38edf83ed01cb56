/*
 * Makes black PNG bytes of a given size with the JDK's ImageIO, writes them to files, and serves
 * them from an HTTP server on the loopback address so a test can hold back or fail a download at
 * will. serve binds a free port and returns the base URL that tests append paths to.
 */
package com.tencent.gcloud.msdk.tools;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.concurrent.*;

import javax.imageio.ImageIO;

/** Test helper: PNG images, and a loopback HTTP server for them. */
public class LoopbackImages {
    public static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    public static File pngFile(File dir, String name, int width, int height) throws IOException {
        return Files.write(new File(dir, name).toPath(), png(width, height)).toFile();
    }

    /** Serves image at /a.png once gate opens; other paths get 404 at once, then missed counts down. */
    public static String serve(byte[] image, CountDownLatch gate, CountDownLatch missed) throws IOException {
        // Port 0 lets the system choose a free port, read back for the returned URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/a.png");
            try {
                if (found) {
                    // Waits at most 10 s, so a test that never opens the gate still gets the image
                    // after that.
                    gate.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // -1 as the length announces a 404 with no response body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? image.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(found ? image : new byte[0]);
            }
            // missed falls only after the response body has been closed, so a test waiting on it
            // knows the 404 was sent.
            if (!found && missed != null) {
                missed.countDown();
            }
        });
        // A cached pool lets gone.png be answered while the a.png handler is still blocked on the
        // gate.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}
