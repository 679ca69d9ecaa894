package calsanix.com.saatbaara;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the stand-in server of stubs/server (records API and land-records site) as a process of its
 * own for the tests. The process is kept in the system properties, which every Robolectric sandbox
 * shares.
 */
public final class StandInServer {
    private static final String KEY = "standin.process";
    private static final File TRUST_STORE = new File("stubs/server/target/trust.p12");

    /**
     * Starts the server with these options (see StandIn.java), unless it already runs with them.
     */
    public static synchronized void start(String... options) throws Exception {
        String wanted = String.join(" ", options);
        Process running = (Process) System.getProperties().get(KEY);
        if (running != null && running.isAlive() && wanted.equals(System.getProperty(KEY + ".options"))) {
            return;
        }
        kill();
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "stubs/server/StandIn.java"));
        command.addAll(Arrays.asList(options));
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/standin.log"))).start();
        System.getProperties().put(KEY, process);
        System.setProperty(KEY + ".options", wanted);
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long end = System.currentTimeMillis() + 60_000;
        while (!(TRUST_STORE.exists() && listening(80) && listening(443))) {
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("the stand-in server did not start: see target/standin.log");
            }
            Thread.sleep(100);
        }
    }

    /**
     * Stops the server: the records API and the site are then unreachable. The JVM reads the trust
     * store at its first https request, so the server makes it first if it is missing.
     */
    public static synchronized void stop() throws Exception {
        if (!TRUST_STORE.exists()) {
            start();
        }
        kill();
    }

    private static void kill() throws InterruptedException {
        Process running = (Process) System.getProperties().remove(KEY);
        if (running != null) {
            running.destroy();
            running.waitFor();
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
