/*
 * Forwards each send call from page JavaScript, exposed to scripts by the JavascriptInterface
 * annotation, as a command and JSON model to the supplied action; a null action drops it.
 */
package au.com.bralenor.offers.webinterface;

import android.webkit.JavascriptInterface;

public class JavaScriptInterface  {
    public interface JavaScriptAction{
        void executeCommand(String command, String modelJSON);
    }
    private JavaScriptAction action;

    public JavaScriptInterface(JavaScriptAction action) {
        this.action = action;
    }
    
    @JavascriptInterface
    public void send(String command, String modelJson) {
        if(action != null){
            action.executeCommand(command, modelJson);
        }
    }
}
