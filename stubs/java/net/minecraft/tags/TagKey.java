// Stand-in for Minecraft's TagKey: a named tag of one registry. Its members are read from the
// data/<namespace>/tags/<registry folder>/<path>.json files on the class path.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class TagKey<T> {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new HashMap<>();

    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public ResourceLocation f_203868_() {
        return location;
    }

    /** The ids of the entries in this tag, nested tags resolved. */
    public synchronized Set<ResourceLocation> members() {
        // Members are read from class-path JSON on the first call and cached statically for the
        // whole run, while the game's TagKey holds no members: the game binds tags to registry
        // entries when data packs load, and again on reload.
        Set<ResourceLocation> members = MEMBERS.get(this);
        if (members == null) {
            members = new LinkedHashSet<>();
            collect(location, members, new HashSet<>());
            MEMBERS.put(this, members);
        }
        return members;
    }

    private void collect(ResourceLocation tag, Set<ResourceLocation> into, Set<ResourceLocation> seen) {
        if (!seen.add(tag)) {
            return;
        }
        String kind = registry.m_135782_().m_135815_();
        String folder = Set.of("item", "block", "fluid", "entity_type", "game_event").contains(kind) ? kind + "s" : kind;
        String file = "data/" + tag.m_135827_() + "/tags/" + folder + "/" + tag.m_135815_() + ".json";
        try {
            Enumeration<URL> files = TagKey.class.getClassLoader().getResources(file);
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        into.clear();
                    }
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        // An object entry is added whatever its required flag says, while the
                        // game's tag loader skips optional ids that do not exist.
                        String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                        if (id.startsWith("#")) {
                            collect(new ResourceLocation(id.substring(1)), into, seen);
                        } else {
                            into.add(new ResourceLocation(id));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read tag file " + file, e);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TagKey<?> that && registry.equals(that.registry) && location.equals(that.location);
    }

    @Override
    public int hashCode() {
        return registry.hashCode() * 31 + location.hashCode();
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
