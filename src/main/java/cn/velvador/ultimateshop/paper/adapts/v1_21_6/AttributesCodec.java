/*
 * Translates the item attribute-modifiers data component between YAML configuration and an
 * ItemStack. apply gathers entries under "attributes", which may be a list of maps or a section of
 * subsections keyed by attribute type. It turns each valid entry into an attribute and a modifier,
 * then replaces the item's component with one built from them. write does the reverse and emits
 * the list-of-maps form, so saved output is read back through apply's list branch. Display
 * settings are read and written only when the CommonUtil version check passes.
 */
package cn.velvador.ultimateshop.paper.adapts.v1_21_6;

import cn.velvador.ultimateshop.paper.adapts.ComponentCodec;
import cn.velvador.ultimateshop.paper.utils.PaperTextUtil;
import cn.velvador.ultimateshop.utils.CommonUtil;

import com.google.common.base.Enums;

import io.papermc.paper.datacomponent.DataComponentTypes;
import io.papermc.paper.datacomponent.item.ItemAttributeModifiers;
import io.papermc.paper.datacomponent.item.attribute.AttributeModifierDisplay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Registry;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;

public class AttributesCodec implements ComponentCodec {

    @Override
    public String getIdentifier() {
        return "attributes";
    }

    @Override
    public void apply(ItemStack item, Player player, ConfigurationSection section, String... args) {
        // getMapList gives the list-of-maps form and leaves out non-map elements. It is copied
        // into a mutable list so that entries from the section form can be appended below.
        List<Map<?, ?>> attributes = new ArrayList<>(section.getMapList("attributes"));

        if (!section.isList("attributes")) {
            ConfigurationSection attributesKey = section.getConfigurationSection("attributes");
            if (attributesKey != null) {
                for (String attribute : attributesKey.getKeys(false)) {
                    ConfigurationSection attributeSection = attributesKey.getConfigurationSection(attribute);
                    if (attributeSection == null) {
                        continue;
                    }
                    // Copies the subsection's direct values, then sets type to the subsection key,
                    // so the key wins over any type written inside it. For example, subsection foo
                    // with amount 5 becomes {amount=5, type=foo}.
                    Map<String, Object> attributeData = new LinkedHashMap<>(attributeSection.getValues(false));
                    attributeData.put("type", attribute);
                    attributes.add(attributeData);
                }
            }
        }

        // A present list, even an empty one, falls through and sets an empty modifier component.
        // Only a missing or unusable value leaves the item untouched.
        if (!section.isList("attributes") && attributes.isEmpty()) {
            return;
        }
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.itemAttributes();
        for (Map<?, ?> attributeData : attributes) {
            // Entries are skipped without error when type is absent or does not resolve in the
            // attribute registry.
            Object attributeType = attributeData.get("type");
            if (attributeType == null) {
                continue;
            }
            String attribute = attributeType.toString();
            Attribute attributeInst = Registry.ATTRIBUTE.get(CommonUtil.parseNamespacedKey(attribute));
            if (attributeInst == null) {
                continue;
            }

            // Loads the raw map into an in-memory section so the typed getters can be used; for
            // example, a missing amount reads as 0.0.
            ConfigurationSection subSection = new MemoryConfiguration();
            for (Map.Entry<?, ?> attributeEntry : attributeData.entrySet()) {
                subSection.set(attributeEntry.getKey().toString(), attributeEntry.getValue());
            }

            String attribName = subSection.getString("name");
            double attribAmount = subSection.getDouble("amount");
            String attribOperation = subSection.getString("operation");
            String attribSlot = subSection.getString("slot");
            String attribDisplayMode = subSection.getString("display-mode");

            // Slot defaults to ANY, and an unrecognised slot name also keeps ANY rather than
            // skipping the entry.
            EquipmentSlotGroup slot = EquipmentSlotGroup.ANY;

            if (attribSlot != null) {
                EquipmentSlotGroup targetSlot = EquipmentSlotGroup.getByName(attribSlot);
                if (targetSlot != null) {
                    slot = targetSlot;
                }
            }

            // name and operation are required, and the name becomes the modifier's namespaced key.
            if (attribName == null || attribOperation == null) {
                continue;
            }

            // Operation must match an enum constant name exactly. Anything else, such as
            // add_number in lower case, falls back to ADD_NUMBER.
            AttributeModifier modifier = new AttributeModifier(
                    CommonUtil.parseNamespacedKey(attribName),
                    attribAmount,
                    Enums.getIfPresent(AttributeModifier.Operation.class, attribOperation).or(AttributeModifier.Operation.ADD_NUMBER),
                    slot
            );
            if (CommonUtil.getMinorVersion(21, 6)) {
                // Without display-mode, or with an unrecognised mode, the display stays hidden.
                // Modes are matched after upper-casing; RESET and DEFAULT are synonyms, and
                // OVERRIDE or TEXT parse display-text for the given player.
                AttributeModifierDisplay display = AttributeModifierDisplay.hidden();
                if (attribDisplayMode != null) {
                    display = switch (attribDisplayMode.toUpperCase()) {
                        case "HIDDEN" -> AttributeModifierDisplay.hidden();
                        case "RESET", "DEFAULT" -> AttributeModifierDisplay.reset();
                        case "OVERRIDE", "TEXT" ->
                                AttributeModifierDisplay.override(PaperTextUtil.modernParse(subSection.getString("display-text"), player));
                        default -> display;
                    };
                }
                // The same resolved slot is passed both inside the modifier and to the builder.
                builder.addModifier(attributeInst, modifier, slot, display);
            } else {
                builder.addModifier(attributeInst, modifier, slot);
            }
        }

        // Replaces any existing attribute-modifier component with the built set instead of merging
        // into it.
        item.setData(DataComponentTypes.ATTRIBUTE_MODIFIERS, builder.build());
    }

    @Override
    public void write(ItemStack item, ConfigurationSection section) {
        // Items whose component is still their default are skipped, so only customised modifiers
        // are saved.
        if (!item.isDataOverridden(DataComponentTypes.ATTRIBUTE_MODIFIERS)) {
            return;
        }
        ItemAttributeModifiers attributes = item.getData(DataComponentTypes.ATTRIBUTE_MODIFIERS);
        if (attributes == null) {
            return;
        }

        List<Map<String, Object>> attributeList = new ArrayList<>();
        for (ItemAttributeModifiers.Entry entry : attributes.modifiers()) {
            Attribute attribute = entry.attribute();
            AttributeModifier modifier = entry.modifier();
            EquipmentSlotGroup slot = entry.getGroup();
            AttributeModifierDisplay display = entry.display();

            Map<String, Object> attributeData = new LinkedHashMap<>();
            // type is the attribute key's value part, upper-cased and without its namespace, while
            // name keeps the modifier's full namespaced key string.
            attributeData.put("type", attribute.getKey().getKey().toUpperCase(Locale.ENGLISH));
            attributeData.put("name", modifier.getKey().asString());
            attributeData.put("amount", modifier.getAmount());
            attributeData.put("operation", modifier.getOperation().name());
            attributeData.put("slot", slot.toString());

            if (CommonUtil.getMinorVersion(21, 6)) {
                // Default is written as RESET, and any other display type falls back to DEFAULT;
                // apply reads both as reset.
                if (display instanceof AttributeModifierDisplay.Hidden) {
                    attributeData.put("display-mode", "HIDDEN");
                } else if (display instanceof AttributeModifierDisplay.Default) {
                    attributeData.put("display-mode", "RESET");
                } else if (display instanceof AttributeModifierDisplay.OverrideText displayText) {
                    attributeData.put("display-mode", "OVERRIDE");
                    attributeData.put("display-text", PaperTextUtil.changeToString(displayText.text()));
                } else {
                    attributeData.put("display-mode", "DEFAULT");
                }
            }

            attributeList.add(attributeData);
        }

        // Always writes the list form, which overwrites any section form stored under the same
        // key.
        section.set("attributes", attributeList);
    }
}
