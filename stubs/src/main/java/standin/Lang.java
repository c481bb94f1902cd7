// Part of the stand-in host: en_us translations from every assets/*/lang/en_us.json on the class path (loaded once, lazily).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Lang {
    private static final String FILE = "lang/en_us.json";
    private static Map<String, String> table;

    // The translation, or null when no lang file has the key.
    public static synchronized String get(String key) {
        // Loaded on the first call, under the class lock, so lang files put on the class path
        // after that call are never seen.
        if (table == null) table = load();
        return table.get(key);
    }

    private static Map<String, String> load() {
        Map<String, String> result = new HashMap<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = Lang.class.getClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("assets"))) {
                if (url.getProtocol().equals("file")) {
                    try (Stream<Path> namespaces = Files.list(Path.of(url.toURI()))) {
                        for (Path ns : (Iterable<Path>) namespaces::iterator) {
                            Path file = ns.resolve(FILE);
                            if (Files.isRegularFile(file)) {
                                try (InputStream in = Files.newInputStream(file)) {
                                    read(in, result);
                                }
                            }
                        }
                    }
                } else if (url.getProtocol().equals("jar")) {
                    URL jarUrl = ((JarURLConnection) url.openConnection()).getJarFileURL();
                    try (JarFile jar = new JarFile(Path.of(jarUrl.toURI()).toFile())) {
                        for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                            JarEntry entry = e.nextElement();
                            if (entry.getName().matches("assets/[^/]+/" + FILE)) {
                                try (InputStream in = jar.getInputStream(entry)) {
                                    read(in, result);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static void read(InputStream in, Map<String, String> into) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
            // A key repeated across namespaces or jars keeps the value read last, in class-path
            // order; a value that is not a string makes getAsString throw.
            into.put(e.getKey(), e.getValue().getAsString());
        }
    }
}
