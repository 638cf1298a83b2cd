// Stand-in for Cumulus' CustomForm: a title, input and dropdown components, and the handler of a
// valid answer.
package org.geysermc.cumulus.form;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.geysermc.cumulus.response.CustomFormResponse;

public class CustomForm {
    private final String title;
    private final List<String> components;
    private final Consumer<CustomFormResponse> handler;

    private CustomForm(String title, List<String> components, Consumer<CustomFormResponse> handler) {
        this.title = title;
        this.components = components;
        this.handler = handler;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The form as text: its title and each component on a line.
     */
    @Override
    public String toString() {
        return title + "\n" + String.join("\n", components);
    }

    /**
     * Answers the form; a dropdown answer is the option's index.
     */
    public void answer(List<String> answers) {
        if (answers.size() != components.size()) {
            throw new IllegalArgumentException("The form has " + components.size() + " components");
        }
        handler.accept(new CustomFormResponse(answers));
    }

    public static class Builder {
        private String title = "";
        private final List<String> components = new ArrayList<>();
        private Consumer<CustomFormResponse> handler = response -> { };

        public Builder title(String title) { this.title = title; return this; }

        /**
         * The placeholder is ignored in this stub, while Cumulus shows it in the empty input
         * field.
         */
        public Builder input(String text, String placeholder, String defaultText) {
            components.add("input: " + text + " [" + defaultText + "]");
            return this;
        }

        public Builder dropdown(String text, String... options) {
            components.add("dropdown: " + text + " " + String.join(" | ", options));
            return this;
        }

        public Builder validResultHandler(Consumer<CustomFormResponse> handler) { this.handler = handler; return this; }

        public CustomForm build() {
            return new CustomForm(title, List.copyOf(components), handler);
        }
    }
}
