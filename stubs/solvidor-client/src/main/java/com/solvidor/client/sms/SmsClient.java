// Stand-in for the SMS service's client library (see the README).
// It delivers nothing: each message is only logged as sent.
package com.solvidor.client.sms;

import com.solvidor.client.SolvidorClientException;
import com.solvidor.client.SolvidorResponseParseException;
import com.solvidor.client.sms.messages.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmsClient {

    private static final Logger LOG = LoggerFactory.getLogger(SmsClient.class);

    public SmsSubmissionResponse submitMessage(TextMessage message) throws SolvidorResponseParseException, SolvidorClientException {
        LOG.info("SMS sent, from={}, to={}, text={}", message.getFrom(), message.getTo(), message.getText());
        return new SmsSubmissionResponse(message.getFrom(), message.getTo());
    }
}
