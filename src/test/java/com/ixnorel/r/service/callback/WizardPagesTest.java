/*
 * Checks that each of the six pages built by ProfileWizardModel decides completeness from exactly
 * its required keys. A page must be complete with every listed key filled, stay complete when
 * optional keys are blanked, and become incomplete when any single required key is blanked. Pages
 * are checked by index, so their order in getCurrentPageSequence is checked too. Robolectric
 * supplies the application context the model is built with.
 */
package com.ixnorel.r.service.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WizardPagesTest {

    /** Fills every key but the one left out; the page must be complete only when all required keys are set. */
    private static void assertRequires(Page page, List<String> required, List<String> optional) {
        // Required and optional keys together make up the fully filled starting state.
        List<String> all = new ArrayList<>(required);
        all.addAll(optional);
        for (String key : all) {
            page.getData().putString(key, "x");
        }
        // The baseline: every key holds "x", so the page must count as complete.
        assertTrue(page.getTitle(), page.isCompleted());
        for (String key : optional) {
            // Optional keys are blanked one after another and never restored, so the last check
            // runs with required keys alone filled. They are blanked with "" rather than removed,
            // so empty text is what counts as missing.
            page.getData().putString(key, "");
            assertTrue(page.getTitle() + " needs no " + key, page.isCompleted());
        }
        for (String key : required) {
            // At this point every optional key is already blank, so each failure is caused by the
            // required key just blanked.
            page.getData().putString(key, "");
            assertFalse(page.getTitle() + " needs " + key, page.isCompleted());
            // Restored before the next key, so each required key is tested alone and a failure
            // message names exactly that key.
            page.getData().putString(key, "x");
        }
    }

    @Test
    public void eachPageIsCompletedOnlyWithItsRequiredFields() {
        ProfileWizardModel model = new ProfileWizardModel(RuntimeEnvironment.getApplication());
        List<Page> pages = model.getCurrentPageSequence();
        // Exactly six pages; the indexes below rely on this count and order.
        assertEquals(6, pages.size());
        assertRequires(pages.get(0), List.of(BasicInfoPage.NAME_DATA_KEY),
                List.of(BasicInfoPage.GENDER_DATA_KEY, BasicInfoPage.STATUS_MESSAGE_DATA_KEY, BasicInfoPage.ABOUT_ME_DATA_KEY));
        assertRequires(pages.get(1), List.of(Contact1InfoPage.EMAIL_DATA_KEY, Contact1InfoPage.CELL_PHONE_DATA_KEY),
                List.of(Contact1InfoPage.ADDITIONAL_EMAIL_DATA_KEY, Contact1InfoPage.WORK_PHONE_DATA_KEY, Contact1InfoPage.FAX_DATA_KEY));
        assertRequires(pages.get(2), List.of(Contact2InfoPage.CITY_DATA_KEY, Contact2InfoPage.STATE_DATA_KEY, Contact2InfoPage.COUNTRY_DATA_KEY),
                List.of(Contact2InfoPage.ADDRESS1_DATA_KEY, Contact2InfoPage.ADDRESS2_DATA_KEY, Contact2InfoPage.ZIP_DATA_KEY));
        assertRequires(pages.get(3), List.of(ProfessionalInfoPage.SPECIALTY_DATA_KEY, ProfessionalInfoPage.SUPER_SPECIALTY_DATA_KEY,
                        ProfessionalInfoPage.MED_REG_NUM_DATA_KEY, ProfessionalInfoPage.LIC_NUM_DATA_KEY, ProfessionalInfoPage.LIC_STATE_DATA_KEY),
                List.of(ProfessionalInfoPage.TITLE_DATA_KEY));
        assertRequires(pages.get(4), List.of(HospitalInfoPage.HOSP_AFFILIATION_DATA_KEY), List.of(HospitalInfoPage.DEPARTMENT_DATA_KEY));
        assertRequires(pages.get(5), List.of(EducationInfoPage.DEGREE_DATA_KEY, EducationInfoPage.MEDICAL_SCHOOL_DATA_KEY),
                List.of(EducationInfoPage.GRADUATION_YR_DATA_KEY, EducationInfoPage.RESIDENCY_TRAINING_DATA_KEY));
    }
}
