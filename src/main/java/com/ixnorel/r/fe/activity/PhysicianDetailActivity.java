package com.ixnorel.r.fe.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ixnorel.r.R;
import com.ixnorel.r.service.asynctask.JsonPhyDetailServiceTask;
import com.ixnorel.r.service.datamodel.Physician;
import com.ixnorel.r.utility.CredentialManager;

/**
 * Shows one physician's details. The physician's id comes as a Long under the "physician" extra;
 * the details are fetched with JsonPhyDetailServiceTask.
 */
public class PhysicianDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physician_detail);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Long physicianId = (Long) getIntent().getSerializableExtra("physician");
        if (physicianId == null) {
            finish();
            return;
        }

        JsonPhyDetailServiceTask task = new JsonPhyDetailServiceTask(this);
        task.setPhysicianCallback(new JsonPhyDetailServiceTask.PhyDetailAsyncCallback() {

            @Override
            public void setPhysician(Physician phy) {
                showPhysician(phy);
            }
        });
        task.execute(CredentialManager.getInstance().get(this), physicianId.toString());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showPhysician(Physician phy) {
        ((TextView) findViewById(R.id.detail_full_name)).setText(phy.getFullName());
        ((TextView) findViewById(R.id.detail_speciality)).setText(phy.getSpecialityName());
        ((TextView) findViewById(R.id.detail_super_speciality)).setText(phy.getSuperSpecialityName());
        ((TextView) findViewById(R.id.detail_title)).setText(phy.getTitle());
        ((TextView) findViewById(R.id.detail_hospital)).setText(phy.getHospitalAffiliation());
        ((TextView) findViewById(R.id.detail_department)).setText(phy.getDepartment());
        ((TextView) findViewById(R.id.detail_degree)).setText(phy.getDegree());
        ((TextView) findViewById(R.id.detail_location)).setText(phy.getLocation());
        ((TextView) findViewById(R.id.detail_email)).setText(phy.getEmailAddress());
        ((TextView) findViewById(R.id.detail_work_phone)).setText(phy.getWorkPhoneNumber());
    }
}
