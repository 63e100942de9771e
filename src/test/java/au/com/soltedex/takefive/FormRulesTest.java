/*
 * Checks three rules through the app's own classes: the form factory accepts only a definition
 * with exactly one summary item, checkbox items accept only their own on and off values, and the
 * review prompt follows a call counter and the install time. The form tests build a template from
 * inline XML with form() and look items up by id with item(). The review test calls
 * Utils.shouldPromptForReview repeatedly and relies on the counter state it keeps between calls.
 */
package au.com.soltedex.takefive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import au.com.soltedex.takefive.data.model.FormTemplate;
import au.com.soltedex.takefive.data.model.IDataItem;
import au.com.soltedex.takefive.ui.Utils;
import au.com.soltedex.takefive.ui.utils.FormDataAndGUIPair;
import au.com.soltedex.takefive.ui.utils.InstantiatedFormTemplateFactory;
import au.com.soltedex.takefive.ui.widget.CheckBoxDataItem;
import au.com.soltedex.takefive.ui.widget.HorizontalDualCheckBoxDataItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the take five jobs rest on: the form's summary, checkbox values, the review counter. */
@RunWith(RobolectricTestRunner.class)
public class FormRulesTest {

    /**
     * Box attributes shared by every layout that has a view; only the group layout below leaves
     * them out.
     */
    private static final String BOX = "width=\"\" minHeight=\"44\" backgroundColor=\"#FFFFFF\" borderColor=\"#000000\" borderTop=\"0\" borderLeft=\"0\" borderBottom=\"0\" borderRight=\"0\" paddingTop=\"0\" paddingLeft=\"0\" paddingBottom=\"0\" paddingRight=\"0\"";

    /**
     * Builds a text_view layout with an empty string, marked as the summary item when summary is
     * true.
     */
    private static String text(String id, boolean summary) {
        return "<layout className=\"text_view\" id=\"" + id + "\" useForSummary=\"" + summary + "\" " + BOX + "><textview>"
            + "<string value=\"\" fontFamily=\"sans-serif\" fontFace=\"Regular\" fontSize=\"14\" fontColor=\"#000000\" alignment=\"left\" />"
            + "</textview></layout>";
    }

    /**
     * Wraps the given layouts in a single page, builds a template around it and instantiates it,
     * so any rule the factory enforces fails inside this call.
     */
    private static FormDataAndGUIPair form(String... layouts) {
        Context context = RuntimeEnvironment.getApplication();
        // The factory builds its widgets with this context, so the app theme is set on it first.
        context.setTheme(R.style.AppTheme);
        String definition = "<form><pages><page><layouts>" + String.join("", layouts) + "</layouts></page></pages></form>";
        // Only the definition argument changes between forms; every other argument stays the same
        // for each call.
        FormTemplate template = new FormTemplate(1, "T", "1", "T", "", "", null, null, null, null, null, null, null, null, null, null, definition, null);
        return InstantiatedFormTemplateFactory.createInstantiatedFormTemplate(template, null, context);
    }

    private static IDataItem item(FormDataAndGUIPair form, String id) {
        for (IDataItem item : form.InstantiatedFormTemplate.dataItems) {
            if (item.getId().equals(id)) {
                return item;
            }
        }
        // A missing id fails the test with the id as the message.
        throw new AssertionError(id);
    }

    @Test
    public void aFormNeedsExactlyOneSummaryItem() {
        assertEquals("task", form(text("task", true), text("notes", false)).InstantiatedFormTemplate.summaryDataItem.getId());
        try {
            form(text("notes", false));
            // fail() also throws AssertionError, but with no message, so the assertEquals below
            // still fails if the form was accepted.
            fail();
        } catch (AssertionError e) {
            assertEquals("There must be one summary item.", e.getMessage());
        }
        try {
            // Two items marked true are refused at the second one, with a different message from
            // the no-summary case.
            form(text("task", true), text("notes", true));
            fail();
        } catch (AssertionError e) {
            assertEquals("Summary item is already set, there can only be one.", e.getMessage());
        }
    }

    @Test
    public void checkboxGroupJoinsAndSplitsItsCheckedValues() {
        // The first placeholder is the checkbox id, the second its on value; groupId ties each
        // checkbox to the group layout with id kind.
        String single = "<layout className=\"single_checkbox\" id=\"%s\" groupId=\"kind\" " + BOX + ">"
            + "<checkbox onFillColor=\"#00FF00\" borderColor=\"#000000\" onValue=\"%s\" offValue=\"\" /></layout>";
        // The group layout has no view of its own, only the two checkboxes that name it.
        FormDataAndGUIPair form = form(text("task", true),
            "<layout className=\"single_checkbox_group\" id=\"kind\" useForSummary=\"false\" allowMultipleSelection=\"false\" />",
            String.format(single, "hot", "Hot work"), String.format(single, "high", "Heights"));
        IDataItem group = item(form, "kind");

        // With nothing checked the group reads as an empty string.
        assertEquals("", group.getValue());
        group.setValue("Hot work, Heights");
        // The group joins checked values with ", " and the order is not fixed, so the parts are
        // sorted before comparing.
        List<String> values = new ArrayList<>(Arrays.asList(group.getValue().split(", ")));
        values.sort(null);
        assertEquals(Arrays.asList("Heights", "Hot work"), values);
        // Setting a value replaces the earlier selection instead of adding to it, so Hot work is
        // unchecked again.
        group.setValue("Heights");
        assertEquals("Heights", group.getValue());
    }

    @Test
    public void checkboxesTakeOnlyTheirOwnValues() {
        FormDataAndGUIPair form = form(text("task", true),
            "<layout className=\"single_checkbox\" id=\"ppe\" useForSummary=\"false\" " + BOX + ">"
                + "<checkbox onFillColor=\"#00FF00\" borderColor=\"#000000\" onValue=\"Yes\" offValue=\"No\" /></layout>",
            "<layout className=\"horizontal_dual_checkbox\" id=\"safe\" useForSummary=\"false\" " + BOX + "><checkboxs>"
                + "<checkbox onFillColor=\"#00FF00\" borderColor=\"#000000\" onValue=\"Yes\" offValue=\"\" />"
                + "<checkbox onFillColor=\"#FF0000\" borderColor=\"#000000\" onValue=\"No\" offValue=\"\" /></checkboxs></layout>");
        CheckBoxDataItem ppe = (CheckBoxDataItem) item(form, "ppe");
        HorizontalDualCheckBoxDataItem safe = (HorizontalDualCheckBoxDataItem) item(form, "safe");

        // An unchecked single checkbox reads as its off value.
        assertEquals("No", ppe.getValue());
        ppe.setValue("Yes");
        assertTrue(ppe.mCheckBox.isChecked());
        // No is the second box's on value, so this checks the second box.
        safe.setValue("No");
        assertEquals("No", safe.getValue());
        // Clicking the first box switches the value to Yes and clears the second box, so the two
        // boxes never read as checked together.
        safe.mHorizontalDualCheckBox.getCheckBox1().performClick();
        assertEquals("Yes", safe.getValue());
        assertFalse(safe.mHorizontalDualCheckBox.getCheckBox2().isChecked());
        // Both boxes have an empty off value, so an empty string clears them.
        safe.setValue("");
        assertEquals("", safe.getValue());
        for (IDataItem item : new IDataItem[] {ppe, safe}) {
            try {
                // Maybe matches neither an on nor an off value of either item, so both refuse it.
                item.setValue("Maybe");
                fail();
            } catch (AssertionError e) {
                assertEquals("Invalid value", e.getMessage());
            }
        }
    }

    @Test
    public void reviewIsAskedFirstAndEveryFifthTimeOnceInstalledOverAWeek() {
        List<Boolean> asked = new ArrayList<>();
        // Calls 1, 6 and 11 ask for a review, the four calls between each pair do not.
        for (int i = 0; i < 11; i++) {
            asked.add(Utils.shouldPromptForReview());
        }
        assertEquals(Arrays.asList(true, false, false, false, false, true, false, false, false, false, true), asked);

        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
            .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Sets the install time one day back; the calls before ran with the host's default install
        // time.
        info.firstInstallTime = System.currentTimeMillis() - 24 * 60 * 60 * 1000L;
        // Calls 12 to 15, so the next call is the 16th, which the every-fifth pattern would make a
        // prompt.
        for (int i = 0; i < 4; i++) {
            Utils.shouldPromptForReview();
        }
        assertFalse(Utils.shouldPromptForReview()); // the 16th, but installed only a day ago
    }
}
