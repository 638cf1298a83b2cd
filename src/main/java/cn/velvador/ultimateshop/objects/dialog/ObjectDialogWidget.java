package cn.velvador.ultimateshop.objects.dialog;

import java.util.List;

/**
 * A card or button of a dialog menu at its place: its texts (MiniMessage), its icon sprite and
 * the amount shown on it, whether it is selected, the action id its rows run (null when
 * disabled) and, for a selected product, the toolbar of its actions.
 */
public record ObjectDialogWidget(ObjectDialogTemplate getTemplate, int getX, int getY, boolean isProduct, String getName,
                                 List<String> getLore, List<String> getHoverLore, String getActionLabel, String getIcon,
                                 String getIconText, Boolean getShowSprite, boolean isSelected, String getActionId,
                                 List<ToolbarAction> getToolbar) {

    public record ToolbarAction(String id, String label) {}

    /**
     * Rows run the action, except a product's toolbar rows while its toolbar shows.
     */
    public boolean canClickRow(int row) {
        return getActionId != null && (!isProduct || getToolbar.isEmpty() || row < getTemplate.getDetailsRow());
    }
}
