package net.minecraft.core.particles;

/**
 * Stand-in for Minecraft's PowerParticleOption: a particle kind with a power value.
 */
public record PowerParticleOption(ParticleType<?> type, float power) implements ParticleOptions {

    public static PowerParticleOption create(ParticleType<?> type, float power) {
        return new PowerParticleOption(type, power);
    }

    @Override
    public ParticleType<?> getType() { return type; }
}
