/*
 * Stand-in for the app's socket.io server (the one the socket screen talks to): a small working
 * replacement on netty-socketio, for the tests and the start command. A client that emits "join"
 * with a name enters the room, and the whole room gets "join" with {username, message}; "sendmessage"
 * is relayed with its arguments to the others in the room. Bound to 127.0.0.1 only.
 */
package com.zaltadex.stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SocketServer {

    private static final String ROOM = "chat";

    private final SocketIOServer server;
    private final int port;

    private SocketServer(int port) {
        this.port = port;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("join", String.class, (client, name, ack) -> {
            client.set("username", name);
            client.joinRoom(ROOM);
            Map<String, String> joined = new LinkedHashMap<>();
            joined.put("username", name);
            joined.put("message", name + " has joined");
            server.getRoomOperations(ROOM).sendEvent("join", joined);
        });
        server.addMultiTypeEventListener("sendmessage", (client, args, ack) ->
                server.getRoomOperations(ROOM).sendEvent("sendmessage", client, args.getArgs().toArray()),
                String.class, String.class);
        server.start();
    }

    /** Starts the server on 127.0.0.1 at the given port (0 picks a free one). */
    public static SocketServer start(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = probe.getLocalPort();
            }
        }
        return new SocketServer(port);
    }

    public int port() {
        return port;
    }

    public void stop() {
        server.stop();
    }

    public static void main(String[] args) throws IOException {
        SocketServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 3100);
        System.out.println("[socket] listening on http://127.0.0.1:" + server.port());
    }
}
