// Stand-in for the SMS service's client library (see the README).
package com.solvidor.client;

import com.solvidor.client.insight.InsightClient;
import com.solvidor.client.sms.SmsClient;

public class SolvidorClient {

    private final SmsClient smsClient = new SmsClient();

    private final InsightClient insightClient = new InsightClient();

    public SmsClient getSmsClient() {
        return smsClient;
    }

    public InsightClient getInsightClient() {
        return insightClient;
    }
}
