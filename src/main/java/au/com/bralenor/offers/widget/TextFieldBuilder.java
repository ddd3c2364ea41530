/*
 * Fluent builder for TextField. Setters collect the hint, input type, tag, initial value and the
 * Field used to make a TextFieldValidator. build creates the field, then resets every setting so
 * the builder can be reused. The hint or Field may instead come from the navigation graph,
 * assigned in a ServiceProxy success callback; such a value affects only a build that runs after
 * the callback.
 */
package au.com.bralenor.offers.widget;

import android.content.Context;
import android.text.InputType;
import android.util.Log;

import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Field;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;
import au.com.bralenor.offers.validation.TextFieldValidator;

public class TextFieldBuilder {

    private Context context;
    private String hint;
    private int type = InputType.TYPE_CLASS_TEXT;
    private String tag;
    private String value;
    private Field field;

    public TextFieldBuilder(Context context) {
        this.context = context;
    }

    public TextFieldBuilder withHint(String hint){
        this.hint = hint;
        return this;
    }

    /**
     * Takes the caption of the given media item in the given view; if the view or caption lookup
     * throws, the hint keeps its previous value.
     */
    public TextFieldBuilder withHint(final String viewCode, final String mediaItemTag) {
		ServiceProxy serviceProxy = new ServiceProxy();
		serviceProxy.getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
			@Override
			public void onCompleted(GetNavigationGraphResult result) {
				try {
					hint = result.getView(viewCode).getCaption(mediaItemTag);
				} catch (Exception e) {
					Log.e("TextFieldBuilder", "##### TextFieldBuilder - Exception:" + e.getMessage());
				}
			}
		});
		return this;
	}

    public TextFieldBuilder withField(Field field){
        this.field = field;
        return this;
    }

	/**
	 * Takes the Field with the given code from the given view; if the lookup throws, the field
	 * keeps its previous value.
	 */
	public TextFieldBuilder withField(final String viewCode, final String fieldCode) {
		ServiceProxy serviceProxy = new ServiceProxy();
		serviceProxy.getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
			@Override
			public void onCompleted(GetNavigationGraphResult result) {
				try {
					field = result.getView(viewCode).getField(fieldCode);
				} catch (Exception e) {
					Log.e("TextFieldBuilder", "##### TextFieldBuilder - Exception:" + e.getMessage());
				}
			}
		});
		return this;
	}

    public TextFieldBuilder withInputType(int type){
        this.type = type;
        return this;
    }

    public TextFieldBuilder withTag(String tag) {
        this.tag = tag;
        return this;
    }

    public TextFieldBuilder withValue(String value){
        this.value = value;
        return this;
    }
    
    public TextField build(){
		// A validator is always created, even when field is null, so TextField.valid goes through
		// it instead of its null-validator shortcut.
		TextFieldValidator validator = new TextFieldValidator(field);
        TextField textField = new TextField(context, hint, validator, tag, value, type);

        // The reset follows construction so that settings from one field do not carry over into
        // the next build.
        type = InputType.TYPE_CLASS_TEXT;
        hint = null;
        field = null;
        tag = null;
        value = null;
        
        return textField;
    }
}
