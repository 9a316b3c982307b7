package host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in host: the JVM's system class loader, in place of Fabric Loader's own class loader. It
 * defines the game, Fabric, Brigadier and mod classes (and the tests beside the mod) itself from
 * the class path, passing their bytes through Mixin's transformer; everything else, and every
 * resource, comes from its parent. Installed with {@code -Djava.system.class.loader=host.HostClassLoader}.
 */
public final class HostClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    /** Packages loaded child-first and woven: game, Fabric, Brigadier, the mod and its tests. */
    private static final String[] WOVEN = {"net.minecraft.", "net.fabricmc.", "com.mojang.", "com.g280."};

    /** Set once Mixin is bootstrapped (one transformer per JVM). */
    private static volatile IMixinTransformer transformer;
    /** The mixin packages of the configs (with trailing dot): never defined as classes. */
    private static volatile List<String> mixinPackages = List.of();
    /** True while bootstrapping, so that a re-entrant request fails instead of looping. */
    private static boolean booting;

    /** Called by the JVM with the application class loader as parent. */
    public HostClassLoader(ClassLoader parent) {
        super("host", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!isWoven(name)) {
            return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                c = findClass(name);
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (!isWoven(name)) {
            throw new ClassNotFoundException(name);
        }
        IMixinTransformer mixin = transformer(name);
        for (String pkg : mixinPackages) {
            if (name.startsWith(pkg)) {
                throw new ClassNotFoundException(name + " is a mixin: it is woven into its target, never loaded");
            }
        }
        URL url = getParent().getResource(name.replace('.', '/') + ".class");
        if (url == null) {
            throw new ClassNotFoundException(name);
        }
        byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
        bytes = mixin.transformClass(MixinEnvironment.getCurrentEnvironment(), name, bytes);
        return defineClass(name, bytes, 0, bytes.length);
    }

    private static boolean isWoven(String name) {
        for (String prefix : WOVEN) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** Bootstraps Mixin the first time a woven class is asked for; other threads wait for it. */
    private static IMixinTransformer transformer(String requested) throws ClassNotFoundException {
        IMixinTransformer t = transformer;
        if (t != null) {
            return t;
        }
        synchronized (HostClassLoader.class) {
            if (transformer == null) {
                if (booting) {
                    throw new ClassNotFoundException(requested + " was asked for while Mixin was being bootstrapped");
                }
                booting = true;
                try {
                    transformer = bootstrap();
                } finally {
                    booting = false;
                }
            }
            return transformer;
        }
    }

    /** Adds the mixin configs named by {@code fabric.mod.json} and makes the transformer. */
    private static IMixinTransformer bootstrap() {
        List<String> configs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        JsonElement mixins = json("fabric.mod.json").get("mixins");
        if (mixins != null) {
            for (JsonElement config : mixins.getAsJsonArray()) {
                configs.add(config.getAsString());
                packages.add(json(config.getAsString()).get("package").getAsString() + ".");
            }
        }
        if (System.getProperty("mixin.service") == null) {
            System.setProperty("mixin.service", HostMixinService.class.getName());
        }
        MixinBootstrap.init();
        configs.forEach(Mixins::addConfiguration);
        HostMixinService.enterPhase(MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        mixinPackages = List.copyOf(packages);
        IMixinTransformer made = HostMixinService.createTransformer();
        LoggerFactory.getLogger("host").info("Mixin {} bootstrapped with configs {}", MixinBootstrap.VERSION, configs);
        return made;
    }

    /** A JSON object read from the class path, such as {@code fabric.mod.json}. */
    static JsonObject json(String resource) {
        try (InputStream in = HostClassLoader.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException(resource + " is not on the class path");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }
}
