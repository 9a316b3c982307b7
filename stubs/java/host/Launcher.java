package host;

import java.lang.reflect.InvocationTargetException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Stand-in host: the server's {@code main}, in place of Fabric Loader's launcher. It starts the
 * mod's {@code main} entrypoints from {@code fabric.mod.json} through the {@link HostClassLoader},
 * then hands over to the stand-in server. It names no game or mod type: it is loaded by the parent.
 */
public final class Launcher {
    private static boolean modLoaded;
    /** Why the first {@link #loadMod()} failed: every later call fails with it too. */
    private static Throwable failure;

    private Launcher() {
    }

    /** Instantiates each {@code main} entrypoint and calls its {@code onInitialize()}, once per JVM. */
    public static synchronized void loadMod() {
        if (failure != null) {
            throw new IllegalStateException("the mod failed to start", failure);
        }
        if (modLoaded) {
            return;
        }
        modLoaded = true;
        ClassLoader system = ClassLoader.getSystemClassLoader();
        JsonObject entrypoints = HostClassLoader.json("fabric.mod.json").getAsJsonObject("entrypoints");
        for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
            String name = entry.getAsString();
            try {
                Object mod = Class.forName(name, true, system).getConstructor().newInstance();
                mod.getClass().getMethod("onInitialize").invoke(mod);
            } catch (InvocationTargetException e) {
                failure = e.getCause();
                throw new IllegalStateException("entrypoint " + name + " failed", failure);
            } catch (ReflectiveOperationException | RuntimeException | Error e) {
                failure = e;
                throw new IllegalStateException("cannot start entrypoint " + name, e);
            }
        }
    }

    /** Starts the mod, then runs {@code net.minecraft.server.Main.run(args)}. */
    public static void main(String[] args) throws Throwable {
        loadMod();
        try {
            Class.forName("net.minecraft.server.Main", true, ClassLoader.getSystemClassLoader())
                    .getMethod("run", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
