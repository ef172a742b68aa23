// Stand-in for DataFixerUpper's codec, limited to the JSON format.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface Codec<A> {
    DataResult<JsonElement> encodeStart(JsonOps ops, A input);
    DataResult<A> parse(JsonOps ops, JsonElement input);
}
