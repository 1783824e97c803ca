package com.dorvodor;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * The stand-in server with the mod loaded, in the test's working folder, and what it prints.
 */
final class RunningServer {
    static final Path CONFIG = Path.of("config", "dorvodor.json");
    static final Path STATE = Path.of("world", "data", "dorvodor_state.json");

    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    final StandInServer server;

    private RunningServer(boolean client) throws Exception {
        server = new StandInServer(new PrintStream(printed, true, StandardCharsets.UTF_8), client);
    }

    /** Starts on the folders as they are, as a restart does. */
    static RunningServer start() throws Exception {
        return new RunningServer(false);
    }

    /** Starts with no config/ and world/ but the given config and state files (null: none). */
    static RunningServer fresh(String config, String state) throws Exception {
        for (Path folder : new Path[] {CONFIG.getParent(), Path.of("world")}) {
            if (Files.exists(folder)) {
                try (Stream<Path> paths = Files.walk(folder)) {
                    paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
        }
        write(CONFIG, config);
        write(STATE, state);
        return start();
    }

    static void write(Path file, String content) throws IOException {
        if (content != null) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        }
    }

    static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /** The time left, in seconds, that the printed text shows as Xh Ym Zs; -1 when it shows none. */
    static long secondsLeft(String printed) {
        Matcher time = Pattern.compile("(\\d+)h (\\d+)m (\\d+)s").matcher(printed);
        if (!time.find()) {
            return -1;
        }
        return Long.parseLong(time.group(1)) * 3600 + Long.parseLong(time.group(2)) * 60 + Long.parseLong(time.group(3));
    }

    /** Types the lines at the console and returns what they printed, all of it readable text. */
    String run(String... lines) {
        printed.reset();
        for (String line : lines) {
            server.handle(line);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        assertFalse(text.contains("dorvodor.message."), "a key with no English text: " + text);
        return text;
    }
}
