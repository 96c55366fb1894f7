package com.solvidor.client.custom;

import static org.junit.Assert.assertEquals;

import com.solvidor.client.SolvidorClient;

import org.junit.Test;

public class CustomSmsClientTest {

    @Test
    public void alphaSenderOnlyForListedCountries() throws Exception {
        CustomSmsClient client = new CustomSmsClient(new SolvidorClient(), "12025550100", "Vela");
        assertEquals("Vela", client.submitMessage("+442079460123", "Hi", false).getFrom());
        assertEquals("12025550100", client.submitMessage("12025550123", "Hi", false).getFrom());
        assertEquals("12025550100", client.submitMessage("123", "Hi", true).getFrom());
    }
}
