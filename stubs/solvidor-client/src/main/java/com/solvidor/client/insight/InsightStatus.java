// Stand-in for the SMS service's client library (see the README).
package com.solvidor.client.insight;

public enum InsightStatus {
    SUCCESS, INVALID_NUMBER
}
