// Stand-in for Paper's DataComponentTypes: the item components the plugin reads and writes.
package io.papermc.paper.datacomponent;

import io.papermc.paper.block.pot.PotPatternType;
import io.papermc.paper.datacomponent.item.BlocksAttacks;
import io.papermc.paper.datacomponent.item.DamageResistant;
import io.papermc.paper.datacomponent.item.Equippable;
import io.papermc.paper.datacomponent.item.ItemAttributeModifiers;
import io.papermc.paper.datacomponent.item.MobVisibility;
import io.papermc.paper.datacomponent.item.SignText;
import io.papermc.paper.datacomponent.item.SulfurCubeContent;
import io.papermc.paper.datacomponent.item.SwingAnimation;
import io.papermc.paper.datacomponent.item.VillagerFood;
import org.bukkit.DyeColor;

public final class DataComponentTypes {
    /**
     * The types here are plain records made in this class and equal by their key string, whereas
     * Paper's DataComponentTypes fetches each type from the server's data component registry.
     */
    private record ValuedType<T>(String key) implements DataComponentType.Valued<T> {}

    private record FlagType(String key) implements DataComponentType.NonValued {}

    public static final DataComponentType.Valued<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS = new ValuedType<>("attribute_modifiers");
    public static final DataComponentType.Valued<Equippable> EQUIPPABLE = new ValuedType<>("equippable");
    public static final DataComponentType.Valued<BlocksAttacks> BLOCKS_ATTACKS = new ValuedType<>("blocks_attacks");
    public static final DataComponentType.Valued<DamageResistant> DAMAGE_RESISTANT = new ValuedType<>("damage_resistant");
    public static final DataComponentType.Valued<SulfurCubeContent> SULFUR_CUBE_CONTENT = new ValuedType<>("sulfur_cube_content");
    public static final DataComponentType.Valued<SwingAnimation> ATTACK_ANIMATION = new ValuedType<>("attack_animation");
    public static final DataComponentType.Valued<SwingAnimation> INTERACT_ANIMATION = new ValuedType<>("interact_animation");
    public static final DataComponentType.Valued<DyeColor> CUSHION_COLOR = new ValuedType<>("cushion_color");
    public static final DataComponentType.Valued<VillagerFood> VILLAGER_FOOD = new ValuedType<>("villager_food");
    public static final DataComponentType.Valued<PotPatternType> PROVIDES_POTTERY_PATTERN = new ValuedType<>("provides_pottery_pattern");
    public static final DataComponentType.Valued<MobVisibility> MOB_VISIBILITY = new ValuedType<>("mob_visibility");
    public static final DataComponentType.Valued<SignText> SIGN_TEXT_FRONT = new ValuedType<>("sign_text_front");
    public static final DataComponentType.Valued<SignText> SIGN_TEXT_BACK = new ValuedType<>("sign_text_back");
    public static final DataComponentType.NonValued WAXED = new FlagType("waxed");

    private DataComponentTypes() {
    }
}
