// Stand-in for Minecraft's data storage: data/NAME.dat files under the world folder.
package net.minecraft.world.level.storage;

import com.mojang.logging.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;

public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;

    public DimensionDataStorage(Path folder) { this.folder = folder; }

    /** What is held, else the file read through the factory; a file that is missing or fails to load gives the factory's constructor. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = (T) cache.get(name);
        if (data == null) {
            data = read(factory, name);
            if (data == null) data = factory.constructor().get();
            cache.put(name, data);
        }
        return data;
    }

    private <T extends SavedData> T read(SavedData.Factory<T> factory, String name) {
        Path file = folder.resolve(name + ".dat");
        if (Files.notExists(file)) return null;
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            // Reads the tag uncompressed and passes null registries, while Minecraft reads
            // gzip-compressed files and passes the server's registries.
            return factory.deserializer().apply(CompoundTag.read(in), null);
        } catch (IOException | RuntimeException failure) {
            LOGGER.error("Error loading saved data: {}", name, failure);
            return null;
        }
    }

    /** Writes every dirty data to its file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(folder);
                try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(folder.resolve(name + ".dat")))) {
                    data.save(new CompoundTag(), null).write(out);
                }
            } catch (IOException failure) {
                // An IO failure ends the save, leaving later data unwritten and dirty, while
                // Minecraft logs it and goes on.
                throw new UncheckedIOException(failure);
            }
            data.setDirty(false);
        });
    }
}
