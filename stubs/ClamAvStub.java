// Stand-in for a ClamAV clamd daemon (the INSTREAM command over TCP), used by tests and local runs;
// not the real ClamAV. It has no virus database: a stream that contains the EICAR test string is
// reported as infected, any other stream as clean; a stream longer than maxStreamBytes (default
// 25 MB) gets clamd's size-limit error.
// Start: java stubs/ClamAvStub.java <port> [maxStreamBytes]
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class ClamAvStub {

    /** The EICAR anti-virus test string (written with an escaped backslash, so this file does not contain it). */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        long maxStreamBytes = args.length > 1 ? Long.parseLong(args[1]) : 25L * 1024 * 1024;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("ClamAV stand-in on port " + port);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket, maxStreamBytes)).start();
        }
    }

    /**
     * One command per connection: "zINSTREAM\0" (or "nINSTREAM\n"), then chunks of a 4-byte big-endian
     * length and data, ended by a zero length; the reply ends with the command's terminator.
     */
    static void serve(Socket socket, long maxStreamBytes) {
        try (socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            String command = readCommand(in);
            char end = command.startsWith("n") ? '\n' : '\0';
            String reply;
            // Any command other than INSTREAM, PING included, gets UNKNOWN COMMAND here, unlike
            // clamd, which answers PING with PONG.
            if (!command.substring(1).equals("INSTREAM")) {
                reply = "UNKNOWN COMMAND";
            } else {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                long total = 0;
                for (int length = in.readInt(); length > 0; length = in.readInt()) {
                    byte[] chunk = in.readNBytes(length);
                    total += chunk.length;
                    if (total <= maxStreamBytes) {
                        data.write(chunk);
                    }
                }
                if (total > maxStreamBytes) {
                    reply = "INSTREAM size limit exceeded. ERROR";
                } else if (data.toString(StandardCharsets.ISO_8859_1).contains(EICAR)) {
                    reply = "stream: Eicar-Test-Signature FOUND";
                } else {
                    reply = "stream: OK";
                }
            }
            System.out.println(command.substring(1) + " -> " + reply);
            out.write((reply + end).getBytes(StandardCharsets.US_ASCII));
            out.flush();
        } catch (IOException e) {
            System.out.println("Connection error: " + e.getMessage());
        }
    }

    static String readCommand(DataInputStream in) throws IOException {
        StringBuilder command = new StringBuilder();
        for (int b = in.read(); b > 0 && b != '\n'; b = in.read()) {
            command.append((char) b);
        }
        return command.length() == 0 ? " " : command.toString();
    }
}
