/*
 * Fetches referral analytics counts for a date range fixed at construction, authenticating with
 * the token stored in the inherited token field. getParseJson posts the start date, end date and a
 * request id from generateRandomReqId. It reads five integer counts from the reply into one
 * Analytics object and returns it as a one-element list. Any failure, including a null reply or a
 * missing or non-numeric count, is rethrown as GPRException, so a normal return always holds
 * exactly one element.
 */
package com.ixnorel.r.service.asynctask;

import android.util.Log;

import com.ixnorel.r.service.AbstractRESTService;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.Analytics;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetAnalyticsDataService extends AbstractRESTService {
    public static final String CLASS_NAME = "GetAnalyticsDataService";

    private String startDate;
    private String endDate;

    public GetAnalyticsDataService(String token, String startDate, String endDate) throws GPRException {
        super();
        this.token = token;
        this.startDate = startDate;
        this.endDate = endDate;
    }


    @Override
    public List<Analytics> getParseJson(String... args) throws GPRException {
        Log.d("getParseJson", "Start getParseJson method");
        List<Analytics> listData = null;
        JSONObject userData = null;
        JSONObject jsonResponse = null;

        listData = new ArrayList<Analytics>();
        try {
            userData = new JSONObject();
            userData.put("startDate", startDate);
            userData.put("endDate", endDate);
            // generateRandomReqId is called again on every request, so each call carries its own
            // id.
            userData.put("requestId", generateRandomReqId());
            Analytics analytics;


            jsonResponse = HttpClientUtil.sendHttpPost("https://api.referrals.example/api/referrals/analytics", token, userData);

            // A null reply throws here; the catch wraps that in GPRException.
            Log.i("RES:", jsonResponse.toString());

            analytics = new Analytics();
            // getInt throws when a key is missing or can't be read as a number, which ends the
            // whole parse.
            analytics.setInboundCount(jsonResponse.getInt("inboundCount"));
            analytics.setAcceptedCount(jsonResponse.getInt("acceptedCount"));
            analytics.setForwardedCount(jsonResponse.getInt("forwardedCount"));
            analytics.setRejectedCount(jsonResponse.getInt("rejectedCount"));
            analytics.setOutboundCount(jsonResponse.getInt("outboundCount"));


            listData.add(analytics);


        } catch (Exception e) {
            throw new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
        }


        Log.d("getParseJson", "Exit getParseJson method");
        return listData;
    }
}
