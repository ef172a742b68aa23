// Stand-in for DataFixerUpper's JSON format token, which selects JSON for a codec.
package com.mojang.serialization;

public final class JsonOps {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {}
}
