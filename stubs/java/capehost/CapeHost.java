// Stand-in for the cape host, an outside HTTP server: answers GET /api/capes/player/<name> with the bytes of
// <name>.png or <name>.gif from a folder, and 404 when there is none. Usage: CapeHost --port PORT --dir DIR
package capehost;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public final class CapeHost {
    private static final String PREFIX = "/api/capes/player/";

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i], args[i + 1]);
        Path dir = Path.of(options.getOrDefault("--dir", "."));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(options.getOrDefault("--port", "8080"))), 0);
        server.createContext(PREFIX, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(PREFIX.length());
            Path file = Files.isRegularFile(dir.resolve(name + ".png")) ? dir.resolve(name + ".png") : dir.resolve(name + ".gif");
            boolean found = Files.isRegularFile(file);
            System.out.println("GET " + exchange.getRequestURI() + " -> " + (found ? 200 : 404));
            byte[] body = found ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        System.out.println("Cape host listening on port " + server.getAddress().getPort() + ", serving " + dir.toAbsolutePath());
    }
}
