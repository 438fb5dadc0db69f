/*
 * Exercises the profile features: the fetched profile view, the contact and professional section
 * editors with their validation, taking or choosing a photo with permission requests and a square
 * crop, and the multi-page profile wizard. openProfile signs in Ann with speciality value 2, which
 * the app shows as Cardiology, opens the profile from the home menu and waits for the details.
 * edit and save move between the profile screen and an editor, and save hands the editor's result
 * back through the shadow. Request bodies recorded by the backend under their API paths are parsed
 * to check what was sent.
 */
package com.ixnorel.r.fe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnorel.r.AppTestSupport;
import com.ixnorel.r.R;

import eu.janmuller.android.simplecropimage.CropImage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileJobsTest extends AppTestSupport {

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Signs in Ann Lee (Cardiology) and opens her profile from the home menu, once its details arrived. */
    private ProfileMainActivity openProfile() {
        // The final argument 2 is the speciality that profileShowsTheFetchedDetails expects to see
        // as "Cardiology".
        backend.addUser("ann@example.com", "pw1234", "Ann", "Lee", 2);
        return openProfile(signIn("ann@example.com", "pw1234"));
    }

    private static ProfileMainActivity openProfile(PhysicianHomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.action_profile);
        ProfileMainActivity profile = next(home, ProfileMainActivity.class);
        // The details load after the screen opens. This overload waits specifically for the first
        // name "Ann", so it fits only that user.
        waitUntil("profile details", () -> "Ann".equals(text(profile, R.id.first_name)));
        return profile;
    }

    /** Opens a section editor from the profile screen. */
    private static ProfileEditActivity edit(ProfileMainActivity profile, int button) {
        profile.findViewById(button).performClick();
        return next(profile, ProfileEditActivity.class);
    }

    /** Saves, waits for the editor to close and hands its result back to the profile screen. */
    private static void save(ProfileMainActivity profile, ProfileEditActivity edit) {
        edit.findViewById(R.id.save).performClick();
        // The editor finishes only after its save request completes, so the wait also covers the
        // network round trip.
        waitUntil("save", edit::isFinishing);
        // Delivers the editor's launching intent, result code and result data to the profile
        // screen's result handling, which triggers its refresh.
        shadowOf(profile).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private static void select(Spinner spinner, String name) {
        // The loop does not stop at a match, so the last entry with that name wins. If nothing
        // matches, the selection is unchanged and the assertion below fails and names the expected
        // entry.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(name)) {
                spinner.setSelection(i);
            }
        }
        // Selection callbacks are posted to the main looper and must run before the selection is
        // checked or the next field is changed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(name, spinner.getSelectedItem().toString());
    }

    @Test
    public void profileShowsTheFetchedDetails() {
        ProfileMainActivity profile = openProfile();
        assertEquals("Ann Lee", text(profile, R.id.full_name));
        assertEquals("Cardiology", text(profile, R.id.prof_speciality));
        assertEquals("ann@example.com", text(profile, R.id.email_address));
        // With no uploaded photo, the image view still holds a placeholder drawable, so only
        // non-null is checked.
        assertNotNull("placeholder for no photo", ((ImageView) profile.findViewById(R.id.profile_image)).getDrawable());
    }

    @Test
    public void contactEditRefusesBadInputThenSavesAndTheProfileShowsIt() {
        ProfileMainActivity profile = openProfile();
        ProfileEditActivity edit = edit(profile, R.id.contact_edit_button);
        assertEquals("ann@example.com", text(edit, R.id.email_address));
        // With the email cleared and no mobile number entered, the editor refuses to save and
        // shows the required message.
        type(edit, R.id.email_address, "");
        edit.findViewById(R.id.save).performClick();
        assertTrue(dialogText().contains(edit.getString(R.string.mobile_number_or_email_required)));
        // "ann.lee@" has no domain part, so it fails the email format check.
        type(edit, R.id.email_address, "ann.lee@");
        edit.findViewById(R.id.save).performClick();
        assertTrue(dialogText().contains(edit.getString(R.string.email_invalid)));
        // Neither refused attempt reached the backend: nothing was recorded for the delta
        // endpoint.
        assertNull(backend.lastBody("/api/profile/update/delta"));

        type(edit, R.id.email_address, "ann.lee@example.com");
        type(edit, R.id.fax_number, "555-0101");
        type(edit, R.id.appt_hotline, "555-0199");
        save(profile, edit);
        waitUntil("refreshed profile", () -> text(profile, R.id.email_address).equals("ann.lee@example.com"));
        assertEquals("555-0101", text(profile, R.id.fax_number));
        assertEquals("555-0199", text(profile, R.id.appt_hotline));
    }

    @Test
    public void professionalEditWithAnySuperSpecialitySendsNone() throws Exception {
        ProfileMainActivity profile = openProfile();
        ProfileEditActivity edit = edit(profile, R.id.professional_edit_button);
        Spinner speciality = edit.findViewById(R.id.speciality), superSpeciality = edit.findViewById(R.id.super_speciality);
        // Both spinners wait until the backend lookups add entries beyond their single initial
        // one.
        waitUntil("lookups", () -> speciality.getCount() > 1 && superSpeciality.getCount() > 1);
        assertEquals("Cardiology", speciality.getSelectedItem().toString());
        // Choosing "Any" as the speciality counts as having none, which the editor rejects.
        select(speciality, "Any");
        edit.findViewById(R.id.save).performClick();
        assertTrue(dialogText().contains(edit.getString(R.string.speciality_required)));

        select(speciality, "Dermatology");
        // Picking Nephrology and then going back to "Any" checks that the earlier choice is not
        // sent once it has been undone.
        select(superSpeciality, "Nephrology");
        select(superSpeciality, "Any");
        type(edit, R.id.reg_num, "R-77");
        save(profile, edit);
        JSONObject sent = new JSONObject(backend.lastBody("/api/profile/update/delta"));
        // Dermatology goes out as its lookup id, the string "3", and only changed fields appear in
        // the delta.
        assertEquals("3", sent.getString("speciality"));
        // "Any" removes the key entirely instead of sending an empty or null value.
        assertFalse(sent.has("superSpeciality"));
        waitUntil("refreshed profile", () -> text(profile, R.id.prof_speciality).equals("Dermatology"));
        assertEquals("R-77", text(profile, R.id.registration_number));
    }

    @Test
    public void chosenPhotoIsCroppedSquareUploadedAndShown() throws Exception {
        ProfileMainActivity profile = openProfile();
        ShadowActivity shadow = shadowOf(profile);
        profile.onContextItemSelected(new RoboMenuItem(R.id.action_take_photo));
        // Each photo action asks for storage access with its own request code, 102 for the camera
        // and 104 for the gallery. Answering code 104 is what leads to the gallery pick below.
        assertEquals(102, shadow.getLastRequestedPermission().requestCode);
        profile.onContextItemSelected(new RoboMenuItem(R.id.action_choose_photo));
        assertEquals(104, shadow.getLastRequestedPermission().requestCode);
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.onRequestPermissionsResult(104, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        File picked = new File(profile.getCacheDir(), "picked.png");
        // An 80×40 image is deliberately not square, so the 1:1 aspect ratio requested from the
        // cropper actually has an effect.
        Bitmap wide = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery request was started by the permission grant, and its result returns the
        // written file's URI as data.
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));
        // Creating CropImage with the app's crop intent is enough for it to set a result, which is
        // then passed back to the profile screen.
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).create().get();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The upload runs in the background and updates the logged-in user's image name only once
        // it has finished.
        waitUntil("new photo", () -> DataHolder.getLoggedInUser().getImageFileName() != null);
        String image = new JSONObject(backend.user("ann@example.com")).getString("imageFileName");
        assertEquals(image, DataHolder.getLoggedInUser().getImageFileName());
        ImageView photo = profile.findViewById(R.id.profile_image);
        waitUntil("photo shown", () -> photo.getDrawable() != null);
    }

    @Test
    public void professionalSaveWithoutTheSpecialityListAsksForOne() throws Exception {
        ProfileMainActivity profile = openProfile();
        // With the backend stopped after the profile has loaded, the editor cannot fetch the
        // speciality list. drainBackgroundWork lets those failed requests complete before save is
        // tried.
        backend.stop();
        ProfileEditActivity edit = edit(profile, R.id.professional_edit_button);
        drainBackgroundWork();
        edit.findViewById(R.id.save).performClick();
        assertTrue(dialogText().contains(edit.getString(R.string.speciality_required)));
    }

    @Test
    public void cameraAskedAgainAfterADenialAndItsPhotoCroppedAfterTheScreenWasRecreated() throws Exception {
        ProfileMainActivity profile = openProfile();
        ShadowActivity shadow = shadowOf(profile);
        // Reporting that a rationale should be shown makes the app treat the camera permission as
        // previously denied.
        shadowOf(profile.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        profile.onContextItemSelected(new RoboMenuItem(R.id.action_take_photo));
        assertEquals(102, shadow.getLastRequestedPermission().requestCode);
        // Discards the activity started by this first attempt, so the next check sees only what
        // the second attempt starts.
        shadow.getNextStartedActivity();

        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // The capture intent is given a resolvable camera activity with the DEFAULT category, so
        // the second attempt can start it.
        shadowOf(profile.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(profile.getPackageManager()).addIntentFilterForActivity(camera, capture);
        profile.onContextItemSelected(new RoboMenuItem(R.id.action_take_photo));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivity().getAction());

        // The saved state is handed to a fresh instance, and the capture result arrives with null
        // data. The image path in the crop request must therefore have survived through the saved
        // state.
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(profile, state);
        ProfileMainActivity recreated = Robolectric.buildActivity(ProfileMainActivity.class, profile.getIntent()).setup(state).get();
        recreated.onActivityResult(ProfileMainActivity.REQUEST_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        assertNotNull(shadowOf(recreated).getNextStartedActivity().getStringExtra("image-path"));
    }

    /** Clicks Next, then types into (or picks in) the new page's fields: key, value, key, value... */
    private static void nextPage(Activity wizard, String... keysAndValues) {
        wizard.findViewById(R.id.wizard_next).performClick();
        // Page changes are posted, so the looper is idled before the new page's fields are looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // Arguments are read in key/value pairs; an odd count would index past the end of the
        // array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Fields are found by tag across the whole window. A tag missing from the page gives
            // null, which fails at the TextView call.
            Object field = wizard.getWindow().getDecorView().findViewWithTag(keysAndValues[i]);
            if (field instanceof Spinner) {
                select((Spinner) field, keysAndValues[i + 1]);
            } else {
                ((TextView) field).setText(keysAndValues[i + 1]);
            }
        }
    }

    @Test
    public void wizardNeedsCompletedPagesAndSavesTheWholeProfileWithIds() throws Exception {
        backend.addUser("ann@example.com", "pw1234", "Ann", "Lee", 2);
        PhysicianHomeActivity home = signIn("ann@example.com", "pw1234");
        // Opening the profile first waits for the user's details to load, and finishing it returns
        // to the home screen that launches the wizard.
        openProfile(home).finish();
        shadowOf(home).clickMenuItem(R.id.action_profile_wizard);
        ProfileWizardActivity wizard = next(home, ProfileWizardActivity.class);
        // The wizard pages read these lookups and filter maps from DataHolder, so they must be
        // filled in before any page is used.
        waitUntil("lookups and filters", () -> DataHolder.getCountries() != null && DataHolder.getSuperSpecialities() != null
                && !DataHolder.getCountryFilterMap().isEmpty() && !DataHolder.getSuperSpecialityFilterMap().isEmpty());
        Button next = wizard.findViewById(R.id.wizard_next);
        assertFalse(next.isEnabled());
        // This first click happens while Next is still disabled, so the page does not change.
        // Typing the name afterwards is what enables Next.
        nextPage(wizard, "name", "Ann Marie Lee");
        assertEquals("refused: still the first page", "Your info", text(wizard, R.id.page_title));
        assertTrue(next.isEnabled());
        nextPage(wizard, "email", "ann@example.com", "cell_phone", "447700900123");
        nextPage(wizard, "city", "Pune", "state", "MH", "country", "India");
        nextPage(wizard, "specialty", "Cardiology", "super_specialty", "Electrophysiology", "med_reg_num", "R-1",
                "lic_num", "L-1", "lic_state", "MH");
        nextPage(wizard, "hosp_affiliation", "City Hospital");
        nextPage(wizard, "degree", "MD", "med_school", "AFMC");
        // With no fields to fill, this click moves from the last input page to the review page.
        nextPage(wizard);

        ListView review = wizard.findViewById(R.id.wizard_review);
        // Review has 27 rows, with the country at index 14 and the hospital at index 21.
        assertEquals(27, review.getAdapter().getCount());
        assertEquals("Country: India", review.getAdapter().getItem(14));
        assertEquals("Hospital affiliation: City Hospital", review.getAdapter().getItem(21));
        assertEquals(wizard.getString(R.string.wizard_save), next.getText().toString());
        next.performClick();
        waitUntil("full save", () -> "Saved!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = new JSONObject(backend.lastBody("/api/profile/update"));
        // The chosen names are sent as lookup ids: Cardiology 2, Electrophysiology 2, India 4.
        assertEquals(2, sent.getInt("speciality"));
        assertEquals(2, sent.getInt("superSpeciality"));
        assertEquals(4, sent.getInt("country"));
        assertEquals("Ann Marie Lee", sent.getString("fullName"));
        // Reopening the profile checks that the saved full name comes back from the backend.
        ProfileMainActivity profile = openProfile(home);
        waitUntil("saved name", () -> "Ann Marie Lee".equals(text(profile, R.id.full_name)));
    }
}
