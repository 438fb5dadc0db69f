/*
 * Registers a new user without authentication. It posts the fields of a CreateUserRequest, plus
 * the tenant name given at construction, to the signup endpoint. doInBackground builds a
 * CreateUserResponse from the reply's status and message, and returns null when the reply is null
 * or anything throws; in that case only the exception message is logged. onPostExecute hands the
 * result, null included, to the optional callback, so the callback must handle null.
 */
package com.ixnorel.r.service.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.CreateUserRequest;
import com.ixnorel.r.service.datamodel.CreateUserResponse;
import com.ixnorel.r.utility.HttpClientUtil;

import org.json.JSONObject;

public class CreateUserTask extends AsyncTask<CreateUserRequest, Void, CreateUserResponse> {

    private static final String TAG = "CreateUserTask";

    /**
     * The constructor always overwrites this, so the empty default is never what gets sent.
     */
    private String tenantName = "";
    private GenericCallback<CreateUserResponse> callback;

    public CreateUserTask(String tenantName) {
        this.tenantName = tenantName;
    }

    public void setCallback(GenericCallback<CreateUserResponse> callback) {
        this.callback = callback;
    }

    @Override
    protected CreateUserResponse doInBackground(CreateUserRequest... params) {
        CreateUserResponse response = null;

        try {
            Log.i(TAG, "Params length: " + params.length);
            // Only the first request is read; an empty params array throws here and the task
            // yields null.
            CreateUserRequest request = params[0];


            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("username", request.getUsername());
            jsonRequest.put("usernameType", request.getUsernameType());
            jsonRequest.put("firstName", request.getFirstName());
            jsonRequest.put("lastName", request.getLastName());
            jsonRequest.put("speciality", request.getSpeciality());
            jsonRequest.put("registrationNumber", request.getRegistrationNumber());
            jsonRequest.put("password", request.getPassword());
            jsonRequest.put("medicalStudent", request.isMedicalStudent());
            jsonRequest.put("countryCode", request.getCountryCode());
            jsonRequest.put("tenantName", tenantName);

            JSONObject jsonResponse = HttpClientUtil.sendNoAuthHttpPost("https://api.referrals.example/api/signup/create/lite",
                    jsonRequest);

            if (jsonResponse != null) {
                response = new CreateUserResponse();

                // isNull is true for both a missing key and a JSON null, so either case leaves the
                // field unset instead of throwing.
                if(!jsonResponse.isNull("status")){
                    response.setStatus(jsonResponse.getString("status"));
                }

                if(!jsonResponse.isNull("message")){
                    response.setMessage(jsonResponse.getString("message"));
                }
            }
        }catch(Exception e){
            Log.e(TAG, "" + e.getMessage());
        }
        return response;
    }

    @Override
    protected void onPostExecute(CreateUserResponse result) {
        super.onPostExecute(result);

        if(callback != null){
            // result is null whenever the request failed or the server returned nothing.
            callback.onComplete(result);
        }
    }
}
