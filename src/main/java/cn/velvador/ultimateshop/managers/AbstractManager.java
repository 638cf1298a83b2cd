package cn.velvador.ultimateshop.managers;

/**
 * A part of the plugin that the start creates; each step does nothing unless overridden.
 */
public abstract class AbstractManager {

    public void onInit() {
    }

    public void onPluginReload() {
    }

    public void onPluginDisable() {
    }
}
