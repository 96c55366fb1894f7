// Stand-in for the SMS service's client library (see the README).
package com.solvidor.client.sms.messages;

public class TextMessage {

    private final String from;

    private final String to;

    private final String text;

    public TextMessage(String from, String to, String text, boolean unicode) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }
}
