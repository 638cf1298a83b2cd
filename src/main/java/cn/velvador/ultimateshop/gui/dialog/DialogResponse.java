package cn.velvador.ultimateshop.gui.dialog;

/**
 * What a dialog click answers: the amount typed into the buy-more dialog, or null.
 */
public record DialogResponse(Integer amount) {

    public static DialogResponse empty() {
        return new DialogResponse(null);
    }
}
