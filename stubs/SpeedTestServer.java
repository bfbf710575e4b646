/*
 * Stand-in for the testdebit.info speed test servers (see README), which this machine can't reach:
 * an HTTP server on 127.0.0.1:80, where stubs/hosts sends the nine host names. GET /100M.iso and
 * /1G.iso stream that many bytes at the download rate; a POST reads its body at the upload rate and
 * answers 200; any other request gets 404. Rates in Mbit/s, from the environment:
 * WFH_DOWNLOAD_MBITS (default 50) and WFH_UPLOAD_MBITS (default 20).
 * Run with: java stubs/SpeedTestServer.java
 */
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class SpeedTestServer {

    private static final Map<String, Long> FILES = Map.of("/100M.iso", 100000000L, "/1G.iso", 1000000000L);
    private static final int CHUNK = 16384;

    public static void main(String[] args) throws IOException {
        double down = rate("WFH_DOWNLOAD_MBITS", 50);
        double up = rate("WFH_UPLOAD_MBITS", 20);
        ServerSocket server = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
        System.out.println("speed test stand-in on 127.0.0.1:80, " + down + " Mbit/s down, " + up + " Mbit/s up");
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket, down, up)).start();
        }
    }

    private static double rate(String name, double fallback) {
        String value = System.getenv(name);
        return value == null || value.isBlank() ? fallback : Double.parseDouble(value);
    }

    private static void serve(Socket socket, double down, double up) {
        try (socket) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String[] request = line(in).split(" ");
            long length = 0;
            for (String header; !(header = line(in)).isEmpty(); ) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Long.parseLong(header.substring(15).trim());
                }
            }
            String path = request.length > 1 ? request[1].replaceFirst("^https?://[^/]*", "") : "";
            if (request[0].equals("POST")) {
                pace(up, length, chunk -> readFully(in, chunk));
                out.write(head("200 OK", 0));
            } else if (request[0].equals("GET") && FILES.containsKey(path)) {
                out.write(head("200 OK", FILES.get(path)));
                byte[] data = new byte[CHUNK];
                pace(down, FILES.get(path), chunk -> out.write(data, 0, chunk));
            } else {
                out.write(head("404 Not Found", 0));
            }
            out.flush();
        } catch (IOException | InterruptedException e) {
            // the client stopped the transfer
        }
    }

    private interface Transfer {
        void move(int chunk) throws IOException;
    }

    /** Moves the given bytes in chunks, sleeping so that they take the time the rate asks. */
    private static void pace(double mbits, long bytes, Transfer transfer) throws IOException, InterruptedException {
        long start = System.nanoTime();
        for (long done = 0; done < bytes; ) {
            int chunk = (int) Math.min(CHUNK, bytes - done);
            transfer.move(chunk);
            done += chunk;
            long due = start + (long) (done * 8 / mbits * 1000);
            long wait = due - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            }
        }
    }

    private static void readFully(InputStream in, int bytes) throws IOException {
        if (in.readNBytes(bytes).length < bytes) {
            throw new IOException("upload ended early");
        }
    }

    private static byte[] head(String status, long length) {
        return ("HTTP/1.1 " + status + "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.US_ASCII);
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
