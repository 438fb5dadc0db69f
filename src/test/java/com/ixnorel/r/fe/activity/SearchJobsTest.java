/*
 * Robolectric tests that drive the physician search screen from a signed-in home screen. They
 * check both what the screen shows and the JSON body the backend last received for a path. Most
 * tests first call signInAs, which sets the shared home field, and then openSearch, which reads
 * it. Lookups, results and dialogs arrive asynchronously, so every check on them goes through
 * waitUntil. The cases are paged results with load-more, validation and no-match dialogs, filters
 * restored after a restart, forwarding a referral, and a long press that opens details.
 */
package com.ixnorel.r.fe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixnorel.r.AppTestSupport;
import com.ixnorel.r.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchJobsTest extends AppTestSupport {

    /**
     * Null until signInAs or a test signs in. openSearch clicks its menu, so it must be set first.
     */
    private PhysicianHomeActivity home;

    /**
     * The user is created with speciality 1, not the 2 the Cardiology users get in the paging
     * test, so this user never shows up among those 25 matches.
     */
    private void signInAs() {
        backend.addUser("me@example.com", "pw1234", "Mia", "Self", 1);
        home = signIn("me@example.com", "pw1234");
    }

    /**
     * Returns the AdvancedPhysicianSearchActivity that the menu click started, as handed back by
     * next.
     */
    private AdvancedPhysicianSearchActivity openSearch() {
        shadowOf(home).clickMenuItem(R.id.action_search);
        return next(home, AdvancedPhysicianSearchActivity.class);
    }

    private static Spinner spinner(Activity a, int id) {
        return (Spinner) a.findViewById(id);
    }

    /**
     * Each spinner starts with a single "Any" entry, so a count above 1 on all three means
     * specialities, super specialities and countries have all loaded.
     */
    private static void waitForLookups(Activity a) {
        waitUntil("lookups", () -> spinner(a, R.id.speciality).getCount() > 1
                && spinner(a, R.id.super_speciality).getCount() > 1 && spinner(a, R.id.country).getCount() > 1);
    }

    /**
     * Matches on the item's string form, so item toString must give the shown name. An absent name
     * fails the test rather than leaving the earlier selection in place.
     */
    private static void select(Activity a, int id, String name) {
        Spinner s = spinner(a, id);
        for (int i = 0; i < s.getCount(); i++) {
            if (name.equals(String.valueOf(s.getItemAtPosition(i)))) {
                s.setSelection(i);
                return;
            }
        }
        throw new AssertionError(name + " not offered");
    }

    private static String selected(Activity a, int id) {
        return String.valueOf(spinner(a, id).getSelectedItem());
    }

    /**
     * Waits for exactly expected rows in the adapter and at least one laid-out child, which
     * callers' getChildAt(0) needs. With expected 0 no child ever appears, so no-match cases wait
     * on the dialog instead.
     */
    private static ListView search(AdvancedPhysicianSearchActivity search, String term, int expected) {
        type(search, R.id.search_term, term);
        search.findViewById(R.id.search).performClick();
        ListView list = (ListView) search.findViewById(R.id.listView);
        waitUntil("results", () -> list.getCount() == expected && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void filteredSearchShowsMatchesAndLoadMoreAppends() throws Exception {
        signInAs();
        // 25 matches is more than one page: the first search shows 20 rows while the total reports
        // 25.
        for (int i = 0; i < 25; i++) {
            backend.addUser("c" + i + "@example.com", "pw", "Carl" + i, "Heart", 2);
        }
        AdvancedPhysicianSearchActivity search = openSearch();
        waitForLookups(search);
        select(search, R.id.speciality, "Cardiology");
        ListView list = search(search, "", 20);
        assertEquals(25, DataHolder.lastSearchTotalCount);
        // The filter panel is hidden once results are shown; the filters menu at the end brings it
        // back.
        assertEquals(View.GONE, search.findViewById(R.id.filter).getVisibility());
        // Names sort as strings: Carl0, Carl1, Carl10 to Carl19, Carl2, Carl20 to Carl24, Carl3
        // and so on, which is why position 24 is Carl9.
        assertEquals("Carl0 Heart", ((Suggest) list.getItemAtPosition(0)).getName());
        JSONObject sent = new JSONObject(backend.lastBody("/api/physicians/search"));
        // The chosen spinner entry goes out as its lookup id, the same 2 the Carl users were
        // created with, not as a name.
        assertEquals(2, sent.getLong("speciality"));
        // With a filter set, an empty term is accepted and sent as "". The empty-search test shows
        // it is refused when every filter is "Any".
        assertEquals("", sent.getString("searchTerm"));

        // Scrolling to row 19, the last of the first page, and idling the main looper lets the
        // scroll callback run and show load_more.
        list.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        View loadMore = search.findViewById(R.id.load_more);
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        // The second page is appended: the count grows from 20 to 25, and the request's offset of
        // 20 equals the rows already shown.
        waitUntil("next page", () -> list.getCount() == 25);
        assertEquals(20, new JSONObject(backend.lastBody("/api/physicians/search")).getInt("offset"));
        assertEquals("Carl9 Heart", ((Suggest) list.getItemAtPosition(24)).getName());

        shadowOf(search).clickMenuItem(R.id.action_filters);
        assertEquals(View.VISIBLE, search.findViewById(R.id.filter).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_result).getVisibility());
    }

    @Test
    public void emptySearchAsksForATermAndAnUnmatchedOneSaysNoMatch() {
        signInAs();
        AdvancedPhysicianSearchActivity search = openSearch();
        // before the lookups arrive: the spinners already offer "Any"
        search.findViewById(R.id.search).performClick();
        // Read without waiting: the required-term dialog appears on the click itself, before any
        // lookup or request answers.
        assertTrue(dialogText().contains(search.getString(R.string.search_term_required)));
        type(search, R.id.search_term, "Nobody");
        search.findViewById(R.id.search).performClick();
        // Only the signed-in user exists, so "Nobody" matches no one and the no-match dialog comes
        // back after the request.
        waitUntil("no-match dialog", () -> dialogText().contains(search.getString(R.string.search_no_match)));
    }

    @Test
    public void savedFiltersComeBackAndClearResetsThem() {
        signInAs();
        AdvancedPhysicianSearchActivity first = openSearch();
        waitForLookups(first);
        select(first, R.id.speciality, "Cardiology");
        select(first, R.id.super_speciality, "Electrophysiology");
        select(first, R.id.country, "Canada");
        type(first, R.id.state, "Ontario");
        first.findViewById(R.id.search).performClick();
        // The filters match no one, since the only user has speciality 1. Waiting for the dialog
        // lets the search complete before the activity is finished.
        waitUntil("no-match dialog", () -> dialogText().contains(first.getString(R.string.search_no_match)));
        first.finish();
        // next start of the app: the lookups come from the day's cache, the filters from preferences
        DataHolder.setSpecialities(null);
        DataHolder.setSuperSpecialities(null);
        DataHolder.setCountries(null);

        AdvancedPhysicianSearchActivity again = openSearch();
        waitForLookups(again);
        // Restored selections can only be checked after waitForLookups, because the spinners hold
        // just "Any" until the lists load.
        assertEquals("Cardiology", selected(again, R.id.speciality));
        assertEquals("Electrophysiology", selected(again, R.id.super_speciality));
        assertEquals("Canada", selected(again, R.id.country));
        assertEquals("Ontario", ((TextView) again.findViewById(R.id.state)).getText().toString());

        again.findViewById(R.id.clear).performClick();
        // Joined with "|" so one assertion shows all four values; the trailing empty part is the
        // cleared state field.
        assertEquals("Any|Any|Any|", selected(again, R.id.speciality) + "|" + selected(again, R.id.super_speciality)
                + "|" + selected(again, R.id.country) + "|" + ((TextView) again.findViewById(R.id.state)).getText());
    }

    @Test
    public void forwardSendsTheReferralToTheChosenPhysician() throws Exception {
        long me = backend.addUser("me@example.com", "pw1234", "Mia", "Self", 1);
        long from = backend.addUser("sam@example.com", "pw", "Sam", "Sender", 1);
        long bob = backend.addUser("bob@example.com", "pw", "Bob", "Surgeon", 5);
        // The referral goes from Sam to the signed-in user, so it appears in the incoming list on
        // the home screen.
        long referral = backend.addReferral(from, me, "Pat Doe", "Chest pain");
        home = signIn("me@example.com", "pw1234");
        RecyclerView referrals = (RecyclerView) home.findViewById(R.id.list);
        waitUntil("incoming list", () -> referrals.getChildCount() > 0);
        // Tapping the referral opens an action dialog. Its item at position 2 leads to the search
        // screen, which the next step expects.
        referrals.getChildAt(0).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);

        AdvancedPhysicianSearchActivity search = next(home, AdvancedPhysicianSearchActivity.class);
        ListView list = search(search, "Bob", 1);
        // In this flow a tap on a result sends the forward instead of opening details; details
        // need a long press, as the last test shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitUntil("forward", () -> "Referral Sent".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = new JSONObject(backend.lastBody("/api/referrals/forward"));
        assertEquals(referral, sent.getLong("referralId"));
        assertEquals(bob, sent.getLong("referringTo"));
        // The original referral's status changes as well as a new request being recorded.
        assertEquals("REFERRAL_FORWARDED", backend.referralStatus(referral));
    }

    @Test
    public void longPressOpensDetails() {
        signInAs();
        backend.addUser("bob@example.com", "pw", "Bob", "Surgeon", 5);
        AdvancedPhysicianSearchActivity search = openSearch();
        ListView list = search(search, "Bob", 1);
        // The listener is called directly with row 0 and its laid-out child, which search
        // guaranteed to exist.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        PhysicianDetailActivity detail = next(search, PhysicianDetailActivity.class);
        TextView name = (TextView) detail.findViewById(R.id.detail_full_name);
        // The detail screen fills its name asynchronously, hence the wait.
        waitUntil("details", () -> "Bob Surgeon".equals(name.getText().toString()));
    }
}
