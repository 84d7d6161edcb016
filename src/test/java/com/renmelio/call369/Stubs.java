package com.renmelio.call369;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/** Starts the stand-ins of stubs/ once on 127.0.0.1, at the port the pom's test properties name. */
public final class Stubs {
    /**
     * The stub.port system property wins; without it the port is 18443.
     */
    public static final int PORT = Integer.getInteger("stub.port", 18443);
    public static final String KEY = "stub-test-key-0123456789";

    public static synchronized void start() throws Exception {
        if (listening()) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process server = new ProcessBuilder(java, "stubs/StubServer.java", String.valueOf(PORT), KEY)
                .redirectErrorStream(true).start();
        // The shutdown hook ends the child process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            if (line.contains("ready")) return;
        }
        // Reached when the output ends before any "ready" line, for example when the child exits
        // early.
        throw new IllegalStateException("stand-in server did not start");
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            // The connect waits at most 200 ms; a refusal, timeout or any other exception counts
            // as not listening.
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
