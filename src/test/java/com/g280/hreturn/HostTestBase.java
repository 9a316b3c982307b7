package com.g280.hreturn;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.Launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Boots the mod the way the stand-in server does (the {@code fabric.mod.json} entrypoint, the
 * mixin woven by Mixin), starts a fresh server with one player, Steve, in a temporary run folder,
 * and stops it after each test. Commands are typed on the console; ticks are stepped directly.
 */
abstract class HostTestBase {

    @TempDir
    Path runDir;

    MinecraftServer server;

    /** Every line the console printed: command feedback, failures and what players were sent. */
    final List<String> console = new ArrayList<>();

    @BeforeEach
    void startServer() {
        Launcher.loadMod();
        startServer(runDir);
    }

    void startServer(Path dir) {
        server = new MinecraftServer(dir);
        server.setConsole(console::add);
        server.start(List.of("Steve"));
    }

    @AfterEach
    void stopServer() {
        if (server.isRunning()) server.stopServer();
    }

    /** Runs a console command and returns its result (0 on failure). */
    int run(String command) {
        return server.runCommand(command);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    ServerPlayer steve() {
        return server.getPlayerList().getPlayerByName("Steve");
    }

    ServerLevel overworld() {
        return server.overworld();
    }

    ServerLevel level(ResourceKey<Level> key) {
        return server.getLevel(key);
    }

    BlockState block(ServerLevel level, int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z));
    }

    /** The last console line. */
    String lastLine() {
        return console.isEmpty() ? "" : console.getLast();
    }
}
