/*
 * Adds this version's ten codecs to the registry passed to registerCodecs, with a new instance of
 * each on every call.
 */
package cn.velvador.ultimateshop.paper.adapts.v26_3;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodecRegistry;
import cn.velvador.ultimateshop.paper.adapts.VersionCodecs;

/**
 * Registers the Paper 26.3 component codecs.
 */
public class Paper263Codecs implements VersionCodecs {

    @Override
    public void registerCodecs(ComponentCodecRegistry registry) {
        registry.register(new AttackAnimationCodec());
        registry.register(new InteractAnimationCodec());
        // The swing animation codec sets the attack and interact components only when the config
        // has no dedicated block for them, so either way the dedicated block wins regardless of
        // the order here.
        registry.register(new SwingAnimationCodec());
        registry.register(new WaxedCodec());
        registry.register(new CushionColorCodec());
        registry.register(new VillagerFoodCodec());
        registry.register(new ProvidesPotteryPatternCodec());
        registry.register(new MobVisibilityCodec());
        registry.register(new SignTextFrontCodec());
        registry.register(new SignTextBackCodec());
    }
}
