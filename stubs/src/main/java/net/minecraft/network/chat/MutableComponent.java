// Stand-in for the game's MutableComponent (Minecraft): literal text or a lang key with arguments; styles are accepted
// and not kept, since nothing is coloured here. Translations come from every assets/*/lang/en_us.json on the classpath (folders and jars), read once.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern ARGUMENT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /**
     * The format is ignored and the component comes back unchanged, unlike Minecraft, whose
     * withStyle applies the formatting to the component's style.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        return this;
    }

    /**
     * Every format is ignored here as well; Minecraft applies all of them to the style.
     */
    public MutableComponent withStyle(ChatFormatting... formats) {
        return this;
    }

    @Override
    public MutableComponent copy() {
        return new MutableComponent(text, key, args);
    }

    @Override
    public String getString() {
        return key == null ? text : translate();
    }

    @Override
    public String toString() {
        return getString();
    }

    /**
     * Looks the key up only in en_us text read from the classpath, whereas Minecraft's Language
     * serves the selected language from the loaded resource packs.
     */
    private String translate() {
        String pattern = Lang.MAP.get(key);
        if (pattern == null) {
            return key;
        }
        Matcher matcher = ARGUMENT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = matcher.group();
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                if (index >= 0 && index < args.length) {
                    replacement = args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]);
                }
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(out).toString();
    }

    private static final class Lang {
        static final Map<String, String> MAP = load();

        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            try {
                ClassLoader loader = MutableComponent.class.getClassLoader();
                Set<String> names = new LinkedHashSet<>();
                for (URL root : Collections.list(loader.getResources("assets"))) {
                    names.addAll(langFiles(root));
                }
                for (String name : names) {
                    for (URL file : Collections.list(loader.getResources(name))) {
                        read(file, map);
                    }
                }
            } catch (IOException | URISyntaxException e) {
                LogUtils.getLogger().warn("Cannot list language files", e);
            }
            return map;
        }

        private static List<String> langFiles(URL root) throws IOException, URISyntaxException {
            if (root.getProtocol().equals("jar")) {
                JarURLConnection connection = (JarURLConnection) root.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    return jar.stream().map(JarEntry::getName).filter(n -> LANG_FILE.matcher(n).matches()).toList();
                }
            }
            if (!root.getProtocol().equals("file")) {
                return List.of();
            }
            try (Stream<Path> namespaces = Files.list(Paths.get(root.toURI()))) {
                return namespaces.filter(ns -> Files.isRegularFile(ns.resolve("lang/en_us.json")))
                    .map(ns -> "assets/" + ns.getFileName() + "/lang/en_us.json").toList();
            }
        }

        private static void read(URL file, Map<String, String> map) {
            try (InputStream in = file.openStream()) {
                JsonElement json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                json.getAsJsonObject().entrySet().forEach(e -> map.putIfAbsent(e.getKey(), e.getValue().getAsString()));
            } catch (IOException | RuntimeException e) {
                LogUtils.getLogger().warn("Skipping unreadable language file {}", file, e);
            }
        }
    }
}
