package com.miterix.fish;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import org.bukkit.Server;

import standin.Console;

/**
 * The stand-in server with the built plug-in jar in its plugins folder, driven by console lines.
 * Each call returns what the server printed meanwhile.
 */
final class TestServer implements AutoCloseable {
    private final Path folder;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;
    private Console console;

    TestServer(Path folder) throws IOException {
        this.folder = folder;
        Files.createDirectories(folder.resolve("plugins"));
        Files.copy(Path.of("target/PhoenixFish.jar"), folder.resolve("plugins/PhoenixFish.jar"),
                StandardCopyOption.REPLACE_EXISTING);
    }

    String start() {
        server = new Server(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
        console = new Console(server);
        return take();
    }

    String run(String... lines) {
        for (String line : lines) console.handle(line);
        return take();
    }

    String stop() {
        server.stop();
        server = null;
        return take();
    }

    PhoenixFish plugin() {
        return (PhoenixFish) server.getPluginManager().getPlugin("PhoenixFish");
    }

    /** A file in the plug-in's data folder. */
    Path data(String name) {
        return folder.resolve("plugins/PhoenixFish").resolve(name);
    }

    /** The player's data file, named by the stand-in server's offline-mode UUID. */
    static String playerFile(String player) {
        return "playerdata/" + UUID.nameUUIDFromBytes(("OfflinePlayer:" + player)
                .getBytes(StandardCharsets.UTF_8)) + ".yml";
    }

    String read(String name) throws IOException {
        return Files.readString(data(name));
    }

    void write(String name, String contents) throws IOException {
        Files.createDirectories(data(name).getParent());
        Files.writeString(data(name), contents);
    }

    /** Sets a config value through the plug-in and reloads it. */
    void config(String path, Object value) {
        plugin().setConfigValueAndReload(path, value);
        take();
    }

    /** Leaves only this fish in the config, with a weight from min to just above it. */
    void onlyFish(String id, double minWeight) {
        for (String other : new String[]{"cod", "salmon", "clownfish", "phoenix_pufferfish"}) {
            if (!other.equals(id)) plugin().getConfig().set("fish." + other, null);
        }
        plugin().getConfig().set("fish." + id + ".min-weight", minWeight);
        config("fish." + id + ".max-weight", minWeight + 0.001);
    }

    @Override
    public void close() {
        if (server != null) stop();
    }

    private String take() {
        String text = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return text;
    }
}
