/*
 * Checks one text input against the length, mandatory and pattern rules of a Field and returns the
 * message stored for the first rule it breaks, or null when it passes.
 */
package au.com.bralenor.offers.validation;

import au.com.bralenor.offers.StringUtil;
import au.com.bralenor.offers.model.Field;

public class TextFieldValidator {

    private final Field field;

    public TextFieldValidator(Field field) {
        this.field = field;
    }

    /**
     * The checks run in a fixed order and only the first failure is reported. With MinLength 1 and
     * IsMandatory true, an empty input returns the MinLength message, not IsMandatory. With
     * MaxLength 5, "abcdefg" returns the MaxLength message before any pattern check. A null field,
     * or input that passes every rule, returns null.
     */
    public String validate(String input) {
        String message = null;
        if (this.field != null) {
            if (this.field.MaxLength != null && input.length() > this.field.MaxLength) {
                message = this.field.getMediaItem("MaxLength");
            } else if (this.field.MinLength != null && input.length() < this.field.MinLength) {
                message = this.field.getMediaItem("MinLength");
            } else if (this.field.IsMandatory != null && this.field.IsMandatory && StringUtil.isNullOrEmpty(input)) {
                message = this.field.getMediaItem("IsMandatory");
            } else if (this.field.RegularExpression != null && !input.matches(this.field.RegularExpression)) {
                message = this.field.getMediaItem("RegularExpression");
            }
        }

        return message;
    }
}
