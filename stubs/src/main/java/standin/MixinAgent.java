// Part of the stand-in host: the Java agent (Premain-Class) that boots the real Mixin (sponge-mixin) and
// applies the configs named in the agent args to every class as it loads, as Forge's launcher would.
// Use: -javaagent:stubs.jar=a.mixins.json,b.mixins.json
package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    private static final String[] SKIP = {"java.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.asm.", "com.google.", "standin."};

    public static void premain(String args, Instrumentation inst) {
        MixinBootstrap.init();
        if (args != null) {
            for (String config : args.split(",")) {
                if (!config.isBlank()) Mixins.addConfiguration(config.trim());
            }
        }
        IMixinTransformer transformer = MixinService.enterDefaultPhase();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined,
                                    ProtectionDomain domain, byte[] bytes) {
                // Classes that have no name or are being redefined or retransformed are returned
                // unchanged (null).
                if (internalName == null || redefined != null) return null;
                String name = internalName.replace('/', '.');
                for (String prefix : SKIP) if (name.startsWith(prefix)) return null;
                try {
                    byte[] out = transformer.transformClassBytes(name, name, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    System.err.println("[MixinAgent] transforming " + name + " failed:");
                    t.printStackTrace();
                    // A failed transform is only printed, and the class then loads without its
                    // mixins.
                    return null;
                }
            }
        });
    }
}
