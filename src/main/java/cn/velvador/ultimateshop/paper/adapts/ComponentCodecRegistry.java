/*
 * Builds the list of item component codecs for the running server version and runs all of them, in
 * one fixed order, when an item is read from or written to a configuration section. The
 * constructor publishes the new registry as the shared instance. It then lets each supported
 * version's codec set register, oldest first. Codecs are keyed by identifier, so a newer set can
 * take over an identifier from an older one. apply and write hand the whole section to every
 * codec, and each codec works on its own part of it.
 */
package cn.velvador.ultimateshop.paper.adapts;

import cn.velvador.ultimateshop.paper.adapts.v1_21_6.Paper1216Codecs;
import cn.velvador.ultimateshop.paper.adapts.v26_1.Paper261Codecs;
import cn.velvador.ultimateshop.paper.adapts.v26_2.Paper262Codecs;
import cn.velvador.ultimateshop.paper.adapts.v26_3.Paper263Codecs;
import cn.velvador.ultimateshop.utils.CommonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * The codecs of the running server version, one per identifier, in registration order.
 */
public class ComponentCodecRegistry {

    /**
     * Shared instance, assigned by the constructor, so the most recently constructed registry is
     * the one others reach.
     */
    public static ComponentCodecRegistry componentCodecRegistry;

    private final Map<String, ComponentCodec> codecs = new LinkedHashMap<>();

    public ComponentCodecRegistry() {
        componentCodecRegistry = this;
        // The checks add up rather than exclude one another, and getMinorVersion(21, 6) also holds
        // on year-numbered versions. On 26.2, for example, the 1.21.6, 26.1 and 26.2 sets all
        // register, in that order, so the newest set's codec wins any shared identifier.
        if (CommonUtil.getMinorVersion(21, 6)) {
            new Paper1216Codecs().registerCodecs(this);
        }
        if (CommonUtil.getYearVersion(26, 1, 0)) {
            new Paper261Codecs().registerCodecs(this);
        }
        if (CommonUtil.getYearVersion(26, 2, 0)) {
            new Paper262Codecs().registerCodecs(this);
        }
        if (CommonUtil.getYearVersion(26, 3, 0)) {
            new Paper263Codecs().registerCodecs(this);
        }
    }

    /**
     * A codec with the same identifier as an earlier one replaces it.
     */
    public void register(ComponentCodec codec) {
        // Replacing an existing key keeps that key's first position in the LinkedHashMap, so the
        // run order stays the order of first registration.
        codecs.put(codec.getIdentifier(), codec);
    }

    /**
     * Each codec receives the full section and the same args, and takes out only its own
     * subsection, as EquippableCodec does with "equippable".
     */
    public void apply(ItemStack item, Player player, ConfigurationSection section, String... args) {
        for (ComponentCodec codec : codecs.values()) {
            codec.apply(item, player, section, args);
        }
    }

    /**
     * Every codec writes into the same target and creates its own subsection there only when it
     * has something to record.
     */
    public void write(ItemStack item, ConfigurationSection section) {
        for (ComponentCodec codec : codecs.values()) {
            codec.write(item, section);
        }
    }
}
