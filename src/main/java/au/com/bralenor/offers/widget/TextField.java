/*
 * Text input that checks its value with an optional validator and shows the result as the field's
 * error. Validation runs when the field loses focus and on every editor action. The listener
 * returns false, so default handling such as moving to the next field still happens. valid and
 * validationError let callers check the value without showing anything, and a null validator makes
 * every value valid.
 */
package au.com.bralenor.offers.widget;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.bralenor.offers.validation.TextFieldValidator;

public class TextField extends EditText {

    private String tag;
    private TextFieldValidator validator;

    public TextField(Context context){
        super(context);

        setRawInputType(InputType.TYPE_CLASS_TEXT);
        setImeOptions(EditorInfo.IME_ACTION_NEXT);

        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener is attached only to this instance, so the cast always holds.
                TextField textField = (TextField) v;
                textField.validate();
                return false;
            }
        });
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // setMargins takes raw pixels, not dp, so the on-screen spacing varies with screen
        // density.
        layoutParams.setMargins(20, 10, 20, 10);

        setLayoutParams(layoutParams);
    }


    public TextField(Context context, String hint, TextFieldValidator validator, String tag, String value, int type){
        this(context);
        this.setHint(hint);
        // Called after the base constructor, so the given type replaces the plain-text raw type
        // set there.
        this.setInputType(type);
        this.validator = validator;
        this.tag = tag;

        // A null or empty value leaves the text unset so the hint shows.
        if(value != null && ! value.isEmpty()){
            this.setText(value);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if(!focused){
            validate();
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public void validate(){
        validate(getValue());
    }
    
    public String validationError(){
        return validationError(getValue());
    }

    public boolean valid(){
        return validator == null || validationError(getValue()) == null;
    }

    private void validate(String value){
        this.setError(validationError(value));
    }

    private String validationError(String value){
        return validator == null ? null : validator.validate(value);
    }

    /**
     * Overrides View.getTag with a String result that is never null, because a null tag becomes an
     * empty string.
     */
    @Override
    public String getTag() {
        return tag != null ? tag : "";
    }

    public String getValue(){
        return this.getText() != null ? this.getText().toString() : null;
    }
}
