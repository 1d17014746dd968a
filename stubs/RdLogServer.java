/*
 * Stand-in for the RD log server, which is outside code that cannot be had here. It listens on
 * localhost at the port that the string rd_url names, answers each GET with 200 and prints each
 * path it received, one a line. Run it with: java stubs/RdLogServer.java
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class RdLogServer {
    private static final int PORT = 8790;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestURI().getRawPath());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("RD log server on http://localhost:" + PORT + "/");
    }
}
