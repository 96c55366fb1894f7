package com.vonage.client.custom;

import com.vonage.client.HttpConfig;
import com.vonage.client.VonageClient;

/**
 * Sends a text to each number on the command line and prints the service's answer. The settings
 * are the system properties apiKey, apiSecret and baseUri, the service's address when not the
 * default one.
 */
public class SmsExample {

    public static void main(String[] args) throws Exception {
        HttpConfig.Builder http = HttpConfig.builder();
        if (System.getProperty("baseUri") != null)
            http.baseUri(System.getProperty("baseUri"));
        VonageClient vonageClient = VonageClient.builder()
                .apiKey(System.getProperty("apiKey"))
                .apiSecret(System.getProperty("apiSecret"))
                .httpConfig(http.build())
                .build();
        CustomSmsClient client = new CustomSmsClient(vonageClient, "12025550100", "Vela");
        for (String to : args) {
            System.out.println(client.submitMessage(to, "Test message", false).getMessages().get(0));
        }
    }
}
