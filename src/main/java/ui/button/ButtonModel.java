/*
 * Holds an unchangeable pair of button text and a color string. Instances come only from the
 * Builder, which rejects a missing color or missing text. Equality and hashing both depend on the
 * two fields.
 */
package ui.button;

import android.text.TextUtils;

/**
 * 按钮相关的数据模型
 */
public class ButtonModel {
    private final ButtonText text;
    private final String color;

    public static Builder builder() {
        return new Builder();
    }

    public String getColor() {
        return color;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ButtonModel)) {
            return false;
        }

        ButtonModel buttonModel = (ButtonModel) obj;
        // Unequal hashes mean the models differ, so this returns early before comparing the
        // fields.
        if (hashCode() != buttonModel.hashCode()) {
            return false;
        }

        if (!this.text.equals(buttonModel.text)) {
            return false;
        }
        if (!this.color.equals(buttonModel.color)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Adding the two field hashes keeps this consistent with equals, which compares exactly
        // these fields.
        return text.hashCode() + color.hashCode();
    }

    public ButtonText getText() {
        return text;
    }

    /**
     * Private, so every instance comes through build, which ensures both fields are non-null;
     * equals and hashCode dereference them without checks.
     */
    private ButtonModel(ButtonText text, String color) {
        this.text = text;
        this.color = color;
    }

    /**
     * Builder类
     */
    public static class Builder {

        private ButtonText text;
        private String color;

        public Builder setColor(String color) {
            this.color = color;
            return this;
        }

        public Builder setText(ButtonText text) {
            this.text = text;
            return this;
        }

        public ButtonModel build() {
            // isEmpty rejects both null and "" for the color, while text is only checked for null.
            if (TextUtils.isEmpty(color)) {
                throw new IllegalArgumentException("Button model must have a color");
            }
            if (text == null) {
                throw new IllegalArgumentException("Button model must have text");
            }
            return new ButtonModel(text, color);
        }

    }
}
