// Stand-in for Paper's VillagerFood item component (a plain value).
package io.papermc.paper.datacomponent.item;

public record VillagerFood(int nutrition) {
    public static VillagerFood villagerFood(int nutrition) {
        return new VillagerFood(nutrition);
    }
}
