/*
 * Runs a real prosody process for the start command and then tears it down. start picks a free
 * port, copies the config template with its placeholders filled in, launches prosody and polls
 * until the pid file is written and the port accepts connections. Only then does it publish the
 * system properties. stop clears those properties first and then ends the process named in the pid
 * file.
 */
package com.ixnorel.r;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The local chat server (Debian's prosody, stubs/xmpp/prosody.cfg.lua) on a free port with its data
 * under target/. start() points the app (ixnorel.xmpp.host/port) and the backend stand-in
 * (ixnorel.prosody.cfg, which registers the chat accounts) at it; stop() ends it by its pid.
 */
public class ProsodyServer {

    private final ProcessHandle process;

    private ProsodyServer(ProcessHandle process) {
        this.process = process;
    }

    public static ProsodyServer start() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port; the socket is closed at once so that
        // prosody can bind the port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Each run gets its own temp folder under target, so data and certs from earlier runs are
        // not reused.
        File dir = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "prosody").toFile();
        new File(dir, "certs").mkdir();
        File cfg = new File(dir, "prosody.cfg.lua");
        String text = new String(Files.readAllBytes(new File("stubs/xmpp/prosody.cfg.lua").toPath()), StandardCharsets.UTF_8);
        // @DIR@ and @PORT@ in the template become this run's folder and port.
        Files.write(cfg.toPath(), text.replace("@DIR@", dir.getPath()).replace("@PORT@", "" + port).getBytes(StandardCharsets.UTF_8));
        // -D: prosody daemonizes and writes its pid file.
        new ProcessBuilder("prosody", "--config", cfg.getPath(), "-D").inheritIO().start().waitFor();
        File pidFile = new File(dir, "prosody.pid");
        // Polling every 100 ms and giving up at i == 100 allows about 10 s for the pid file and
        // the listening port.
        for (int i = 0; ; i++) {
            if (pidFile.length() > 0) {
                try (Socket probe = new Socket("127.0.0.1", port)) {
                    break;
                } catch (Exception notYet) {
                    // not listening yet
                }
            }
            if (i == 100) {
                if (pidFile.length() > 0) {
                    // A prosody that wrote its pid but never listened is killed, so a failed start
                    // leaves no daemon behind.
                    long stray = Long.parseLong(new String(Files.readAllBytes(pidFile.toPath()), StandardCharsets.UTF_8).trim());
                    ProcessHandle.of(stray).ifPresent(ProcessHandle::destroyForcibly);
                }
                throw new IllegalStateException("prosody did not start; see " + dir + "/prosody.log");
            }
            Thread.sleep(100);
        }
        long pid = Long.parseLong(new String(Files.readAllBytes(pidFile.toPath()), StandardCharsets.UTF_8).trim());
        System.setProperty("ixnorel.xmpp.host", "127.0.0.1");
        System.setProperty("ixnorel.xmpp.port", "" + port);
        System.setProperty("ixnorel.prosody.cfg", cfg.getPath());
        System.out.println("Chat server: prosody (pid " + pid + ") on 127.0.0.1:" + port);
        // The handle comes from the pid file because the launched command has already exited after
        // daemonizing.
        return new ProsodyServer(ProcessHandle.of(pid).orElseThrow(IllegalStateException::new));
    }

    public void stop() throws Exception {
        System.clearProperty("ixnorel.xmpp.host");
        System.clearProperty("ixnorel.xmpp.port");
        System.clearProperty("ixnorel.prosody.cfg");
        process.destroy();
        // Waits up to 10 s for the exit and throws a TimeoutException otherwise.
        process.onExit().get(10, TimeUnit.SECONDS);
    }
}
