/*
 * Registers the attribute and equippable component codecs with the shared codec registry for this
 * version group.
 */
package cn.velvador.ultimateshop.paper.adapts.v1_21_6;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodecRegistry;
import cn.velvador.ultimateshop.paper.adapts.VersionCodecs;

public class Paper1216Codecs implements VersionCodecs {
    @Override
    public void registerCodecs(ComponentCodecRegistry registry) {
        registry.register(new AttributesCodec());
        registry.register(new EquippableCodec());
    }
}
