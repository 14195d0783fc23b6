/*
 * Starts a single-file Java program from stubs/ as a child process on a free port and blocks until
 * that port accepts TCP connections. The wait fails as soon as the process is found dead, or after
 * 60 seconds. The child's output and errors go to a log file under target/. A shutdown hook
 * destroys the process if close is never called.
 */
package pro.drarinia.axenapi.web.support;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts a stand-in from {@code stubs/} ({@code java stubs/<Name>.java <port> [args...]}) on a free port
 * and waits until it accepts connections.
 */
public final class StubProcess implements AutoCloseable {

    private final Process process;
    private final int port;

    private StubProcess(Process process, int port) {
        this.process = process;
        this.port = port;
    }

    public static StubProcess start(String source, String... args) {
        // The port comes from a socket bound to port 0 and closed at once, and the child then
        // binds that same number itself.
        int port = freePort();
        List<String> command = new ArrayList<>(List.of(
                ProcessHandle.current().info().command().orElse("java"), "stubs/" + source, String.valueOf(port)));
        command.addAll(List.of(args));
        try {
            Process process = new ProcessBuilder(command)
                    .redirectErrorStream(true)
                    .redirectOutput(new File("target/stub-" + source.replace(".java", "") + "-" + port + ".log"))
                    .start();
            StubProcess stub = new StubProcess(process, port);
            // Calling close again from the hook is harmless, because Process.destroy has no effect
            // on a process that has already ended.
            Runtime.getRuntime().addShutdownHook(new Thread(stub::close));
            stub.awaitPort();
            return stub;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start stub " + source, e);
        }
    }

    public int port() {
        return port;
    }

    public String url() {
        return "http://localhost:" + port;
    }

    @Override
    public void close() {
        process.destroy();
    }

    private void awaitPort() {
        // This polls every 200 ms for up to 60 s. The first connect that succeeds means the stub
        // is listening, and that probe socket is closed at once.
        long deadline = System.currentTimeMillis() + 60_000;
        while (System.currentTimeMillis() < deadline) {
            // The check runs each round, so a stub that crashes while starting fails at once with
            // its exit code instead of waiting out the deadline.
            if (!process.isAlive()) {
                throw new IllegalStateException("Stub exited with code " + process.exitValue());
            }
            try (Socket ignored = new Socket("localhost", port)) {
                return;
            } catch (IOException e) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(ie);
                }
            }
        }
        throw new IllegalStateException("Stub did not open port " + port);
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
