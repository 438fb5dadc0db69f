/*
 * Gathers profile details and a password for the sign-up begun on the email or phone screen, adds
 * them to the CreateUserRequest from the intent extra, and submits it with CreateUserTask.
 * onSubmitClick validates the fields in screen order and writes each accepted value into the
 * request. It then reads a tenant name from manifest meta-data for the task. The task calls back
 * to onComplete, onError or onCancel, and each of these dismisses the progress dialog; only a
 * SUCCESS status moves on to SignupConfirmationActivity, carrying the same request.
 */
package com.ixnorel.r.fe.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixnorel.r.R;
import com.ixnorel.r.service.asynctask.CreateUserTask;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.CreateUserRequest;
import com.ixnorel.r.service.datamodel.CreateUserResponse;
import com.ixnorel.r.utility.CommonUtils;

import java.util.List;

public class SignupUserDetailActivity extends BaseActivity implements GenericCallback<CreateUserResponse> {
    private static final String TAG = "SignupUserDetailActivity";

    private EditText mFirstName;
    private EditText mLastName;
    private Spinner mSpeciality;
    private EditText mRegNum;
    private CheckBox mMedicalStudent;
    private EditText mPassword;

    private ProgressDialog dialog;
    private AlertDialog.Builder alertBuilder = null;
    private CreateUserRequest createUserRequest = null;

    /**
     * Backs the spinner adapter, so a spinner position indexes straight into this list; entry 0 is
     * the hint placeholder.
     */
    List<Speciality> specialities;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_user_detail);

        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Your Details");
        CommonUtils.track(this, "SignupUserDetailActivity");

        mFirstName = findViewById(R.id.first_name);
        mLastName = findViewById(R.id.last_name);
        mSpeciality = findViewById(R.id.speciality);
        mRegNum = findViewById(R.id.reg_num);
        mPassword = findViewById(R.id.password);
        mMedicalStudent = findViewById(R.id.medical_student);

        mPassword.setTypeface(Typeface.DEFAULT);

        // The hint text is supplied here, and the submit check assumes it sits at position 0.
        specialities = DataHolder.getSpecialitiesWithHint(this, "Select Speciality ...");
        ArrayAdapter<Speciality> specialityArrayAdapter = new ArrayAdapter<Speciality>(this, android.R.layout.simple_spinner_item, specialities);
        specialityArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpeciality.setAdapter(specialityArrayAdapter);


        // Without the extra, a fresh empty request is used, so nothing from the previous screen,
        // such as the username, is carried over.
        if (getIntent().hasExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST")) {
            createUserRequest = (CreateUserRequest) getIntent().getSerializableExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST");
        } else {
            createUserRequest = new CreateUserRequest();
        }
    }

    /**
     * Returns at the first failing field, but fields already accepted stay written on the request;
     * a later submit overwrites them.
     */
    public void onSubmitClick(View view) {
        if (!isNetworkConnected(this)) {
            Toast.makeText(this, "No internet", Toast.LENGTH_LONG).show();
            return;
        }

        // Emptiness is judged on trimmed text while the untrimmed text is stored, so "  Ann " is
        // saved with its spaces.
        if (mFirstName.getText().toString().trim().length() == 0) {
            getAlertBuilder().setMessage(getResources().getText(R.string.first_name_required)).create().show();
            return;
        } else {
            createUserRequest.setFirstName(mFirstName.getText().toString());
        }

        if (mLastName.getText().toString().trim().length() == 0) {
            getAlertBuilder().setMessage(getResources().getText(R.string.last_name_required)).create().show();
            return;
        } else {
            createUserRequest.setLastName(mLastName.getText().toString());
        }

        // Position 0 is the hint, so it counts as no choice; any other position selects the
        // Speciality at the same index, which supplies the id.
        if (mSpeciality.getSelectedItemPosition() == 0) {
            getAlertBuilder().setMessage(getResources().getText(R.string.select_speciality)).create().show();
            return;
        } else {
            Speciality speciality = specialities.get(mSpeciality.getSelectedItemPosition());
            createUserRequest.setSpeciality(speciality.getId());
        }

        createUserRequest.setMedicalStudent(mMedicalStudent.isChecked());

        // A registration number is required only for non-students. It is stored even when empty,
        // so a student with a blank field sends "".
        if (!createUserRequest.isMedicalStudent() && mRegNum.getText().toString().trim().length() == 0) {
            getAlertBuilder().setMessage(getResources().getText(R.string.reg_num_required)).create().show();
            return;
        } else {
            createUserRequest.setRegistrationNumber(mRegNum.getText().toString());
        }

        // Length is counted after trimming: "  ab  " has 2 and fails, while "abcd" passes; the
        // untrimmed value is what is sent.
        if (mPassword.getText().toString().trim().length() < 4) {
            getAlertBuilder().setMessage(getResources().getText(R.string.password_required)).create().show();
            return;
        } else {
            createUserRequest.setPassword(mPassword.getText().toString());
        }

        // Created once and kept for reuse across submits.
        if (dialog == null) {
            dialog = CommonUtils.createProgressDialog(this);
        }

        // The tenant name comes from the application's manifest meta-data
        String tenantName = "";
        // If the package lookup throws, the stack trace is printed and the task still runs with
        // the empty tenant name.
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            tenantName = aBundle.getString("ixnorel.tenant.name");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        CreateUserTask createUserTask = new CreateUserTask(tenantName);
        createUserTask.setCallback(this);
        createUserTask.execute(new CreateUserRequest[]{createUserRequest});
    }

    private AlertDialog.Builder getAlertBuilder() {
        if (alertBuilder == null) {
            alertBuilder =
                    new AlertDialog.Builder(this);
            alertBuilder.setPositiveButton(getResources().getText(R.string.ok), null);
        }
        return alertBuilder;
    }

    /**
     * Dismisses the dialog first. A null response or an "ERROR" status shows an alert, and
     * "SUCCESS" in any case finishes this screen and opens confirmation. Any other status does
     * nothing further.
     */
    @Override
    public void onComplete(CreateUserResponse createUserResponse) {
        if (dialog != null) {
            dialog.dismiss();
        }

        if (createUserResponse == null) {
            getAlertBuilder().setMessage(getResources().getText(R.string.error_create_user_null_response)).create().show();
        } else {
            if ("ERROR".equalsIgnoreCase(createUserResponse.getStatus())) {
                getAlertBuilder().setMessage(createUserResponse.getMessage()).create().show();
            } else if ("SUCCESS".equalsIgnoreCase(createUserResponse.getStatus()) ) {
                Intent intent = new Intent(this, SignupConfirmationActivity.class);
                intent.putExtra("com.bostonnh.gpr.extra.CREATE_USER_REQUEST", createUserRequest);
                finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Only the progress dialog is dismissed; no message is shown.
     */
    @Override
    public void onError(CreateUserResponse result, GPRException gprException) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCancel() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


}
