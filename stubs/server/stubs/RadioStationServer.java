/*
 * Local stand-in for an internet radio station (an ICY stream server), run by the tests and the
 * README's start command; it listens on 127.0.0.1 only. Every request gets an endless stream of
 * bytes that stand for audio. A client that sends "Icy-MetaData: 1" also gets an icy-metaint
 * header and, after every that many bytes, a metadata block carrying StreamTitle='<title>'; of the
 * current title (an empty title gives an empty block, length byte 0). The titles take turns, each
 * for the given number of seconds.
 *
 * Usage: RadioStationServer <port, 0 for any> <seconds per title> <title>...
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class RadioStationServer {
    /**
     * Audio bytes between two metadata blocks.
     */
    public static final int META_INTERVAL = 8192;

    private final ServerSocket serverSocket;
    private final long millisPerTitle;
    private final String[] titles;
    private final long startedAt = System.currentTimeMillis();

    private RadioStationServer(int port, long secondsPerTitle, String[] titles) throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.millisPerTitle = secondsPerTitle * 1000;
        this.titles = titles;
        startThread(this::accept);
    }

    /**
     * Starts a station with the command line's arguments.
     */
    public static RadioStationServer start(String... args) throws IOException {
        String[] titles = new String[args.length - 2];
        System.arraycopy(args, 2, titles, 0, titles.length);
        return new RadioStationServer(Integer.parseInt(args[0]), Long.parseLong(args[1]), titles);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Station streaming at " + start(args).url());
    }

    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/stream";
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private String currentTitle() {
        long turn = (System.currentTimeMillis() - startedAt) / millisPerTitle;
        return titles[(int) (turn % titles.length)];
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                startThread(() -> stream(socket));
            }
        } catch (IOException closed) {
            // stop() closed the socket.
        }
    }

    private void stream(Socket socket) {
        try (Socket client = socket) {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
            boolean withMeta = false;
            for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
                withMeta |= line.toLowerCase().replace(" ", "").equals("icy-metadata:1");
            }
            OutputStream out = client.getOutputStream();
            // Answers with an HTTP status line, whereas some stations answer with ICY 200 OK
            // instead.
            String headers = "HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Stub station\r\n"
                    + (withMeta ? "icy-metaint: " + META_INTERVAL + "\r\n" : "") + "\r\n";
            out.write(headers.getBytes(StandardCharsets.ISO_8859_1));
            // All zero bytes, not the MP3 frames that audio/mpeg announces, so a decoder finds no
            // frame in them.
            byte[] audio = new byte[META_INTERVAL];
            while (!serverSocket.isClosed()) {
                out.write(audio);
                if (withMeta) {
                    out.write(metadataBlock(currentTitle()));
                }
                out.flush();
                // One interval every 100 ms is about 82 KB/s, far more than the 16 KB/s of a 128
                // kbit/s station, which sends at its bitrate.
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException gone) {
            // The listener went away.
        }
    }

    /**
     * A length byte counting 16-byte units, then the text padded with zero bytes to fill them.
     */
    private static byte[] metadataBlock(String title) {
        if (title.isEmpty()) {
            return new byte[1];
        }
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    private static void startThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }
}
