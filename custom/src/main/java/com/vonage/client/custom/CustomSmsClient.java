/*
 * Sends text SMS through a Vonage client and picks the sender for each message. The alphanumeric
 * sender is used when the recipient's country is in a configured set; otherwise the numeric sender
 * is used. Each submit first makes a basic number insight lookup on the recipient, then builds a
 * text message and hands it to the SMS client. The country set is parsed once at construction from
 * a comma-separated string.
 */
package com.vonage.client.custom;

import com.vonage.client.VonageClient;
import com.vonage.client.VonageClientException;
import com.vonage.client.VonageResponseParseException;
import com.vonage.client.insight.BasicInsightResponse;
import com.vonage.client.insight.InsightStatus;
import com.vonage.client.sms.SmsSubmissionResponse;
import com.vonage.client.sms.messages.TextMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomSmsClient {

    private static final Logger LOG = LoggerFactory.getLogger(CustomSmsClient.class);

    /**
     * Comma-separated ISO alpha-3 country codes, matched against the insight response's country
     * code; the public constructor always uses this list.
     */
    public static final String SMS_ALPHA_SENDER_ID_COUNTRIES = "ALB,DZA,AND,AIA,ARM,AUS,AUT,BRB,BLZ,BOL,BWA,BRN,KHM,CMR,CUB,CYP,DNK,EST,ETH,FSM,FIN,GUF,GAB,GEO,DEU,GIB,GRC,GIN,GUY,HKG,ISL,"
            + "IRL,ISR,ITA,CIV,KIR,LAO,LVA,LBN,LBY,LTU,LUX,MKD,MDV,MHL,MYT,MCO,MNG,MMR,NLD,NIC,NER,PSE,PNG,POL,PRT,REU,RWA,STP,SEN,SYC,SLE,SGP,SVK,SVN,SLB,ESP,SUR,SWE,CHE,TJK,TLS,TGO,UGA,GBR,ZMB,ZWE";

    private VonageClient vonageClient;

    private String fromNumber;

    private String fromAlpha;

    private Set<String> supportAlphaSenderIdCountries;

    public CustomSmsClient(VonageClient vonageClient, String fromNumber, String fromAlpha) {
        this(vonageClient, fromNumber, fromAlpha, SMS_ALPHA_SENDER_ID_COUNTRIES);
    }

    /**
     * Private, so outside callers cannot supply their own country list.
     */
    private CustomSmsClient(VonageClient vonageClient, String fromNumber, String fromAlpha, String countries) {
        this.vonageClient = vonageClient;
        this.fromNumber = fromNumber;
        this.fromAlpha = fromAlpha;
        this.supportAlphaSenderIdCountries = getSupportAlphaSenderIdCountries(countries);
    }

    public SmsSubmissionResponse submitMessage(String to, String messageBody, boolean unicode) throws VonageResponseParseException, VonageClientException {
        // Costs one insight request per message; any lookup failure gives false, so the numeric
        // sender is used.
        boolean supportAlphaSenderId = supportAlphaSenderId(to);
        String from = supportAlphaSenderId ? fromAlpha : fromNumber;
        return vonageClient.getSmsClient().submitMessage(new TextMessage(
                from,
                to,
                messageBody,
                unicode
        ));
    }

    /**
     * Null or empty input gives an empty set, so every message goes from the numeric sender; codes
     * are trimmed and duplicates collapse, e.g. "GBR, DEU,GBR" gives {GBR, DEU}.
     */
    private static Set<String> getSupportAlphaSenderIdCountries(String countries) {
        if (countries == null || "".equals(countries)) {
            return new HashSet<>();
        }
        return Arrays.stream(countries.split(","))
                .map(String::trim)
                .collect(Collectors.toSet());
    }

    private boolean supportAlphaSenderId(String to) {
        try {
            // 调用Vonage的Insight服务查询电话号码信息
            BasicInsightResponse response = vonageClient.getInsightClient().getBasicNumberInsight(to);
            // 如果响应结果提示成功, 则判断是否拥有发送字母发送者ID的权限
            if (InsightStatus.SUCCESS.equals(response.getStatus())) {
                String countryCodeIso3 = response.getCountryCodeIso3();
                // Exact, case-sensitive match; a null country code is never in the set, so it
                // gives false.
                return supportAlphaSenderIdCountries.contains(countryCodeIso3);
            }
            LOG.warn("getBasicNumberInsightFail, to={}, status={}, statusMessage={}",
                    to,
                    response.getStatus(),
                    response.getStatusMessage());
        } catch (Exception e) {
            // Lookup exceptions are logged and swallowed, falling through to false.
            LOG.error(e.getMessage(), e);
        }
        return false;
    }

}
