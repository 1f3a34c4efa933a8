/*
 * Injects at the start of method_11079 in class_634, passing each incoming class_2761 packet to
 * ServerTpsEstimator.onWorldTimeUpdate before the original handler runs.
 */
package com.solraro.amilagging.mixin;

import com.solraro.amilagging.ServerTpsEstimator;

import net.minecraft.class_2761;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
abstract class ClientPlayNetworkHandlerMixin {
	@Inject(method = "method_11079", at = @At("HEAD"))
	private void amILagging$onWorldTimeUpdate(class_2761 packet, CallbackInfo ci) {
		ServerTpsEstimator.onWorldTimeUpdate(packet);
	}
}
