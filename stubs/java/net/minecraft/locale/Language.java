// Stand-in for Minecraft's Language: the en_us translations of every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class Language {
    private static Language instance;

    private final Map<String, String> translations = new HashMap<>();

    public static synchronized Language m_128107_() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static Language load() {
        Language language = new Language();
        try {
            Enumeration<URL> files = Language.class.getClassLoader().getResources("assets");
            while (files.hasMoreElements()) {
                URL assets = files.nextElement();
                // Only class path directories are read here, and assets inside jars are skipped.
                // Minecraft loads its language file from inside its jar, so here translations held
                // in jars come back as the bare key.
                if (!"file".equals(assets.getProtocol())) {
                    continue;
                }
                java.io.File[] namespaces = new java.io.File(assets.toURI()).listFiles();
                for (java.io.File namespace : namespaces == null ? new java.io.File[0] : namespaces) {
                    java.io.File lang = new java.io.File(namespace, "lang/en_us.json");
                    if (lang.isFile()) {
                        try (Reader reader = new InputStreamReader(lang.toURI().toURL().openStream(), StandardCharsets.UTF_8)) {
                            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                                language.translations.put(entry.getKey(), entry.getValue().getAsString());
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Cannot read the language files", e);
        }
        return language;
    }

    public String m_118919_(String key) {
        return translations.getOrDefault(key, key);
    }

    public boolean m_6722_(String key) {
        return translations.containsKey(key);
    }
}
