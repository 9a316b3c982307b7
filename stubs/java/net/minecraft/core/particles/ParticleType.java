package net.minecraft.core.particles;

/**
 * Stand-in for Minecraft's ParticleType: a named particle kind. Plain kinds are their own options.
 */
public class ParticleType<T extends ParticleOptions> implements ParticleOptions {

    private final String id;

    public ParticleType(String id) {
        this.id = id;
    }

    @Override
    public ParticleType<?> getType() { return this; }

    @Override
    public String toString() { return "minecraft:" + id; }
}
