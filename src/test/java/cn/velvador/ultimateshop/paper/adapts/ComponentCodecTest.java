/*
 * Builds items from YAML with BuildItem and writes them back with DebuildItem, checking the data
 * component codecs. It covers which codecs run for a given minecraft.version system property, the
 * version checks inside single codecs, and how unknown or partial entries are skipped. start()
 * sets the property before the server starts. The @AfterEach hook clears it, so one test's version
 * cannot leak into the next.
 */
package cn.velvador.ultimateshop.paper.adapts;

import static cn.velvador.ultimateshop.TestServer.yaml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.velvador.ultimateshop.TestServer;
import cn.velvador.ultimateshop.methods.Items.BuildItem;
import cn.velvador.ultimateshop.methods.Items.DebuildItem;
import cn.velvador.ultimateshop.paper.adapts.v1_21_6.AttributesCodec;
import cn.velvador.ultimateshop.paper.adapts.v26_1.BlocksAttacksCodec;
import cn.velvador.ultimateshop.paper.adapts.v26_1.DamageResistantCodec;
import cn.velvador.ultimateshop.paper.adapts.v26_3.WaxedCodec;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ItemAttributeModifiers;
import io.papermc.paper.datacomponent.item.SwingAnimation;
import io.papermc.paper.datacomponent.item.attribute.AttributeModifierDisplay;
import io.papermc.paper.registry.tag.Tag;

import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.DyeColor;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.StandInServer;

class ComponentCodecTest {

    /**
     * One section that touches each codec key. {owner} placeholders are filled from the pairs
     * passed to buildItemStack. sign-text-back names an unknown colour on purpose, and
     * mob-visibility mixes bare and namespaced entity ids.
     */
    static final String EVERY_KEY = """
            material: DIAMOND_SWORD
            amount: 2
            name: '&bBlade <bold>of</bold> {owner}'
            lore: ['<gray>First', 'Second']
            attributes:
              - {type: ATTACK_DAMAGE, name: sharp, amount: 5.0, operation: ADD_NUMBER, slot: mainhand, display-mode: OVERRIDE, display-text: '<red>+5'}
            equippable: {slot: head, equip-sound: item.armor.equip_iron, asset-id: iron, dispensable: false, damage-on-hurt: false}
            blocks-attacks: {block-delay-seconds: 0.5, disable-cooldown-scale: 2.0, block-sound: item.shield.block, bypassed-by: 'minecraft:is_fire'}
            damage-resistant: ['minecraft:lava', 'minecraft:in_fire']
            sulfur-cube-content: {material: APPLE, name: 'Core of {owner}'}
            attack-animation: {type: stab, duration: 8}
            interact-animation: {type: whack}
            waxed: true
            cushion-color: red
            villager-food: 4
            provides-pottery-pattern: angler
            mob-visibility: {entities: [zombie, 'minecraft:skeleton'], visibility: 0.5}
            sign-text-front: {lines: ['Hello {owner}', '', '', ''], color: blue, glowing: true}
            sign-text-back: {lines: [Back], color: nosuch}
            """;

    @AfterEach
    void resetVersion() {
        System.clearProperty("minecraft.version");
    }

    /**
     * The property is set before startup so both the server and the codecs see the chosen version.
     */
    static Player start(String version) throws Exception {
        System.setProperty("minecraft.version", version);
        StandInServer server = TestServer.start();
        return TestServer.join(server, "Alex");
    }

    @Test
    void everyCodecRoundTripsThroughBuildAndDebuild() throws Exception {
        Player player = start("26.3");
        // The trailing "owner" pair fills {owner} in the item name and in the nested sulfur-cube
        // item's name.
        ItemStack item = BuildItem.buildItemStack(player, yaml(EVERY_KEY), 1, "owner", "Alex");
        assertEquals(Material.DIAMOND_SWORD, item.getType());
        assertEquals(2, item.getAmount());
        // The & code and the <bold> tags are rendered rather than kept as text, so the plain text
        // is only the words with the placeholder filled in.
        assertEquals("Blade of Alex", PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName()));
        // Paper's keys refuse capitals; the upper-case type is read in any case and written upper-case.
        assertEquals(Attribute.ATTACK_DAMAGE, item.getData(DataComponentTypes.ATTRIBUTE_MODIFIERS).modifiers().get(0).attribute());
        assertEquals(EquipmentSlot.HEAD, item.getData(DataComponentTypes.EQUIPPABLE).slot());
        assertFalse(item.getData(DataComponentTypes.EQUIPPABLE).dispensable());
        // A bypassed-by value naming "minecraft:is_fire" becomes a damage-type tag.
        assertInstanceOf(Tag.class, item.getData(DataComponentTypes.BLOCKS_ATTACKS).bypassedBy());
        assertEquals(2, item.getData(DataComponentTypes.DAMAGE_RESISTANT).types().values().size());
        assertEquals("Core of Alex", PlainTextComponentSerializer.plainText().serialize(
                item.getData(DataComponentTypes.SULFUR_CUBE_CONTENT).absorbedItem().getItemMeta().displayName()));
        assertEquals(new SwingAnimation(SwingAnimation.Animation.STAB, 8), item.getData(DataComponentTypes.ATTACK_ANIMATION));
        assertTrue(item.hasData(DataComponentTypes.WAXED));
        assertEquals(DyeColor.RED, item.getData(DataComponentTypes.CUSHION_COLOR));
        assertEquals(4, item.getData(DataComponentTypes.VILLAGER_FOOD).nutrition());
        assertEquals(0.5f, item.getData(DataComponentTypes.MOB_VISIBILITY).visibility());
        // The unknown colour "nosuch" on the back side falls back to black, while the front keeps
        // its glowing text.
        assertEquals(DyeColor.BLACK, item.getData(DataComponentTypes.SIGN_TEXT_BACK).color());
        assertTrue(item.getData(DataComponentTypes.SIGN_TEXT_FRONT).hasGlowingText());

        ConfigurationSection written = DebuildItem.debuildItem(item, new MemoryConfiguration());
        // The tag is written back as the same string it was read from.
        assertEquals("minecraft:is_fire", written.getString("blocks-attacks.bypassed-by"));
        assertEquals("ATTACK_DAMAGE", written.getMapList("attributes").get(0).get("type"));
        // Rebuilding from the written section gives an item equal to the first, so no key is lost
        // in the round trip.
        assertEquals(item, BuildItem.buildItemStack(player, written, 1));
    }

    @Test
    void onlyTheOlderCodecsActOnAnOlderServer() throws Exception {
        // On 1.21.6 only codecs for older versions act: attributes and equippable are applied,
        // while blocks-attacks, sulfur cube content and waxed are left off. The round trip still
        // matches.
        Player player = start("1.21.6");
        ItemStack item = BuildItem.buildItemStack(player, yaml(EVERY_KEY), 1);
        assertTrue(item.hasData(DataComponentTypes.ATTRIBUTE_MODIFIERS));
        assertTrue(item.hasData(DataComponentTypes.EQUIPPABLE));
        assertFalse(item.hasData(DataComponentTypes.BLOCKS_ATTACKS));
        assertFalse(item.hasData(DataComponentTypes.SULFUR_CUBE_CONTENT));
        assertFalse(item.hasData(DataComponentTypes.WAXED));
        assertEquals(item, BuildItem.buildItemStack(player, DebuildItem.debuildItem(item, new MemoryConfiguration()), 1));
    }

    @Test
    void versionGatesInsideTheCodecs() throws Exception {
        // On 1.21.5 the blocks-attacks component is applied, but without its bypassed-by tag.
        start("1.21.5");
        ItemStack item = new ItemStack(Material.SHIELD);
        new BlocksAttacksCodec().apply(item, null, yaml("blocks-attacks: {bypassed-by: 'minecraft:is_fire'}"));
        assertNull(item.getData(DataComponentTypes.BLOCKS_ATTACKS).bypassedBy());
        // A single string for damage-resistant is ignored; only the list form sets the component.
        new DamageResistantCodec().apply(item, null, yaml("damage-resistant: 'minecraft:is_fire'"));
        assertFalse(item.hasData(DataComponentTypes.DAMAGE_RESISTANT));
        new DamageResistantCodec().apply(item, null, yaml("damage-resistant: ['minecraft:lava']"));
        assertTrue(item.hasData(DataComponentTypes.DAMAGE_RESISTANT));
        ConfigurationSection written = new MemoryConfiguration();
        // On this version the writer omits damage-resistant even though the item carries it.
        new DamageResistantCodec().write(item, written);
        assertFalse(written.contains("damage-resistant"));

        AttributesCodec attributes = new AttributesCodec();
        // Before 1.21.6, display-mode is ignored: HIDDEN still gives the default display, and
        // nothing is written for it.
        attributes.apply(item, null, yaml("attributes: [{type: armor, name: a, operation: ADD_NUMBER, display-mode: HIDDEN}]"));
        assertInstanceOf(AttributeModifierDisplay.Default.class,
                item.getData(DataComponentTypes.ATTRIBUTE_MODIFIERS).modifiers().get(0).display());
        attributes.write(item, written);
        assertNull(written.getMapList("attributes").get(0).get("display-mode"));
        // The property changes without a restart. The same codec object then produces a hidden
        // display for an entry that names no display-mode, so the version is not fixed when the
        // codec is built.
        System.setProperty("minecraft.version", "1.21.6");
        attributes.apply(item, null, yaml("attributes: [{type: armor, name: a, operation: ADD_NUMBER}]"));
        assertInstanceOf(AttributeModifierDisplay.Hidden.class,
                item.getData(DataComponentTypes.ATTRIBUTE_MODIFIERS).modifiers().get(0).display());
    }

    @Test
    void attributesTakeTheListOrTheMapFormAndSkipIncompleteEntries() throws Exception {
        start("26.3");
        AttributesCodec codec = new AttributesCodec();
        ItemStack item = new ItemStack(Material.IRON_SWORD);
        // In the map form, each key names the attribute and overrides the entry's type. An unknown
        // operation falls back to ADD_NUMBER and an unknown slot to ANY. The armor entry lacks a
        // name and "nosuch" is no attribute, so both are skipped and one entry remains.
        codec.apply(item, null, yaml("""
                attributes:
                  attack_speed: {type: armor, name: fast, amount: 1.5, operation: nosuch, slot: nowhere}
                  armor: {amount: 2, operation: ADD_SCALAR}
                  nosuch: {name: x, operation: ADD_NUMBER}
                """));
        List<ItemAttributeModifiers.Entry> entries = item.getData(DataComponentTypes.ATTRIBUTE_MODIFIERS).modifiers();
        assertEquals(1, entries.size());
        assertEquals(Attribute.ATTACK_SPEED, entries.get(0).attribute());
        assertEquals(AttributeModifier.Operation.ADD_NUMBER, entries.get(0).modifier().getOperation());
        assertEquals(EquipmentSlotGroup.ANY, entries.get(0).getGroup());

        // An empty map leaves the existing component alone, while an empty list clears it to no
        // modifiers.
        codec.apply(item, null, yaml("attributes: {}"));
        assertEquals(1, item.getData(DataComponentTypes.ATTRIBUTE_MODIFIERS).modifiers().size());
        codec.apply(item, null, yaml("attributes: []"));
        assertTrue(item.getData(DataComponentTypes.ATTRIBUTE_MODIFIERS).modifiers().isEmpty());
    }

    @Test
    void animationsUnknownNamesVisibilityAndWaxedFollowTheirRules() throws Exception {
        Player player = start("26.3");
        // swing-animation feeds the interact animation, and an unknown attack type gives NONE with
        // duration 6. An unknown colour, an unknown slot and a visibility of 11 each leave their
        // component unset.
        ItemStack item = BuildItem.buildItemStack(player, yaml("""
                swing-animation: {type: stab, duration: 3}
                attack-animation: {type: nosuch}
                cushion-color: nosuch
                equippable: {slot: wings}
                mob-visibility: {entities: [zombie], visibility: 11}
                """), 1);
        assertEquals(new SwingAnimation(SwingAnimation.Animation.NONE, 6), item.getData(DataComponentTypes.ATTACK_ANIMATION));
        assertEquals(new SwingAnimation(SwingAnimation.Animation.STAB, 3), item.getData(DataComponentTypes.INTERACT_ANIMATION));
        assertFalse(item.isDataOverridden(DataComponentTypes.CUSHION_COLOR));
        assertFalse(item.isDataOverridden(DataComponentTypes.EQUIPPABLE));
        assertFalse(item.isDataOverridden(DataComponentTypes.MOB_VISIBILITY));
        // mob-visibility without entities is also left unset.
        assertFalse(BuildItem.buildItemStack(player, yaml("mob-visibility: {visibility: 1}"), 1)
                .isDataOverridden(DataComponentTypes.MOB_VISIBILITY));

        ConfigurationSection written = new MemoryConfiguration();
        // Waxed is written only while the component is present, and then as true.
        item.unsetData(DataComponentTypes.WAXED);
        new WaxedCodec().write(item, written);
        assertFalse(written.contains("waxed"));
        item.setData(DataComponentTypes.WAXED);
        new WaxedCodec().write(item, written);
        assertTrue(written.getBoolean("waxed"));
    }
}
