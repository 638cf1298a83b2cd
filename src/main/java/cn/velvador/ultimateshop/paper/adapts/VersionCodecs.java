package cn.velvador.ultimateshop.paper.adapts;

/**
 * The codecs of one server version.
 */
public interface VersionCodecs {

    void registerCodecs(ComponentCodecRegistry registry);
}
