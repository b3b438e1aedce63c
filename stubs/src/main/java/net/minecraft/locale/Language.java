// Stand-in for Minecraft's Language: the en_us translations.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's Language: the en_us translations of every assets/&lt;namespace&gt;/lang/en_us.json.
 */
public class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    /** Reads the en_us.json of each namespace the given class loaders see. */
    public static void load(Collection<ClassLoader> loaders, Collection<String> namespaces) throws IOException {
        for (ClassLoader loader : loaders) {
            for (String namespace : namespaces) {
                for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        Map<String, String> entries = new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
                        TRANSLATIONS.putAll(entries);
                    }
                }
            }
        }
    }

    /** The text of a key, or the key itself when there is none. */
    public static String translate(String key) {
        return TRANSLATIONS.getOrDefault(key, key);
    }
}
