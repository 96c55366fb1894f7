/*
 * Checks, against the local SMS service on a free port, which sender CustomSmsClient puts in from:
 * the name Vela for the British number, and the number 12025550100 for the US number and for the
 * short 123 sent with true.
 */
package com.vonage.client.custom;

import static org.junit.Assert.assertEquals;

import com.pelladex.sms.SmsService;
import com.vonage.client.HttpConfig;
import com.vonage.client.VonageClient;

import org.junit.Test;

public class CustomSmsClientTest {

    @Test
    public void alphaSenderOnlyForListedCountries() throws Exception {
        // Port 0 lets the system pick a free port, which the next line reads back through
        // server.getAddress().
        SmsService service = new SmsService(0);
        VonageClient vonageClient = VonageClient.builder().apiKey("key").apiSecret("secret")
                .httpConfig(HttpConfig.builder().baseUri("http://localhost:" + service.server.getAddress().getPort()).build())
                .build();
        CustomSmsClient client = new CustomSmsClient(vonageClient, "12025550100", "Vela");
        client.submitMessage("+442079460123", "Hi", false);
        client.submitMessage("12025550123", "Hi", false);
        client.submitMessage("123", "Hi", true);
        // The stub adds each message to sent before it answers, so all three entries are there
        // once the calls have returned, and stopping the server first does not lose any.
        service.server.stop(0);
        assertEquals("Vela", service.sent.get(0).get("from"));
        assertEquals("12025550100", service.sent.get(1).get("from"));
        assertEquals("12025550100", service.sent.get(2).get("from"));
    }
}
