// Stand-in for Minecraft's component codec: text, translate with its arguments, and appended parts as JSON.
package net.minecraft.network.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

/**
 * Every non-component argument is written as a JSON string, whereas Minecraft keeps numbers and
 * booleans as they are. A JSON array, which Minecraft reads as text followed by appended parts,
 * gives an error here. Styles are neither written nor read.
 */
public final class ComponentSerialization {
    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public DataResult<JsonElement> encodeStart(JsonOps ops, Component input) { return DataResult.success(encode(input)); }

        @Override
        public DataResult<Component> parse(JsonOps ops, JsonElement input) {
            try {
                return DataResult.success(decode(input));
            } catch (RuntimeException malformed) {
                return DataResult.error("Not a component: " + input);
            }
        }
    };

    private ComponentSerialization() {}

    private static JsonElement encode(Component component) {
        JsonObject json = new JsonObject();
        if (component.key == null) json.addProperty("text", component.text);
        else {
            json.addProperty("translate", component.key);
            JsonArray with = new JsonArray();
            for (Object arg : component.args) with.add(arg instanceof Component part ? encode(part) : new JsonPrimitive(String.valueOf(arg)));
            if (!with.isEmpty()) json.add("with", with);
        }
        JsonArray extra = new JsonArray();
        component.siblings.forEach(sibling -> extra.add(encode(sibling)));
        if (!extra.isEmpty()) json.add("extra", extra);
        return json;
    }

    private static Component decode(JsonElement json) {
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()) return Component.literal(json.getAsString());
        JsonObject object = json.getAsJsonObject();
        Component component;
        if (object.has("text")) component = Component.literal(object.get("text").getAsString());
        else {
            JsonArray with = object.has("with") ? object.getAsJsonArray("with") : new JsonArray();
            Object[] args = new Object[with.size()];
            for (int i = 0; i < args.length; i++) args[i] = decode(with.get(i));
            component = Component.translatable(object.get("translate").getAsString(), args);
        }
        if (object.has("extra")) object.getAsJsonArray("extra").forEach(part -> component.append(decode(part)));
        return component;
    }
}
