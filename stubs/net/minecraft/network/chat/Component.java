// Stand-in for Minecraft's chat component: literal or translatable text with appended parts.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.ModList;

/**
 * Translations come only from each loaded mod's en_us.json, cached per mod, and never from
 * Minecraft's active language. They are filled in with String.format rather than Minecraft's own
 * parser, which accepts only %s and %n$s placeholders. There is no style.
 */
public class Component {
    private static final Map<String, JsonObject> LANGUAGES = new ConcurrentHashMap<>();
    final String text;
    final String key;
    final Object[] args;
    final List<Component> siblings = new ArrayList<>();

    Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) { return new Component(text, null, new Object[0]); }
    public static Component translatable(String key, Object... args) { return new Component(null, key, args); }
    public static Component empty() { return literal(""); }

    public Component copy() {
        Component copy = new Component(text, key, args);
        siblings.forEach(sibling -> copy.siblings.add(sibling.copy()));
        return copy;
    }

    public Component append(String text) { return append(literal(text)); }
    public Component append(Component part) { siblings.add(part); return this; }

    /** The text as shown: a translatable key resolves through the en_us.json of each loaded mod, or shows as itself. */
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : translate());
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    private String translate() {
        for (String mod : ModList.get().ids()) {
            JsonObject language = LANGUAGES.computeIfAbsent(mod, Component::language);
            if (language.has(key)) {
                Object[] values = Arrays.stream(args).map(arg -> arg instanceof Component part ? part.getString() : arg).toArray();
                return String.format(Locale.ROOT, language.get(key).getAsString(), values);
            }
        }
        return key;
    }

    private static JsonObject language(String mod) {
        try (InputStream in = Component.class.getResourceAsStream("/assets/" + mod + "/lang/en_us.json")) {
            return in == null ? new JsonObject() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException failure) {
            throw new UncheckedIOException(failure);
        }
    }
}
