// Stand-in for Minecraft 1.20.1's DimensionDataStorage: SavedData by name, stored as "<dataDir>/<name>.dat".
package net.minecraft.world.level.storage;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class DimensionDataStorage {
    private final Path dataDir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) {
        this.dataDir = dataDir;
    }

    // computeIfAbsent: the cached data, else loaded from its file, else made new
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        @SuppressWarnings("unchecked") T data = (T) cache.get(name);
        if (data == null) {
            CompoundTag root = read(file(name));
            data = root != null ? loader.apply(root.m_128469_("data")) : factory.get();
            cache.put(name, data);
        }
        return data;
    }

    // Writes every dirty SavedData as {data:{...}} (host-only).
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                NbtIo.write(root, file(e.getKey()));
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            data.setDirty(false);
        }
    }

    private Path file(String name) {
        return dataDir.resolve(name + ".dat");
    }

    private static CompoundTag read(Path file) {
        try {
            return NbtIo.read(file);
        } catch (IOException ex) {
            // A failed read or write throws UncheckedIOException here, while Minecraft's storage
            // logs the error and, on a failed read, falls back to a new instance from the factory.
            throw new UncheckedIOException(ex);
        }
    }
}
