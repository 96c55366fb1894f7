// Stand-in for the SMS service's client library (see the README).
package com.solvidor.client;

public class SolvidorClientException extends Exception {
}
