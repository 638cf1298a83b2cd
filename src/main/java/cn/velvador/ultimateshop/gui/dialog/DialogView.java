package cn.velvador.ultimateshop.gui.dialog;

import cn.velvador.ultimateshop.objects.dialog.ObjectDialogScreen;

import java.util.List;

/**
 * One page of a dialog menu: its title, the body lines above the screen, the screen of widgets,
 * the bottom buttons, and the initial amount of an amount input (null without one).
 */
public record DialogView(String getTitle, List<String> getBody, ObjectDialogScreen getScreen, List<Button> getButtons,
                         String getAmountInput) {

    public record Button(String id, String label) {}
}
