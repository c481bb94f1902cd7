// Stand-in for Minecraft 1.20.1's ResourceLocation: a "namespace:path" id ("minecraft" when no namespace is given).
package net.minecraft.resources;

/**
 * Unlike Minecraft, which checks each character and throws ResourceLocationException, this rejects
 * only empty namespaces or paths, with IllegalArgumentException.
 */
public class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String id) {
        this(id.indexOf(':') >= 0 ? id.substring(0, id.indexOf(':')) : "minecraft",
                id.indexOf(':') >= 0 ? id.substring(id.indexOf(':') + 1) : id);
    }

    public ResourceLocation(String namespace, String path) {
        if (namespace.isEmpty() || path.isEmpty()) throw new IllegalArgumentException("Bad id: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public String m_135815_() { return path; } // getPath

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
