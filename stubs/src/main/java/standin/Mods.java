// Part of the stand-in host: mod loading as Forge does it. Constructs each @Mod class with its own mod bus,
// registers its @Mod.EventBusSubscriber classes, keeps registered configs and fills them from files,
// and posts client-setup events on the mod buses.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Mods {
    // Mod id -> its @Mod class (the stand-ins and the mod itself).
    private static final Map<String, String> KNOWN = Map.of(
            "buildinggadgetsae2request", "com.valtatia.buildinggadgetsae2request.BuildingGadgetsAE2RequestMod",
            "ae2", "appeng.core.AppEng",
            "buildinggadgets2", "com.direwolf20.buildinggadgets2.BuildingGadgets2",
            "ae2craftpriority", "com.valtatia.ae2craftpriority.AE2CraftPriority");
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private static final Set<String> loaded = new LinkedHashSet<>();
    private static final Map<String, IEventBus> buses = new LinkedHashMap<>();
    private static final List<ModConfig> configs = new ArrayList<>();
    private static String active;

    // Loads the mods in the given order, once per JVM; a later call must name the same set.
    public static synchronized void load(Collection<String> modIds) {
        Set<String> ids = new LinkedHashSet<>(modIds);
        if (!loaded.isEmpty()) {
            if (!loaded.equals(ids)) {
                throw new IllegalStateException("mods " + loaded + " are already loaded in this JVM; cannot load "
                        + ids + " (use a separate JVM)");
            }
            return;
        }
        for (String id : ids) {
            if (!KNOWN.containsKey(id)) throw new IllegalArgumentException("unknown mod id: " + id);
        }
        loaded.addAll(ids); // ModList knows every id before any mod is constructed
        for (String id : ids) {
            construct(id);
        }
    }

    private static void construct(String id) {
        try {
            Class<?> modClass = Class.forName(KNOWN.get(id));
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod == null || !mod.value().equals(id)) {
                throw new IllegalStateException(modClass + " is not annotated @Mod(\"" + id + "\")");
            }
            buses.put(id, new EventBus());
            active = id;
            modClass.getDeclaredConstructor().newInstance();
            for (Class<?> subscriber : subscribers(modClass, id)) {
                Mod.EventBusSubscriber s = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
                if (!Arrays.asList(s.value()).contains(Dist.CLIENT)) continue;
                (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? buses.get(id) : MinecraftForge.EVENT_BUS).register(subscriber);
            }
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException re) throw re;
            if (e.getCause() instanceof Error err) throw err;
            throw new IllegalStateException("constructing mod " + id, e.getCause());
        } catch (ReflectiveOperationException | java.io.IOException | URISyntaxException e) {
            throw new IllegalStateException("loading mod " + id, e);
        } finally {
            active = null;
        }
    }

    // @Mod.EventBusSubscriber classes of the mod, found by reading the class files of the @Mod class's class
    // path location (directory or jar) with ASM, so only those classes get loaded. A class belongs to the mod
    // its modid names (every subscriber here names one; several stand-in mods share one jar).
    private static List<Class<?>> subscribers(Class<?> modClass, String id)
            throws java.io.IOException, URISyntaxException, ClassNotFoundException {
        Path root = Path.of(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Class<?>> found = new ArrayList<>();
        try (FileSystem jar = Files.isDirectory(root) ? null : FileSystems.newFileSystem(root)) {
            Path base = jar == null ? root : jar.getPath("/");
            List<Path> classFiles;
            try (Stream<Path> files = Files.walk(base)) {
                classFiles = files.filter(p -> p.toString().endsWith(".class")).sorted().toList();
            }
            for (Path file : classFiles) {
                if (!hasSubscriberAnnotation(Files.readAllBytes(file))) continue;
                String rel = base.relativize(file).toString();
                String name = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
                Class<?> cls = Class.forName(name, false, modClass.getClassLoader());
                if (cls.getAnnotation(Mod.EventBusSubscriber.class).modid().equals(id)) found.add(cls);
            }
        }
        return found;
    }

    private static boolean hasSubscriberAnnotation(byte[] classFile) {
        boolean[] found = {false};
        new ClassReader(classFile).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (descriptor.equals(SUBSCRIBER)) found[0] = true;
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }

    public static boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    // The mod whose constructor is running (ModLoadingContext / FMLJavaModLoadingContext act for it).
    public static String active() {
        if (active == null) throw new IllegalStateException("no mod is being constructed");
        return active;
    }

    public static IEventBus bus(String modId) {
        IEventBus bus = buses.get(modId);
        if (bus == null) throw new IllegalArgumentException("mod not loaded: " + modId);
        return bus;
    }

    public static void addConfig(ModConfig config) {
        configs.add(config);
    }

    // Resets every registered config, then reads <configDir>/<modid>-<type>.toml for each when present.
    public static void loadConfigs(Path configDir) {
        for (ModConfig config : configs) {
            config.getSpec().load(configDir.resolve(config.getFileName()));
        }
    }

    // Client setup: each mod bus gets RegisterKeyMappingsEvent, collecting into the given client list.
    public static void clientSetup(List<KeyMapping> keyMappings) {
        for (IEventBus bus : buses.values()) {
            bus.post(new RegisterKeyMappingsEvent(keyMappings));
        }
    }
}
