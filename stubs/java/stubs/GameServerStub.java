package stubs;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for a game server, which cannot be had here: a UDP server on loopback that answers the
 * SA-MP info query ('i', see core.ServerQuery) from its own fields. Tests start it; close() stops it.
 */
public final class GameServerStub implements AutoCloseable {
    public volatile String name;
    public volatile String gamemode;
    public volatile String language;
    public volatile int players;
    public volatile int maxPlayers;
    public volatile boolean password;

    private final DatagramSocket socket;

    public GameServerStub(String name, String gamemode, String language, int players, int maxPlayers,
                          boolean password) throws IOException {
        this.name = name;
        this.gamemode = gamemode;
        this.language = language;
        this.players = players;
        this.maxPlayers = maxPlayers;
        this.password = password;
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "GameServerStub");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    private void serve() {
        byte[] buffer = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                // Only the 'i' info query gets an answer here; other packets, such as the rules,
                // client-list and ping queries that a real SA-MP server answers, get none.
                if (request.getLength() >= 11 && new String(buffer, 0, 4, StandardCharsets.ISO_8859_1).equals("SAMP")
                        && buffer[10] == 'i') {
                    byte[] answer = info(Arrays.copyOf(buffer, 11));
                    socket.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed: the loop ends
            }
        }
    }

    /** The request's eleven bytes, then the password flag, players, max players and the three texts. */
    private byte[] info(byte[] header) {
        byte[][] texts = {name.getBytes(StandardCharsets.ISO_8859_1), gamemode.getBytes(StandardCharsets.ISO_8859_1),
                language.getBytes(StandardCharsets.ISO_8859_1)};
        ByteBuffer answer = ByteBuffer.allocate(11 + 5 + 12 + texts[0].length + texts[1].length + texts[2].length)
                .order(ByteOrder.LITTLE_ENDIAN);
        answer.put(header).put((byte) (password ? 1 : 0)).putShort((short) players).putShort((short) maxPlayers);
        for (byte[] text : texts) {
            answer.putInt(text.length).put(text);
        }
        return answer.array();
    }

    @Override
    public void close() {
        socket.close();
    }
}
