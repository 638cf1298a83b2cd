/*
 * Registers the damage-resistant and blocks-attacks codecs with the shared codec registry so both
 * components are handled for this version group.
 */
package cn.velvador.ultimateshop.paper.adapts.v26_1;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodecRegistry;
import cn.velvador.ultimateshop.paper.adapts.VersionCodecs;

public class Paper261Codecs implements VersionCodecs {
    @Override
    public void registerCodecs(ComponentCodecRegistry registry) {
        registry.register(new DamageResistantCodec());
        registry.register(new BlocksAttacksCodec());
    }
}
