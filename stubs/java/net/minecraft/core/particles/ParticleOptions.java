package net.minecraft.core.particles;

/**
 * Stand-in for Minecraft's ParticleOptions: what a particle burst shows.
 */
public interface ParticleOptions {

    ParticleType<?> getType();
}
