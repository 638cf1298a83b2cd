package cn.velvador.ultimateshop.objects.buttons;

import java.util.List;

/**
 * A favourite product at a position of a favourite menu, shown for use or for editing.
 */
public class ObjectFavouriteResultButton extends ObjectSearchResultButton {

    private final int index;
    private final boolean editing;

    public ObjectFavouriteResultButton(ObjectItem item, int index, List<String> resultLore, boolean editing) {
        super(item, resultLore);
        this.index = index;
        this.editing = editing;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEditing() {
        return editing;
    }
}
