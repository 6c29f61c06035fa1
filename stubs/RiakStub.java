// Replacement for a Riak KV node, for this project's runs and tests: no Riak server can be had here.
// It listens on the loopback at the protocol-buffers port 8087 and serves only what Tester calls:
// RpbPutReq (code 11), keeping each value in memory and answering RpbPutResp (code 12).

import shaded.com.basho.riak.protobuf.RiakKvPB;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RiakStub {

    // Values stored, under "bucket type/bucket/key"
    public static final Map<String, String> STORED = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        ServerSocket server = new ServerSocket(8087, 50, InetAddress.getLoopbackAddress());
        // The port is bound before main returns; connections are served on other threads.
        new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            // Each frame: a 4-byte big-endian length, counting the 1-byte message code, then the message
            while (true) {
                byte[] message = new byte[in.readInt() - 1];
                byte code = in.readByte();
                in.readFully(message);
                if (code != 11) {
                    return;
                }
                RiakKvPB.RpbPutReq put = RiakKvPB.RpbPutReq.parseFrom(message);
                String location = put.getType().toStringUtf8() + "/" + put.getBucket().toStringUtf8()
                        + "/" + put.getKey().toStringUtf8();
                String value = put.getContent().getValue().toStringUtf8();
                STORED.put(location, value);
                System.out.println("stored " + location + " = " + value);
                out.writeInt(1);
                out.writeByte(12);
                out.flush();
            }
        } catch (IOException e) {
            // The connection closed, or a message did not parse
        }
    }
}
