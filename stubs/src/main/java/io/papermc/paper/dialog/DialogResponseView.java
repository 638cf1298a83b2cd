// Stand-in for Paper's DialogResponseView: the text answers of a dialog's inputs by key.
package io.papermc.paper.dialog;

import java.util.Map;

public record DialogResponseView(Map<String, String> answers) {
    public String getText(String key) {
        return answers.get(key);
    }
}
