/*
 * Builds an "ore" resource pack for Dialog menus. regenerate waits for the material mapping if
 * needed, then walks every shop menu and menu that selects the ore layout and records the
 * backgrounds and icons they need in a usage object. An async task then copies custom and vanilla
 * textures into a cache and writes the pack folder. A shared request counter, bumped by
 * regenerate, reload and disable, makes older pending work abandon itself, and a lock lets only
 * one generation run at a time. After a successful build, that usage answers hasIcon.
 */
package cn.velvador.ultimateshop.managers;

import cn.velvador.ultimateshop.UltimateShop;
import cn.velvador.ultimateshop.gui.MenuUILayout;
import cn.velvador.ultimateshop.methods.GenerateDialogPack;
import cn.velvador.ultimateshop.objects.ObjectShop;
import cn.velvador.ultimateshop.objects.buttons.AbstractButton;
import cn.velvador.ultimateshop.objects.buttons.ObjectItem;
import cn.velvador.ultimateshop.objects.dialog.DialogFontUtil;
import cn.velvador.ultimateshop.objects.dialog.ObjectDialogPackUsage;
import cn.velvador.ultimateshop.objects.dialog.ObjectDialogTemplate;
import cn.velvador.ultimateshop.objects.menus.ObjectMenu;
import cn.velvador.ultimateshop.utils.CommonUtil;
import cn.velvador.ultimateshop.utils.SchedulerUtil;
import cn.velvador.ultimateshop.utils.TextUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Generates a ready-to-load resource pack for ore mode.
 */
public class DialogPackManager extends AbstractManager {

    /**
     * Static handle to the most recently constructed instance, assigned in the constructor.
     */
    public static DialogPackManager dialogPackManager;

    /**
     * Each regenerate call takes the next number; a pending step continues only while the counter
     * still equals its number, so any later increment cancels it.
     */
    private final AtomicLong requests = new AtomicLong();

    /**
     * Held for the whole of generatePack so two async tasks never write the texture cache and pack
     * folder at once.
     */
    private final Object generationLock = new Object();

    /**
     * Volatile because it is read from async tasks and future callbacks as well as the thread that
     * sets it.
     */
    private volatile boolean stopped;

    /**
     * Null until the first successful generation, so hasIcon answers false before then; replaced
     * only when generateFolder reports success.
     */
    private volatile ObjectDialogPackUsage publishedUsage;

    public DialogPackManager() {
        dialogPackManager = this;
    }

    @Override
    public void onInit() {
        // A null sender sends no player feedback, and a null format means the pack format is
        // resolved automatically.
        regenerate(null, null);
    }

    @Override
    public void onPluginReload() {
        // Only invalidates in-flight generations; it does not start a new one.
        requests.incrementAndGet();
    }

    @Override
    public void onPluginDisable() {
        // The stop flag is set before the counter bump, so every check that sees either one gives
        // up.
        stopped = true;
        requests.incrementAndGet();
    }

    public static boolean usesOre(ConfigurationSection config) {
        // False for a null section, when Dialog menus are off globally, or when this menu's
        // dialog.enabled is false (it defaults to true); otherwise the layout name is compared
        // ignoring case.
        if (config == null || !ConfigManager.configManager.getBoolean("menu.dialog.enabled")
                || !config.getBoolean("dialog.enabled", true)) {
            return false;
        }
        return "ore".equalsIgnoreCase(ConfigManager.configManager.getDialogLayout(config));
    }

    public static boolean usesOre(ObjectMenu menu) {
        return menu != null
                && menu.supportsGraphicalRenderer("ore")
                && usesOre(menu.getConfig());
    }

    public static boolean showsItemIcon() {
        ConfigurationSection ore = ConfigManager.configManager.getSection("menu.dialog.ore");
        // Defaults to true when the ore section or the key is absent.
        return ore == null || ore.getBoolean("show-item-icon.enabled", true);
    }

    public static boolean hidesOneIconAmount() {
        ConfigurationSection ore = ConfigManager.configManager.getSection("menu.dialog.ore");
        return ore == null || ore.getBoolean("show-item-icon.auto-hide-one", true);
    }

    public void regenerate(CommandSender sender, Integer requestedFormat) {
        long request = requests.incrementAndGet();
        // The request number was already taken above, so even this early exit cancels any earlier
        // pending generation.
        if (!ConfigManager.configManager.getBoolean("menu.dialog.enabled") || !CommonUtil.getMinorVersion(21, 9)) {
            if (sender != null) {
                TextUtil.sendMessage(sender instanceof Player player ? player : null,
                        TextUtil.pluginPrefix() + " §eOre resource pack generation requires enabled Dialog menus on Paper 1.21.9+.");
            }
            return;
        }
        // Product icons come from the material mapping, so it must be ready before collecting.
        CompletableFuture<Map<String, String>> mapping = MinecraftResourceManager.minecraftResourceManager.requestMaterialMapping();
        // A mapping that is pending or failed restarts the process through onPreparationDone; a
        // failed future calls back at once with its exception, which is reported instead of
        // retried.
        if (!mapping.isDone() || mapping.isCompletedExceptionally()) {
            mapping.whenComplete((result, exception) -> onPreparationDone(request, sender, requestedFormat, result, exception));
            return;
        }
        // Collection runs on the calling thread; only the pack writing below is moved off it.
        ObjectDialogPackUsage usage = new ObjectDialogPackUsage();
        for (ObjectShop shop : ConfigManager.configManager.getShops()) {
            if (shopUsesOre(shop)) {
                collectMenu(shop.getShopMenuObject(), usage, true);
            }
        }
        for (ObjectMenu menu : ConfigManager.configManager.getMenus()) {
            if (menuUsesOre(menu)) {
                collectMenu(menu, usage, false);
            }
        }
        Path data = UltimateShop.instance.getDataFolder().toPath();
        // Zero tells generatePack to use the automatically resolved pack format.
        int format = requestedFormat == null ? 0 : requestedFormat;
        Bukkit.getScheduler().runTaskAsynchronously(UltimateShop.instance,
                () -> generatePack(request, format, data, usage, sender));
    }

    private void collectMenu(ObjectMenu menu, ObjectDialogPackUsage usage, boolean shop) {
        MenuUILayout layout = new MenuUILayout(menu.getConfig());
        if (!layout.isValid()) {
            return;
        }
        // Each button is arranged on its own, so every element yielded belongs to that single
        // button and its slot.
        for (Map.Entry<Integer, List<AbstractButton>> entry : menu.getPossibleUiButtons("ore").entrySet()) {
            for (AbstractButton button : entry.getValue()) {
                MenuUILayout.Entry candidate = new MenuUILayout.Entry(entry.getKey(),
                        button.getButtonConfig(), button instanceof ObjectItem);
                for (MenuUILayout.Element element : layout.arrange(List.of(candidate))) {
                    ObjectDialogTemplate template = ObjectDialogTemplate.fromUi(menu.getConfig(), element, button.getButtonConfig());
                    if (!template.isValid()) {
                        continue;
                    }
                    Set<Integer> offsets = getVerticalOffsets(template, layout);
                    boolean card = element.appearance().equals("card");
                    // A background is registered for both values of the third argument, so both
                    // variants end up in the pack.
                    usage.addBackground(template, card, true, offsets);
                    usage.addBackground(template, card, false, offsets);
                    // Icons are collected only for card elements, and only when item icons are
                    // enabled.
                    if (!card || !showsItemIcon()) {
                        continue;
                    }
                    // Item buttons supply their possible sprites; other buttons have icons
                    // gathered from their display-item section.
                    if (button instanceof ObjectItem item) {
                        for (String sprite : item.getDisplayItemObject().getPossibleSprites()) {
                            usage.addIcon(template, DialogFontUtil.getIconTexture(sprite), offsets);
                        }
                    } else {
                        usage.collectDisplayIcons(template, button.getButtonConfig().getConfigurationSection("display-item"), offsets);
                    }
                }
            }
        }
        // Pagination elements get backgrounds only and are never cards.
        for (MenuUILayout.Element element : layout.getPaginationElements()) {
            ObjectDialogTemplate template = ObjectDialogTemplate.fromUi(menu.getConfig(), element);
            usage.addBackground(template, false, true, getVerticalOffsets(template, layout));
            usage.addBackground(template, false, false, getVerticalOffsets(template, layout));
        }
        ConfigurationSection header = layout.getUi().getConfigurationSection("layout.header");
        if (header == null) {
            return;
        }
        // Every enabled header entry except the title becomes a button element with a fixed height
        // of 27, a default width of 108 and an index of -1.
        for (String key : header.getKeys(false)) {
            if (key.equals("title")) {
                continue;
            }
            ConfigurationSection settings = header.getConfigurationSection(key);
            if (settings == null || !settings.getBoolean("enabled", true)) {
                continue;
            }
            MenuUILayout.Element element = new MenuUILayout.Element(-1, "header:" + key,
                    "button", new MenuUILayout.Box(settings.getInt("x"), settings.getInt("y"),
                    settings.getInt("width", 108), 27), -1);
            ObjectDialogTemplate template = ObjectDialogTemplate.fromUi(menu.getConfig(), element);
            usage.addBackground(template, false, true, getVerticalOffsets(template, layout));
            usage.addBackground(template, false, false, getVerticalOffsets(template, layout));
        }
    }

    /**
     * Lists every multiple of 9 at which the template still fits inside the layout height. For
     * example, a template of height 27 in a layout of height 54 gives 0, 9, 18 and 27, since 36 +
     * 27 exceeds 54. A template taller than the layout gives an empty set.
     */
    private Set<Integer> getVerticalOffsets(ObjectDialogTemplate template, MenuUILayout layout) {
        Set<Integer> offsets = new HashSet<>();
        for (int position = 0; position + template.getHeight() <= layout.getHeight();
             position += 9) {
            offsets.add(position);
        }
        return offsets;
    }

    public boolean hasIcon(String id, int position) {
        // The volatile field is read once, so a publish on another thread cannot swap it between
        // the null check and the lookup.
        ObjectDialogPackUsage usage = publishedUsage;
        return usage != null && usage.hasIcon(id, position);
    }

    private void reportPreparationFailure(CommandSender sender, Throwable exception) {
        String message = "§cError: Unable to prepare Ore resources: " + exception.getMessage();

        ErrorManager.errorManager.sendErrorMessage(message);
        if (sender instanceof Player player) {
            TextUtil.sendMessage(player, TextUtil.pluginPrefix() + " " + message);
        }
    }

    private void cacheCustomIcons(Path supplied, Path cache, Set<String> icons) throws IOException {
        for (String icon : icons) {
            // Namespaced vanilla icons are skipped here; cacheVanillaIcons handles them.
            if (icon.startsWith("minecraft:")) {
                continue;
            }
            String id = DialogFontUtil.getIconId(icon) + ".png";
            Path source = supplied.resolve(id).normalize();
            Path destination = cache.resolve(id).normalize();
            // Both normalized paths must stay inside their directories. Otherwise the whole
            // generation fails with an IOException instead of reading or writing elsewhere.
            if (!source.startsWith(supplied) || !destination.startsWith(cache)) {
                throw new IOException("Invalid icon path");
            }
            // A custom icon with no supplied file is skipped silently.
            if (Files.isRegularFile(source)) {
                Files.createDirectories(destination.getParent());
                Files.copy(source, destination, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private void cacheVanillaIcons(Path textures, Set<String> icons) throws Exception {
        // Maps each requested icon to its cache file path, keyed in sorted order, and hands the
        // whole set to the resource manager in one call.
        Map<String, Path> requested = new TreeMap<>();
        for (String icon : icons) {
            requested.put(icon, textures.resolve(DialogFontUtil.getIconId(icon) + ".png"));
        }

        MinecraftResourceManager.minecraftResourceManager.cacheTextures(requested);
    }

    private void generatePack(long request, int format, Path data, ObjectDialogPackUsage usage,
                              CommandSender sender) {
        synchronized (generationLock) {
            // Re-checked after taking the lock, since a newer request or a shutdown may have
            // arrived while this task waited.
            if (stopped || requests.get() != request) {
                return;
            }
            try {
                // Zero means no format was requested, so the pack format comes from
                // CommonUtil.getPackFormat.
                int resolved = format == 0 ? CommonUtil.getPackFormat() : format;
                Path textures = MinecraftResourceManager.minecraftResourceManager.getTextureDirectory();
                cacheCustomIcons(data.resolve("textures"), textures, usage.getTextures());
                cacheVanillaIcons(textures, usage.getTextures());
                // Caching can take a while, so cancellation is checked again before the pack is
                // written. The supplier passed below lets generateFolder stop partway through as
                // well.
                if (stopped || requests.get() != request) {
                    return;
                }
                if (GenerateDialogPack.generateFolder(data.resolve("pack"), usage, resolved, textures,
                        () -> !stopped && requests.get() == request)) {
                    publishedUsage = usage;
                    String message = TextUtil.pluginPrefix() + " §aGenerated Ore resource pack in "
                            + data.resolve("pack") + " (format " + resolved
                            + "). Load the pack folder or merge pack/assets into your server pack.";
                    // A null sender sends the message to the console; a requesting player gets the
                    // same text on their own scheduled thread.
                    TextUtil.sendMessage(null, message);
                    if (sender instanceof Player player) {
                        SchedulerUtil.runSync(player, () -> TextUtil.sendMessage(player, message));
                    }
                }
            } catch (Exception exception) {
                String message = "§cError: Failed to generate Ore resource pack: " + exception.getMessage();
                // Error reporting is moved back through SchedulerUtil.runSync because this code
                // runs on an async thread.
                SchedulerUtil.runSync(() -> ErrorManager.errorManager.sendErrorMessage(message));
                if (sender instanceof Player player) {
                    SchedulerUtil.runSync(player, () -> TextUtil.sendMessage(player, TextUtil.pluginPrefix() + " " + message));
                }
            }
        }
    }

    private void onPreparationDone(long request, CommandSender sender, Integer requestedFormat,
                                   Map<String, String> result, Throwable exception) {
        // This callback runs on whichever thread completes the future. Checking here drops stale
        // results early, and checking again inside the scheduled task catches a reload or disable
        // that happens in between.
        if (stopped || requests.get() != request) {
            return;
        }
        SchedulerUtil.runSync(() -> {
            if (stopped || requests.get() != request) {
                return;
            }
            if (exception == null) {
                // Re-entering regenerate takes a fresh request number; with the mapping now
                // complete, it goes straight on to collection.
                regenerate(sender, requestedFormat);
            } else {
                reportPreparationFailure(sender, exception);
            }
        });
    }

    private static boolean shopUsesOre(ObjectShop shop) {
        // Shops without a menu object are skipped rather than passed to usesOre.
        return shop.getShopMenuObject() != null && usesOre(shop.getShopMenuObject());
    }

    private static boolean menuUsesOre(ObjectMenu menu) {
        return usesOre(menu);
    }
}
