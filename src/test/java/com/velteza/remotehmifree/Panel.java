/*
 * Runs the panel program at stubs/StandInPanel.java as a child JVM on loopback ports chosen here
 * and collects everything it prints. The constructor picks the two ports, starts the process with
 * the caller's options, and copies its merged output line by line into a shared log from a
 * background thread. It returns only once a line says listening. Tests then poll that log through
 * await or log, and end the process with close.
 */
package com.velteza.remotehmifree;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Test helper: the stand-in panel (stubs/StandInPanel.java) as a process on free loopback ports. */
final class Panel implements AutoCloseable {
    /**
     * TCP port passed as --port; tests connect the app to it.
     */
    final int port;
    /**
     * Passed as --search-port; chosen separately from port.
     */
    final int searchPort;
    private final Process process;
    /**
     * Every output line of the process, in order; guarded by its own monitor because the reader
     * thread appends while test threads read.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * Options follow the port arguments, so a test can add flags such as --password without
     * repeating the ports.
     */
    Panel(String... options) throws Exception {
        port = freePort();
        searchPort = freePort();
        // Runs the source file directly with the java launcher of the running JRE, so no separate
        // build of the panel is needed.
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/StandInPanel.java", "--port", "" + port, "--search-port", "" + searchPort));
        command.addAll(Arrays.asList(options));
        // Stderr is merged into stdout, so a crash trace also lands in the log shown by the start
        // failure message.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    synchronized (log) { log.add(line); }
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon, so a panel that never closes its output cannot keep the test JVM alive; the loop
        // ends when the stream reaches end or fails.
        reader.setDaemon(true);
        reader.start();
        // Without this wait a test could connect before the panel's socket is bound; after 20 s
        // the exception carries the log collected so far.
        if (!await("listening", 20000)) throw new IllegalStateException("panel did not start: " + log());
    }

    /** A port the app accepts (5001..49140) that is free for TCP and, with the next one, for UDP. */
    private static int freePort() {
        while (true) {
            // Draws from 20000..39999; a port that fails any of the three binds is retried with a
            // new draw.
            int candidate = 20000 + new Random().nextInt(20000);
            // The try-with-resources closes all three sockets before the return, so the port is
            // only known to have been free at that moment.
            try (ServerSocket tcp = new ServerSocket(candidate); DatagramSocket udp = new DatagramSocket(candidate);
                 DatagramSocket reply = new DatagramSocket(candidate + 1)) {
                return candidate;
            } catch (Exception inUse) {
            }
        }
    }

    /** Waits until a log line contains the text; true when one does. */
    boolean await(String text, long millis) throws InterruptedException {
        // Polls every 50 ms against a wall-clock deadline; the check runs on the whole joined log,
        // so a text spanning two lines can also match.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (log().contains(text)) return true;
        }
        return false;
    }

    String log() {
        // Takes the lock so the join does not see the list while the reader thread appends.
        synchronized (log) { return String.join("\n", log); }
    }

    @Override
    public void close() {
        process.destroy();
    }
}
