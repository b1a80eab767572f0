/*
 * Tests for the medical result list, the single result screen, the stage notification screen and
 * the pre-registration list and form, run in Robolectric against the per-test server that
 * ServerTestBase starts. Each test logs a user in, starts a screen and pumps the main looper until
 * the server's answers are shown. It then checks view text and visibility, the intents that were
 * started, and the static Config fields that one screen fills before it opens the next. Row
 * counts, names and keys in the assertions come from the server's seed data.
 */
package com.velvirio.edmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import emcp.EmcpServer;

/**
 * Because it extends ServerTestBase, every test runs against a freshly started server, and both
 * Config notification flags start out false.
 */
public class MedicalAndPreRegistrationTest extends ServerTestBase {

    /**
     * Checks the flow a user follows on the list: choose a start date, a type and a name, search,
     * then open the one row that matches. It also checks that a server error on refresh shows a
     * toast.
     */
    @Test
    public void medicalResultsOfTheChosenDaysAndNameOpenTheTappedOne() {
        loggedInAs("rep1");
        MedicalResultListActivity list = start(MedicalResultListActivity.class);
        // Before any filter is set, rep1's list holds three rows.
        rows(list, R.id.activity_medical_result_list, 3);
        // The date button opens a DatePickerDialog. Setting the date and pressing its positive
        // button runs the screen's own date listener, just as a user's tap would.
        click(list, R.id.bDateFrom);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DATE, -10);
        // Calendar counts months from zero, so the expected label adds one to the month, and no
        // part of it is zero-padded: month index 2, day 5 reads "-3-5".
        int year = tenDaysAgo.get(Calendar.YEAR), month = tenDaysAgo.get(Calendar.MONTH), day = tenDaysAgo.get(Calendar.DATE);
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(list, R.id.tvDateFrom, year + "-" + (month + 1) + "-" + day);
        select(list, R.id.spinnerType, 1);
        type(list, R.id.etSearch, "Hasan Ali");
        click(list, R.id.bSearch);
        // Once all three filters apply, only one row is left. Tapping it should put that result's
        // key and id into Config before the result screen starts.
        rows(list, R.id.activity_medical_result_list, 1).getChildAt(0).performClick();
        waitForStarted(MedicalResultIndividualActivity.class);
        assertEquals("EDMC-2612-0003", Config.KEY_PASS);
        assertEquals("3", Config.ID_PASS);
        // From here on, every request gets a 500 answer on the same port, so the refresh below
        // fails.
        serverAnswers(500, "Internal Server Error");
        click(list, R.id.bRefresh);
        waitForToast("Something went wrong");
        // By the time the error toast appears, the last dialog shown must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A search uses the criteria selected in the spinner, so a name typed under the passport
     * criteria finds nothing, and refresh brings back the full list.
     */
    @Test
    public void aSearchMatchingNothingInTheCriteriaEmptiesTheListUntilRefresh() {
        loggedInAs("rep1");
        MedicalResultListActivity list = start(MedicalResultListActivity.class);
        rows(list, R.id.activity_medical_result_list, 3);
        // a name, but the criteria shown first is the passport number
        type(list, R.id.etSearch, "Monir");
        click(list, R.id.bSearch);
        rows(list, R.id.activity_medical_result_list, 0);
        click(list, R.id.bRefresh);
        rows(list, R.id.activity_medical_result_list, 3);
        // Refresh also clears the search box.
        assertEquals("", text(list, R.id.etSearch));
    }

    /**
     * Opens a FIT result directly, with the keys a list tap would have set, and follows its
     * detail, X-Ray and share buttons.
     */
    @Test
    public void medicalResultShowsItsStagesAndOpensDetailXRayAndShare() {
        loggedInAs("rep1");
        Config.KEY_PASS = "EDMC-2612-0003";
        Config.ID_PASS = "3";
        // The controller is kept so that the screen can be recreated further down.
        ActivityController<MedicalResultIndividualActivity> screen = Robolectric.buildActivity(MedicalResultIndividualActivity.class).setup();
        MedicalResultIndividualActivity result = screen.get();
        waitForText(result, R.id.tvStatus, "FIT");
        assertEquals("X-Ray Film has uploaded", text(result, R.id.tvXrayFilm));
        click(result, R.id.bDetail);
        waitForStarted(WebActivity.class);
        // The detail button writes the web address into Config.KEY_PASS and replaces the result
        // key that was there.
        assertEquals(Config.BASE_IP + "emcp/public/medicalVerification/EDMC-2612-0003_AccessAllowed/Null", Config.KEY_PASS);
        click(result, R.id.bXRay);
        waitForStarted(WebActivity.class);
        assertEquals(Config.BASE_IP + "emcp/public/x_ray_film/EDMC-2612-0003", Config.KEY_PASS);
        click(result, R.id.bShareDetail);
        // The share button starts a chooser, so the real share intent sits inside the started
        // intent's EXTRA_INTENT.
        Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Medical result of C-3003 - Hasan Ali for Qatar is FIT."));
        // turned after X-Ray, it asks for its own result again
        screen.recreate();
        // Config.KEY_PASS now holds the film address. If the same result reloads, the screen is
        // using its own key and not the overwritten one.
        waitForText(screen.get(), R.id.tvStatus, "FIT");
        assertEquals("C-3003 - Hasan Ali", text(screen.get(), R.id.tvName));
    }

    @Test
    public void aStageNotDoneReadsAsNotDone() {
        loggedInAs("rep1");
        Config.KEY_PASS = "EDMC-2612-0002"; // physical exam and blood done
        MedicalResultIndividualActivity result = start(MedicalResultIndividualActivity.class);
        waitForText(result, R.id.tvUrine, "Urine has not collected!");
        assertTrue(text(result, R.id.tvBlood).startsWith("Blood has collected at: "));
        assertEquals("X-Ray has not captured!", text(result, R.id.tvXray));
        // KEY_PASS_EXT_1 chooses which stage the notification screen reports. KEY_PASS still holds
        // the same result key.
        Config.KEY_PASS_EXT_1 = "Urine";
        waitForText(start(NotificationMedicalActivity.class), R.id.tvStatus, "Urine has not collected!");
    }

    @Test
    public void onlyAHeldUpResultOffersItsPrescription() {
        loggedInAs("rep1");
        Config.KEY_PASS = "EDMC-2612-0003";
        MedicalResultIndividualActivity fit = start(MedicalResultIndividualActivity.class);
        waitForText(fit, R.id.tvStatus, "FIT");
        assertEquals(View.INVISIBLE, fit.findViewById(R.id.bPrescription).getVisibility());
        assertEquals(View.INVISIBLE, fit.findViewById(R.id.bSharePrescription).getVisibility());
        // a notification opens it without the list's Config.ID_PASS
        Config.ID_PASS = null;
        Config.KEY_PASS = "EDMC-2612-0005";
        MedicalResultIndividualActivity heldUp = start(MedicalResultIndividualActivity.class);
        waitForText(heldUp, R.id.tvStatus, "HELD-UP");
        assertEquals(View.VISIBLE, heldUp.findViewById(R.id.bSharePrescription).getVisibility());
        click(heldUp, R.id.bPrescription);
        // The prescription address ends in the server's id 5 even though Config.ID_PASS is null,
        // so the id is read from the loaded result.
        assertEquals(Config.BASE_IP + "emcp/public/prescription/5", shadowOf(heldUp).getNextStartedActivity().getDataString());
    }

    @Test
    public void preRegistrationsOfTheChosenIntroducerAndStatusOpenTheTappedOne() {
        PreRegistrationListActivity list = preRegistrationList();
        rows(list, R.id.activity_pre_registration_list, 3);
        select(list, R.id.spinnerIntroducer, 2);
        select(list, R.id.spinnerStatus, 2);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        View row = rows(list, R.id.activity_pre_registration_list, 1).getChildAt(0);
        // The second line of a row joins passport number and name with a hyphen.
        assertEquals("BB7654324-Mizanur Rahman", text(row, R.id.tvLine_B));
        row.performClick();
        waitForStarted(PreRegistrationActivity.class);
        // Tapping the row hands the pre-registration's id, not its passport number, to the form
        // through Config.KEY_PASS.
        assertEquals("4", Config.KEY_PASS);
    }

    @Test
    public void newPreRegistrationForTheChosenIntroducerIsSaved() {
        PreRegistrationListActivity list = preRegistrationList();
        select(list, R.id.spinnerIntroducer, 1);
        click(list, R.id.fab);
        Intent open = waitForStarted(PreRegistrationActivity.class);
        // The started intent is replayed into a real activity so that the form receives its
        // extras, including the introducer.
        PreRegistrationActivity form = Robolectric.buildActivity(PreRegistrationActivity.class, open).setup().get();
        assertEquals("10000001-Dhaka Overseas", text(form, R.id.tvIntroducer));
        type(form, R.id.etPassport, "BC1111111");
        type(form, R.id.etName, "Nur Alam");
        select(form, R.id.spinnerCountry, 2);
        click(form, R.id.bSubmit);
        waitForToast("Pre-Registration Saved.");
        waitForStarted(PreRegistrationListActivity.class);
        // The new record is expected at index 6 of the server's list.
        EmcpServer.PreRegistration saved = server.preRegistrations.get(6);
        // Three fields are joined into one string, so a mismatch shows all of them at once.
        assertEquals("Nur Alam 10000001 Qatar", saved.name + " " + saved.introducerNumber + " " + saved.country);
    }

    @Test
    public void anEditedPreRegistrationKeepsItsCountryAndPackage() {
        loggedInAs("rep1");
        Config.KEY_PASS = "2";
        PreRegistrationActivity form = start(PreRegistrationActivity.class);
        waitForText(form, R.id.etName, "Rina Akter");
        type(form, R.id.etPhone, "01911000099");
        click(form, R.id.bSubmit);
        waitForToast("Pre-Registration Saved.");
        EmcpServer.PreRegistration saved = server.preRegistrations.get(1);
        assertEquals("01911000099 Malaysia Premium", saved.phone + " " + saved.country + " " + saved.packageName);
    }

    @Test
    public void newPreRegistrationNeedsAnIntroducerOtherThanAll() {
        PreRegistrationListActivity list = preRegistrationList();
        select(list, R.id.spinnerIntroducer, 0);
        click(list, R.id.fab);
        assertEquals("Please select an introducer!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void backFromAScreenOpenedByAPushGoesToItsList() throws Exception {
        loggedInAs("rep1");
        // Each entry lists the push type, the push key, and the simple name of the list screen
        // that back is expected to open.
        String[][] pushes = {{"HELD-UP", "EDMC-2612-0005", "MedicalResultListActivity"},
                {"Pre-Registration", "1", "PreRegistrationListActivity"}};
        for (String[] push : pushes) {
            Intent open = screenOf(push("2", push[0], push[1]));
            // The class to build is resolved by name from the notification's intent, so each push
            // is checked against whatever screen it actually opens.
            Activity screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName())
                    .asSubclass(Activity.class), open).setup().get();
            screen.onBackPressed();
            assertEquals("com.velvirio.edmc." + push[2], shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // After back, Config.NOTIFICATION_USER must be false.
            assertFalse(Config.NOTIFICATION_USER);
        }
    }

    /**
     * Logs in and grants the create permission, so the list's add button is allowed to open the
     * form.
     */
    private PreRegistrationListActivity preRegistrationList() {
        loggedInAs("rep1");
        Config.access_create_pre_registration = "Yes";
        return start(PreRegistrationListActivity.class);
    }

    /**
     * Spinners are filled from server answers, so this waits until the adapter holds the position
     * before selecting it; selecting earlier would point past the entries.
     */
    private void select(Activity activity, int id, int position) {
        Spinner spinner = activity.findViewById(id);
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
    }
}
