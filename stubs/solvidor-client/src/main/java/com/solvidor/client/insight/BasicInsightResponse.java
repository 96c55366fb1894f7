// Stand-in for the SMS service's client library (see the README).
package com.solvidor.client.insight;

public class BasicInsightResponse {

    private final InsightStatus status;

    private final String statusMessage;

    private final String countryCodeIso3;

    BasicInsightResponse(InsightStatus status, String statusMessage, String countryCodeIso3) {
        this.status = status;
        this.statusMessage = statusMessage;
        this.countryCodeIso3 = countryCodeIso3;
    }

    public InsightStatus getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getCountryCodeIso3() {
        return countryCodeIso3;
    }
}
