package cn.velvador.ultimateshop.gui.dialog;

/**
 * What a dialog click answers: the text typed into the buy-more dialog's amount, or null.
 */
public record DialogResponse(String amount) {

    public static DialogResponse empty() {
        return new DialogResponse(null);
    }
}
