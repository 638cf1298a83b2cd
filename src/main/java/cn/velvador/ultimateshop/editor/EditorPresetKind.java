/*
 * Closed set of editor preset kinds, from whole shop or menu roots down to single action and
 * condition entries.
 */
package cn.velvador.ultimateshop.editor;

public enum EditorPresetKind {
    ROOT_SHOP,
    ROOT_MENU,
    UI_SECTION,
    VISIBILITY_SECTION,
    SHOP_ITEM,
    BUTTON_ENTRY,
    LIMITS_SECTION,
    CLICK_EVENT_SECTION,
    SINGLE_THING,
    ACTION_ENTRY,
    CONDITION_ENTRY
}
