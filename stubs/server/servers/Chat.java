/*
 * Stands in for the hotel's chat server at https://chat-server.example (Socket.IO 2 over Engine.IO
 * 3, as io.socket:socket.io-client 1.0.0 speaks it), on chat-server.example's address (127.0.0.2):443. Events:
 * - "join" {room, username}: the guest's socket enters room "room_<org id>_<email>" and gets the
 *   hotel's answers it has not had yet; a desk socket may join room "hotel" to see every guest.
 * - "new message" {text, room} with an ack: kept, acknowledged with {status:"success", room} and
 *   passed to the desk sockets as "new message" {room, text, username}.
 * - "typing" / "stop typing" (no data): passed to the desk sockets as {room, username}.
 * The hotel answers through POST https://backend.example/hotel/chat (room, text): the guest's room
 * gets "new message" {text, room, username, time}. POST /hotel/chat/typing (room, typing=true|false)
 * sends "typing" / "stop typing" {username} to the guest's room.
 */
package servers;

import java.net.InetAddress;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.JsonObject;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.ssl.SslHandler;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import java.util.LinkedHashMap;
import java.util.Map;

import static servers.Servers.s;

final class Chat {

    static final String DESK = "hotel";
    private final Backend backend;
    private SocketIOServer server;

    Chat(Backend backend) {
        this.backend = backend;
    }

    void start() throws Exception {
        SSLContext tls = Servers.tls()[0];
        Configuration config = new Configuration();
        config.setHostname(InetAddress.getByName("chat-server.example").getHostAddress());
        config.setPort(443);
        server = new SocketIOServer(config);
        server.setPipelineFactory(new SocketIOChannelInitializer() {
            @Override
            protected void addSslHandler(ChannelPipeline pipeline) {
                SSLEngine engine = tls.createSSLEngine();
                engine.setUseClientMode(false);
                pipeline.addLast(SSL_HANDLER, new SslHandler(engine));
            }
        });
        server.addEventListener("join", Map.class, (client, data, ack) -> {
            String room = data == null ? null : String.valueOf(data.get("room"));
            if (DESK.equals(room) || backend.knownRoom(room)) {
                client.joinRoom(room);
                client.set("room", room);
                client.set("username", data.get("username") == null ? "Guest" : String.valueOf(data.get("username")));
                if (ack.isAckRequested()) ack.sendAckData(map("status", "success", "room", room));
                if (!DESK.equals(room)) deliver(room);
            } else if (ack.isAckRequested()) {
                ack.sendAckData(map("status", "error", "message", "Unknown room " + room));
            }
        });
        server.addEventListener("new message", Map.class, (client, data, ack) -> {
            String room = client.get("room"), text = data == null || data.get("text") == null ? "" : String.valueOf(data.get("text"));
            if (room == null && data != null && backend.knownRoom(String.valueOf(data.get("room")))) {
                room = String.valueOf(data.get("room"));
                client.joinRoom(room);
                client.set("room", room);
            }
            if (room == null || DESK.equals(room) || text.isBlank()) {
                if (ack.isAckRequested()) ack.sendAckData(map("status", "error", "message", room == null ? "Join a room first" : "An empty message"));
                return;
            }
            String username = client.get("username");
            backend.guestMessage(room, username, text);
            if (ack.isAckRequested()) ack.sendAckData(map("status", "success", "room", room));
            server.getRoomOperations(DESK).sendEvent("new message", map("room", room, "text", text, "username", username));
        });
        server.addEventListener("typing", Object.class, (client, data, ack) -> relayTyping(client, "typing"));
        server.addEventListener("stop typing", Object.class, (client, data, ack) -> relayTyping(client, "stop typing"));
        server.start();
    }

    void stop() {
        if (server != null) server.stop();
    }

    private void relayTyping(SocketIOClient client, String event) {
        String room = client.get("room");
        if (room != null && !DESK.equals(room))
            server.getRoomOperations(DESK).sendEvent(event, map("room", room, "username", client.get("username")));
    }

    /** Sends the hotel's waiting answers to the room when a guest's socket is in it. */
    void deliver(String room) {
        if (server == null || server.getRoomOperations(room).getClients().isEmpty()) return;
        for (JsonObject m : backend.undelivered(room))
            server.getRoomOperations(room).sendEvent("new message", map("text", s(m, "text"), "room", room, "username", s(m, "username"), "time", s(m, "time")));
    }

    void typing(String room, String username, boolean typing) {
        if (server != null && room != null) server.getRoomOperations(room).sendEvent(typing ? "typing" : "stop typing", map("username", username));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
        return m;
    }
}
