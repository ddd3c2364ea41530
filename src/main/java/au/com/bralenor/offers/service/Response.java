/*
 * Base reply shape shared by the services: a list of coded messages, each of which prints as its
 * code and text.
 */
package au.com.bralenor.offers.service;

import java.util.ArrayList;

public class Response {

    public ArrayList<Message> Messages;

    public class Message {

        public String Code;
        public String Type;
        public String Text;

        @Override
        public String toString() {
            return Code + " " + Text;
        }

    }
}
