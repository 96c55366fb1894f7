// Stand-in for the SMS service's client library (see the README).
package com.solvidor.client.sms;

/**
 * Tells the sender and the recipient that the message was accepted with.
 */
public class SmsSubmissionResponse {

    private final String from;

    private final String to;

    SmsSubmissionResponse(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
