package cn.velvador.ultimateshop.objects;

import java.util.List;

/**
 * A condition of a menu or button: the permissions a player must all hold.
 */
public class ObjectCondition {

    private final List<String> permissions;

    public ObjectCondition(List<String> permissions) {
        this.permissions = permissions;
    }

    public boolean getAllBoolean(ObjectThingRun thingRun) {
        return permissions.stream().allMatch(thingRun.getPlayer()::hasPermission);
    }
}
