package cn.velvador.ultimateshop.objects.dialog;

import java.util.List;

/**
 * The pixel canvas of a dialog menu and the widgets placed on it.
 */
public record ObjectDialogScreen(int getWidth, int getHeight, List<ObjectDialogWidget> getWidgets) {
}
