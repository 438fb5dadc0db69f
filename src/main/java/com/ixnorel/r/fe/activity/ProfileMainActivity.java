/*
 * Displays the logged-in physician's profile, lets the user replace the profile photo, and opens a
 * separate edit screen for each profile section. onCreate takes the user from DataHolder and calls
 * reloadUI, which fills every text view and also stores the country, speciality and
 * super-speciality names in the default SharedPreferences. When the first name is empty, a detail
 * fetch runs and draws the screen again when it returns. A new photo is taken by the camera or
 * copied from a picked image into image.jpg, then cropped square and uploaded by
 * ProfileImageUpdateTask, and refresh re-fetches the profile. Every photo step reads
 * mCurrentPhotoPath, which createImageFile sets and the saved instance state carries across
 * activity recreation.
 */
package com.ixnorel.r.fe.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorel.r.R;
import com.ixnorel.r.service.asynctask.JsonPhyDetailServiceTask;
import com.ixnorel.r.service.asynctask.ProfileImageUpdateTask;
import com.ixnorel.r.service.callback.GPRException;
import com.ixnorel.r.service.callback.GenericCallback;
import com.ixnorel.r.service.datamodel.Physician;
import com.ixnorel.r.utility.CommonUtils;
import com.ixnorel.r.utility.CredentialManager;
import com.ixnorel.r.utility.GPRContext;
import com.ixnorel.r.utility.ImageUtilities;
import com.nostra13.universalimageloader.core.ImageLoader;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.IOException;

public class ProfileMainActivity extends BaseActivity {
	/**
	 * Default preferences and their editor, both set in onCreate before the first reloadUI call,
	 * because reloadUI writes through edt.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor edt;
	private static final String TAG = "ProfileMainActivity";
	/**
	 * Request codes for photo results in onActivityResult; the edit screens use 100–105 there, and
	 * runtime permission requests use 102–104 in onRequestPermissionsResult, which is a separate
	 * callback.
	 */
	static final int REQUEST_IMAGE_CAPTURE = 1;
	static final int REQUEST_CROP_IMAGE = 2;
	static final int REQUEST_PICK_IMAGE = 3;
	private ImageView profileImage;
	/**
	 * Absolute path of image.jpg, set by createImageFile; camera output, the picked-image copy,
	 * crop input and upload all go through it, and it is saved as "photo_path".
	 */
	private String mCurrentPhotoPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity can be recreated while the camera or crop screen is in front; restoring the
		// path keeps runCropImage and the upload from receiving null.
		if (savedInstanceState != null) {
			mCurrentPhotoPath = savedInstanceState.getString("photo_path");
		}
		setContentView(R.layout.activity_physician_profile);
		Toolbar toolbar = findViewById(R.id.main_toolbar);
		setSupportActionBar(toolbar);

        // Must come before reloadUI, which writes the chosen country and specialities through edt.
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        edt = sp.edit();

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		CommonUtils.track(this, TAG);

		final Physician phy = DataHolder.getLoggedInUser();
		// Without a logged-in user, nothing can be shown, so the screen closes; the return keeps
		// reloadUI from being called with null.
		if (phy == null) {
			Toast.makeText(this, "Invalid logged in user", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// An empty first name is treated as a partly loaded profile, so full details are fetched
		// in the background while the partial data is drawn straight away below; the callback
		// stores the fresh user and draws the screen again.
		if (TextUtils.isEmpty(phy.getFirstName())) {
			JsonPhyDetailServiceTask task = new JsonPhyDetailServiceTask(this);
			task.setPhysicianCallback(new JsonPhyDetailServiceTask.PhyDetailAsyncCallback() {

				@Override
				public void setPhysician(Physician phy) {
					DataHolder.setLoggedInUser(phy);
					profileImage = findViewById(R.id.profile_image);
					reloadUI(phy);
				}
			});
			// Takes two arguments: the stored credential and the current user's enrollment id as a
			// string.
			task.execute(CredentialManager.getInstance().get(this),
					GPRContext.getInstance().getCurrentUser(this).getEnrollmentId().toString());
		}

		profileImage = findViewById(R.id.profile_image);
		reloadUI(phy);
		// Lets the photo menu open on a long press as well as through onProfileImageEditClick.
		registerForContextMenu(profileImage);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo_path", mCurrentPhotoPath);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.select_photo));
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.profile_image_edit, menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Stays true for both photo items, even when the action waits on a permission request;
		// other items go to the superclass.
		boolean taken = true;
		switch (item.getItemId()) {
			// Taking a photo needs CAMERA and then WRITE_EXTERNAL_STORAGE, checked one at a time.
			// A missing one is requested, and the flow picks up in onRequestPermissionsResult
			// under code 102 or 103. The rationale toast is only extra text; the request is sent
			// either way.
			case R.id.action_take_photo: {
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.CAMERA)
						!= PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.CAMERA)) {
						Toast.makeText(this, "The camera is needed to take a photo", Toast.LENGTH_SHORT).show();
					}
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
							102);
					break;
				}
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						Toast.makeText(this, "Storage is needed for the photo", Toast.LENGTH_SHORT).show();
					}
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							103);
					break;
				}

				dispatchTakePictureIntent();
			}
			break;
			// Choosing a photo needs only storage access; a missing grant is requested under code
			// 104.
			case R.id.action_choose_photo: {
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						Toast.makeText(this, "Storage is needed for the photo", Toast.LENGTH_SHORT).show();
					}
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							104);
					break;
				}

				choosePhoto();
			}
			break;
			default: {
				taken = super.onContextItemSelected(item);
			}
		}
		return taken;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		// Code 102 (camera) checks the result and then may chain to the storage request 103; codes
		// 103 and 104 go straight to the camera or picker.
		switch (requestCode) {
			case 102: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							Toast.makeText(this, "Storage is needed for the photo", Toast.LENGTH_SHORT).show();
						}
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								103);
						break;
					}

					dispatchTakePictureIntent();

				} else {

					// Camera permission denied.
					Toast.makeText(this, "Permission denied to use camera!", Toast.LENGTH_SHORT).show();
				}
				return;
			}

			case 103: {
				dispatchTakePictureIntent();
			}
			break;

			case 104: {
				choosePhoto();
			}
			break;
		}
	}

	/**
	 * Adds "2x" to the image base URL before ImageUtilities.formUrl joins it with the file name.
	 * The speciality name fills both the speciality and prof_speciality views.
	 */
	private void reloadUI(Physician phy) {

		// Load profile image
		String url = ImageUtilities.formUrl(phy.getImageBaseUrl() + "2x", phy.getImageFileName());
		ImageLoader.getInstance().displayImage(url, profileImage);

		TextView fullName = findViewById(R.id.full_name);
		fullName.setText(phy.getFullName());

		TextView speciality = findViewById(R.id.speciality);
		speciality.setText(phy.getSpecialityName());

		TextView location = findViewById(R.id.location);
		location.setText(phy.getLocation());

		TextView firstName = findViewById(R.id.first_name);
		firstName.setText(phy.getFirstName());

		TextView lastName = findViewById(R.id.last_name);
		lastName.setText(phy.getLastName());

		TextView gender = findViewById(R.id.gender);
		gender.setText(phy.getGender());

		TextView status = findViewById(R.id.status);
		status.setText(phy.getStatusMessage());

		TextView about = findViewById(R.id.description);
		about.setText(phy.getDescription());

		TextView profSpeciality = findViewById(R.id.prof_speciality);
		profSpeciality.setText(phy.getSpecialityName());

		TextView superSpeciality = findViewById(R.id.super_speciality);
		superSpeciality.setText(phy.getSuperSpecialityName());

		TextView hospitalAffiliation = findViewById(R.id.hospital_affiliation);
		hospitalAffiliation.setText(phy.getHospitalAffiliation());

		TextView title = findViewById(R.id.title);
		title.setText(phy.getTitle());

		TextView department = findViewById(R.id.department);
		department.setText(phy.getDepartment());

		TextView regNum = findViewById(R.id.registration_number);
		regNum.setText(phy.getRegistrationNumber());

		TextView insuranceAccepted = findViewById(R.id.insurance_accepted);
		insuranceAccepted.setText(phy.getInsuranceAccepted());

		TextView degree = findViewById(R.id.degree);
		degree.setText(phy.getDegree());

		TextView medSchoolAttended = findViewById(R.id.medical_school_attended);
		medSchoolAttended.setText(phy.getMedicalSchoolAttended());

		TextView gradYear = findViewById(R.id.graduation_year);
		gradYear.setText(phy.getGraduationYear());

		TextView residencyTraining = findViewById(R.id.residency_training);
		residencyTraining.setText(phy.getResidencyTraining());

		TextView mobileNumber = findViewById(R.id.mobile_number);
		mobileNumber.setText(phy.getCellPhoneNumber());

		TextView emailAddress = findViewById(R.id.email_address);
		emailAddress.setText(phy.getEmailAddress());

		TextView forwardAddress = findViewById(R.id.forward_address);
		forwardAddress.setText(phy.getForwardEmailAddress());

		TextView workNumber = findViewById(R.id.work_number);
		workNumber.setText(phy.getWorkPhoneNumber());

		TextView faxNumber = findViewById(R.id.fax_number);
		faxNumber.setText(phy.getFaxNumber());

		TextView apptHotline = findViewById(R.id.appt_hotline);
		apptHotline.setText(phy.getAppointmentHotline());

		TextView street1 = findViewById(R.id.street1);
		street1.setText(phy.getStreetAddress1());

		TextView street2 = findViewById(R.id.street2);
		street2.setText(phy.getStreetAddress2());

		TextView city = findViewById(R.id.city);
		city.setText(phy.getCity());

		TextView state  = findViewById(R.id.state);
		state.setText(phy.getState());

		TextView postCode = findViewById(R.id.postal_code);
		postCode.setText(phy.getPostalCode());
		
		TextView country = findViewById(R.id.country);
		country.setText(phy.getCountryName());
		
        // commit() writes the three names at once, before reloadUI returns.
        edt.putString("country_choosen",phy.getCountryName());

        edt.putString("speciality_choosen", phy.getSpecialityName());

        edt.putString("superspec_choosen",phy.getSuperSpecialityName());

        edt.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the toolbar shows only the up button.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean used = true;
		switch (item.getItemId()) {
			// The up arrow closes this screen and does not start a parent activity.
			case  android.R.id.home : {
				finish();
			}
			break;
			default : {
				used = super.onOptionsItemSelected(item);
			}
		}
		return used;
	}

	public void onProfileImageEditClick(View v) {
		// Opens the photo menu registered in onCreate. The public (View) signature is the form
		// that layout onClick handlers require.
		profileImage.showContextMenu();
	}

	/**
	 * Runs only when some app can handle image capture; otherwise it does nothing.
	 */
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
				if (photoFile == null) {
					return;
				}
			} catch (IOException ex) {
				// Error occurred while creating the File
				Toast.makeText(this, "Cannot create photo", Toast.LENGTH_SHORT).show();
				return;
			}
			// Continue only if the File was successfully created
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photoFile));
			startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK are ignored for every request code. A capture goes to the
		// crop screen, a crop is uploaded, a pick is copied and then cropped, and a 100–105 edit
		// result triggers refresh.
		if (requestCode == REQUEST_IMAGE_CAPTURE) {
			if (resultCode == Activity.RESULT_OK) {
				runCropImage(mCurrentPhotoPath);
			}
		} else if (requestCode == REQUEST_CROP_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				if (!isNetworkConnected(this)) {
					Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				} else {

					// Uploads the file at mCurrentPhotoPath. On completion, refresh re-fetches the
					// profile so that the new image URL is loaded.
					ProfileImageUpdateTask task = new ProfileImageUpdateTask(this, mCurrentPhotoPath);
					task.setCallback(new GenericCallback<Boolean>() {

						@Override
						public void onError(Boolean response, GPRException exception) {
						}

						@Override
						public void onComplete(Boolean response) {
							refresh();
						}

						@Override
						public void onCancel() {
						}
					});
					task.execute(CredentialManager.getInstance().get(this));
				}
			}
		} else if (requestCode == REQUEST_PICK_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				// The picker returns a content URI. Its stream is copied into a fresh image.jpg,
				// because the crop screen is given a file path.
				Uri uri = data.getData();
				Log.i(TAG, uri.toString());
				try {
					File photoFile = createImageFile();
					if (photoFile != null) {
						ImageUtilities.copyImage(getContentResolver().openInputStream(uri), photoFile);
						runCropImage(mCurrentPhotoPath);
					}
				} catch (IOException e) {
					Toast.makeText(this, "Cannot create photo", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} else if (requestCode >= 100 && requestCode <= 105) {
			if (resultCode == Activity.RESULT_OK) {
				refresh();
			}
		}
	}

	/**
	 * Needs a network connection; it re-fetches the physician, replaces the DataHolder user and
	 * draws the screen again.
	 */
	private void refresh() {
		if (!isNetworkConnected(this)) {
			Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		} else {
			JsonPhyDetailServiceTask task = new JsonPhyDetailServiceTask(this);
			task.setPhysicianCallback(new JsonPhyDetailServiceTask.PhyDetailAsyncCallback() {

				@Override
				public void setPhysician(Physician phy) {
					DataHolder.setLoggedInUser(phy);
					reloadUI(phy);
				}
			});
			task.execute(CredentialManager.getInstance().get(this),
					GPRContext.getInstance().getCurrentUser(this).getEnrollmentId().toString());
		}
	}

	/**
	 * The crop screen reads the file from "image-path", may rescale it, and holds a 1:1 aspect
	 * through aspectX and aspectY. Its result comes back as REQUEST_CROP_IMAGE.
	 */
	private void runCropImage(String filePath) {
		// create explicit intent
		Intent intent = new Intent(this, CropImage.class);


		// tell CropImage activity to look for image to crop
		intent.putExtra("image-path", filePath);

		// allow CropImage activity to rescale image
		intent.putExtra("scale", true);

		// fix the aspect ratio to 1/1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// start activity CropImage with intent
		startActivityForResult(intent, REQUEST_CROP_IMAGE);
	}

	/**
	 * Returns the app-private "imageDir" directory from getDir and creates it if it does not
	 * exist. createImageFile takes its directory from ImageUtilities.getImageFilePath, not from
	 * this method.
	 */
	public File getImageFilePath() {
		ContextWrapper cw = new ContextWrapper(getBaseContext());
		// path to /data/data/yourapp/app_data/imageDir
		File directory = cw.getDir("imageDir", Context.MODE_APPEND);
		// Create imageDir
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory;
	}

	/**
	 * Always uses the one name image.jpg and deletes any earlier copy, so each capture or pick
	 * starts from an empty file. Setting mCurrentPhotoPath here is a side effect that the crop and
	 * upload steps depend on.
	 */
	private File createImageFile() throws IOException {
		File storageDir = ImageUtilities.getImageFilePath();
		File image = new File(storageDir, "image.jpg");
		if (image.exists()) {
			image.delete();
		}
		image.createNewFile();

		// Remember the path for cropping and upload
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * Asks for any image type through ACTION_GET_CONTENT inside a chooser titled with the
	 * select_photo string; the result arrives as REQUEST_PICK_IMAGE.
	 */
	private void choosePhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, getString(R.string.select_photo)), REQUEST_PICK_IMAGE);
	}

	/**
	 * Each edit handler passes the same number as the extra and as the request code (100 for basic
	 * through 105 for location). A RESULT_OK return in that range calls refresh.
	 */
	public void onBasicEditClick(View src) {
		Intent intent = new Intent(this, ProfileEditActivity.class);
		intent.putExtra("com.bostonnh.gpr.extra.REQUEST_CODE", 100);
		startActivityForResult(intent, 100);
	}

	public void onGeneralEditClick(View src) {
		Intent intent = new Intent(this, ProfileEditActivity.class);
		intent.putExtra("com.bostonnh.gpr.extra.REQUEST_CODE", 101);
		startActivityForResult(intent, 101);
	}

	public void onProfessionalEditClick(View src) {
		Intent intent = new Intent(this, ProfileEditActivity.class);
		intent.putExtra("com.bostonnh.gpr.extra.REQUEST_CODE", 102);
		startActivityForResult(intent, 102);
	}

	public void onEducationEditClick(View src) {
		Intent intent = new Intent(this, ProfileEditActivity.class);
		intent.putExtra("com.bostonnh.gpr.extra.REQUEST_CODE", 103);
		startActivityForResult(intent, 103);
	}

	public void onContactEditClick(View src) {
		Intent intent = new Intent(this, ProfileEditActivity.class);
		intent.putExtra("com.bostonnh.gpr.extra.REQUEST_CODE", 104);
		startActivityForResult(intent, 104);
	}

	public void onLocationEditClick(View src) {
		Intent intent = new Intent(this, ProfileEditActivity.class);
		intent.putExtra("com.bostonnh.gpr.extra.REQUEST_CODE", 105);
		startActivityForResult(intent, 105);
	}
}
