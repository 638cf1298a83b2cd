// Stand-in for Paper's PotPatternType: a decorated pot pattern, named by its key.
package io.papermc.paper.block.pot;

import net.kyori.adventure.key.Key;

public record PotPatternType(Key key) {
}
