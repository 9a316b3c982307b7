package net.minecraft.world.entity.ai.navigation;

/**
 * Stand-in for Minecraft's PathNavigation: a mob's path, which {@link #stop} drops. Nothing walks
 * a path here, so a mob is done as soon as it is stopped.
 */
public class PathNavigation {

    private boolean done = true;

    public void stop() { done = true; }

    public boolean isDone() { return done; }
}
