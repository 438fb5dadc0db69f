package com.ixnorel.r.service.asynctask;

import android.util.Log;

import com.ixnorel.r.service.AbstractRESTService;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.datamodel.Analytics;
import com.ixnorel.r.utility.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Fetches referral counts for the date range given to the constructor. The getParseJson arguments
 * are not used.
 */
public class GetAnalyticsDataService extends AbstractRESTService {
    public static final String CLASS_NAME = "GetAnalyticsDataService";

    private String startDate;
    private String endDate;

    /**
     * Stored in the inherited token field that the request below sends.
     */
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
        JSONObject jsonCreateResponse = null;

        listData = new ArrayList<Analytics>();
        try {
            userData = new JSONObject();
            userData.put("startDate", startDate);
            userData.put("endDate", endDate);
            // Each request gets a fresh requestId from generateRandomReqId.
            userData.put("requestId", generateRandomReqId());
            Analytics analytics;


            jsonCreateResponse = HttpClientUtil.sendHttpPost("https://api.referrals.example/api/referrals/analytics", token, userData);

            // A null response throws NullPointerException here, which is wrapped below as a
            // GPRException.
            Log.i("RES:", jsonCreateResponse.toString());

            analytics = new Analytics();
            // getInt throws if any of the five counts is missing or not numeric, and the whole
            // call fails.
            analytics.setInboundCount(jsonCreateResponse.getInt("inboundCount"));
            analytics.setAcceptedCount(jsonCreateResponse.getInt("acceptedCount"));
            analytics.setForwardedCount(jsonCreateResponse.getInt("forwardedCount"));
            analytics.setRejectedCount(jsonCreateResponse.getInt("rejectedCount"));
            analytics.setOutboundCount(jsonCreateResponse.getInt("outboundCount"));


            // On success the list always holds exactly one Analytics.
            listData.add(analytics);


        } catch (Exception e) {
            GPRException ex = new GPRException(GPRException.ExceptionType.SEVERE, e, CLASS_NAME, "getParseJson");
            throw ex;
        }


        Log.d("getParseJson", "Exit getParseJson method");
        return listData;
    }
}
