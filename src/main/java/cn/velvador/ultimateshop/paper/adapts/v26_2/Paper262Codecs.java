/*
 * Gives the registry passed to registerCodecs a new sulfur cube content codec, the only codec this
 * version set adds.
 */
package cn.velvador.ultimateshop.paper.adapts.v26_2;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodecRegistry;
import cn.velvador.ultimateshop.paper.adapts.VersionCodecs;

/**
 * Registers the Paper 26.2 component codecs.
 */
public class Paper262Codecs implements VersionCodecs {

    @Override
    public void registerCodecs(ComponentCodecRegistry registry) {
        registry.register(new SulfurCubeContentCodec());
    }
}
