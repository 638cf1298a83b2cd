// Stand-in for Cumulus' CustomFormResponse: the answers of a custom form, in component order.
package org.geysermc.cumulus.response;

import java.util.List;

public class CustomFormResponse {
    private final List<String> answers;

    public CustomFormResponse(List<String> answers) {
        this.answers = answers;
    }

    public String asInput(int index) {
        return answers.get(index);
    }

    public int asDropdown(int index) {
        return Integer.parseInt(answers.get(index));
    }
}
