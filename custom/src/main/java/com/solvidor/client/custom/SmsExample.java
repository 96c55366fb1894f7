package com.solvidor.client.custom;

import com.solvidor.client.SolvidorClient;
import com.solvidor.client.sms.SmsSubmissionResponse;

/**
 * Sends a text to each number on the command line and prints which sender each one got.
 */
public class SmsExample {

    public static void main(String[] args) throws Exception {
        CustomSmsClient client = new CustomSmsClient(new SolvidorClient(), "12025550100", "Vela");
        for (String to : args) {
            SmsSubmissionResponse response = client.submitMessage(to, "Test message", false);
            System.out.println(response.getTo() + " <- " + response.getFrom());
        }
    }
}
