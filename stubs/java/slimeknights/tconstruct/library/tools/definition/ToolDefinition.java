// Stand-in for Tinkers' Construct's ToolDefinition: a tool's id, whose stats and slots come from the
// tool definition data file of that id (data/<namespace>/tinkering/tool_definitions/<path>.json on the
// classpath; modules "tconstruct:base_stats", "tconstruct:tool_slots", "tconstruct:tool_actions", "tconstruct:is_effective").
package slimeknights.tconstruct.library.tools.definition;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import slimeknights.tconstruct.library.tools.SlotType;
import slimeknights.tconstruct.library.tools.stat.IToolStat;
import slimeknights.tconstruct.library.tools.stat.ToolStats;

public class ToolDefinition {
    public static final ToolDefinition EMPTY = new ToolDefinition(new ResourceLocation("tconstruct", "empty"));

    private final ResourceLocation id;
    private Map<IToolStat<?>, Float> baseStats;
    private Map<SlotType, Integer> slots;
    private Set<String> actions;
    private Set<ResourceLocation> effectiveBlocks;
    private boolean dataLoaded;

    private ToolDefinition(ResourceLocation id) {
        this.id = id;
    }

    public static ToolDefinition create(ResourceLocation id) {
        return new ToolDefinition(id);
    }

    public ResourceLocation getId() {
        return id;
    }

    public String getDataPath() {
        return "data/" + id.m_135827_() + "/tinkering/tool_definitions/" + id.m_135815_() + ".json";
    }

    public boolean isDataLoaded() {
        load();
        return dataLoaded;
    }

    public Map<IToolStat<?>, Float> getBaseStats() {
        load();
        return baseStats;
    }

    public Map<SlotType, Integer> getStartingSlots() {
        load();
        return slots;
    }

    public boolean canPerformAction(String action) {
        load();
        return actions.contains(action);
    }

    public boolean isEffective(ResourceLocation block) {
        load();
        return effectiveBlocks.contains(block);
    }

    private synchronized void load() {
        if (baseStats != null) {
            return;
        }
        Map<IToolStat<?>, Float> stats = new LinkedHashMap<>();
        Map<SlotType, Integer> slotCounts = new LinkedHashMap<>();
        Set<String> actionNames = new LinkedHashSet<>();
        Set<ResourceLocation> blocks = new LinkedHashSet<>();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Reads the JSON from the classpath once, on first use, and keeps the result for the life
        // of the object; Tinkers' Construct loads tool definitions from data packs on each
        // resource reload, so changes there do not reach this stub.
        InputStream in = (loader != null ? loader : ToolDefinition.class.getClassLoader()).getResourceAsStream(getDataPath());
        if (in != null) {
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("modules")) {
                    for (JsonElement element : json.getAsJsonArray("modules")) {
                        readModule(element.getAsJsonObject(), stats, slotCounts, actionNames, blocks);
                    }
                }
                dataLoaded = true;
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Failed to read tool definition " + getDataPath(), e);
            }
        }
        slots = Collections.unmodifiableMap(slotCounts);
        actions = Collections.unmodifiableSet(actionNames);
        effectiveBlocks = Collections.unmodifiableSet(blocks);
        baseStats = Collections.unmodifiableMap(stats);
    }

    private static void readModule(JsonObject module, Map<IToolStat<?>, Float> stats, Map<SlotType, Integer> slots, Set<String> actions, Set<ResourceLocation> blocks) {
        String type = module.get("type").getAsString();
        switch (type) {
            case "tconstruct:base_stats" -> {
                for (Map.Entry<String, JsonElement> entry : module.getAsJsonObject("stats").entrySet()) {
                    IToolStat<?> stat = ToolStats.getToolStat(new ResourceLocation(entry.getKey()));
                    if (stat == null) {
                        throw new IllegalArgumentException("Unknown tool stat " + entry.getKey());
                    }
                    stats.put(stat, entry.getValue().getAsFloat());
                }
            }
            case "tconstruct:tool_slots" -> {
                for (Map.Entry<String, JsonElement> entry : module.getAsJsonObject("slots").entrySet()) {
                    slots.merge(SlotType.getOrCreate(entry.getKey()), entry.getValue().getAsInt(), Integer::sum);
                }
            }
            case "tconstruct:tool_actions" -> module.getAsJsonArray("actions").forEach(action -> actions.add(action.getAsString()));
            case "tconstruct:is_effective" -> module.getAsJsonArray("blocks").forEach(block -> blocks.add(new ResourceLocation(block.getAsString())));
            // Any module type other than these four makes the whole load fail here, while Tinkers'
            // Construct reads many more tool definition module types.
            default -> throw new IllegalArgumentException("Unknown tool definition module " + type);
        }
    }

    @Override
    public String toString() {
        return "ToolDefinition{" + id + "}";
    }
}
