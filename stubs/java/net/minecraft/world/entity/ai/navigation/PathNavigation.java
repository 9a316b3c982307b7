package net.minecraft.world.entity.ai.navigation;

/**
 * Stand-in for Minecraft's PathNavigation: a mob's path. No AI walks a path here, so stopping has
 * none to drop.
 */
public class PathNavigation {

    public void stop() {}
}
