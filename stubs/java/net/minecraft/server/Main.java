package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the server's main loop and console (the host's part and no more). The server
 * thread ticks 20 times a second; each line typed on standard input runs as a console command on
 * that thread, and a line ending in a tab prints the completions of what precedes it. {@code stop}
 * or the end of input stops the server.
 */
public final class Main {

    private static final Logger LOGGER = LoggerFactory.getLogger("Server");
    private static final long TICK_NANOS = 50_000_000L;

    private Main() {}

    /**
     * Starts the server in the current folder with the named players (default {@code Steve}) and
     * serves the console until it stops. The mod has already been loaded by the launcher.
     */
    public static void run(String[] args) throws IOException, InterruptedException {
        MinecraftServer server = new MinecraftServer(Path.of(""));
        CompletableFuture<Void> started = new CompletableFuture<>();
        Thread thread = new Thread(() -> serve(server, args.length == 0 ? List.of("Steve") : List.of(args), started),
                "Server thread");
        thread.start();
        started.join();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (server.isRunning() && (line = in.readLine()) != null) {
            String typed = line;
            if (typed.isBlank()) continue;
            CompletableFuture<Void> done = new CompletableFuture<>();
            server.execute(() -> {
                try {
                    if (typed.endsWith("\t")) {
                        String partial = typed.substring(0, typed.length() - 1);
                        server.sendToConsole("Completions: " + String.join(", ",
                                server.getCommands().complete(server.createCommandSourceStack(), partial)));
                    } else {
                        server.runCommand(typed.strip());
                    }
                } finally {
                    done.complete(null);
                }
            });
            done.join();
        }
        server.execute(server::halt);
        thread.join();
    }

    private static void serve(MinecraftServer server, List<String> players, CompletableFuture<Void> started) {
        try {
            server.start(players);
            LOGGER.info("Done! The stand-in server is running; type commands, or stop.");
            started.complete(null);
            long next = System.nanoTime();
            while (server.isRunning()) {
                server.tickServer();
                next += TICK_NANOS;
                long wait = next - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
                else next = System.nanoTime();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (RuntimeException e) {
            LOGGER.error("Exception in server tick loop", e);
        } finally {
            started.complete(null);
            LOGGER.info("Stopping server");
            server.stopServer();
        }
    }
}
