/*
 * Stops server-side damage to the entity that HerobrineManager treats as Herobrine. It hooks the
 * start of LivingEntity.hurtServer, and when the entity is a Mannequin whose UUID isHerobrine
 * accepts, it reports the hit through onHerobrineAttacked and returns false, so the normal damage
 * code never runs.
 */
package com.g280.hreturn.mixin;

import com.g280.hreturn.HerobrineManager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.Mannequin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class HerobrineInvulnerableMixin {

    @Inject(method = "hurtServer", at = @At("HEAD"), cancellable = true)
    private void hreturn$herobrineHurt(ServerLevel level, DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        //noinspection ConstantConditions
        if ((Object) this instanceof Mannequin mannequin && HerobrineManager.isHerobrine(mannequin.getUUID())) {
            HerobrineManager.onHerobrineAttacked(mannequin);
            cir.setReturnValue(false);
        }
    }
}
