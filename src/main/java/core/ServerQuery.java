package core;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * @brief A game server's answer to the SA-MP info query, the one UDP packet that the server list
 * and the in-game server menu ask each server.
 *
 * @details The request is "SAMP", the server's IPv4 address, its port (16 bits) and the opcode 'i'.
 * The server answers with the same eleven bytes, then the password flag (1 byte), the players and
 * the max players (16 bits each), and the hostname, gamemode and language, each as a 32-bit length
 * and Latin-1 text. Numbers are little endian. The ping is the round trip of the query.
 */
public final class ServerQuery {
    private static final int TIMEOUT_MS = 2000;

    public final boolean password;
    public final int players;
    public final int maxPlayers;
    public final String name;
    public final String gamemode;
    public final String language;
    /**
     * @brief Round trip of the query, in milliseconds.
     */
    public final int ping;

    private ServerQuery(ByteBuffer answer, int ping) {
        password = answer.get() != 0;
        players = answer.getShort() & 0xFFFF;
        maxPlayers = answer.getShort() & 0xFFFF;
        name = text(answer);
        gamemode = text(answer);
        language = text(answer);
        this.ping = ping;
    }

    private static String text(ByteBuffer answer) {
        byte[] bytes = new byte[answer.getInt()];
        answer.get(bytes);
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /**
     * @return the server's answer, or null when the host is unknown, no answer comes within the
     * timeout, or the answer is not one to this query.
     */
    public static ServerQuery query(String host, int port) {
        try (DatagramSocket socket = new DatagramSocket()) {
            InetAddress address = InetAddress.getByName(host);
            ByteBuffer request = ByteBuffer.allocate(11).order(ByteOrder.LITTLE_ENDIAN);
            request.put("SAMP".getBytes(StandardCharsets.ISO_8859_1)).put(address.getAddress(), 0, 4)
                    .putShort((short) port).put((byte) 'i');
            socket.setSoTimeout(TIMEOUT_MS);
            long start = System.nanoTime();
            socket.send(new DatagramPacket(request.array(), 11, address, port));
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            socket.receive(packet);
            int ping = (int) ((System.nanoTime() - start) / 1_000_000);
            ByteBuffer answer = ByteBuffer.wrap(packet.getData(), 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN);
            byte[] header = new byte[11];
            answer.get(header);
            return Arrays.equals(header, request.array()) ? new ServerQuery(answer, ping) : null;
        } catch (IOException | RuntimeException e) {
            // A short or malformed answer underflows the buffer: it is no answer either.
            return null;
        }
    }
}
