/*
 * Builds a live Android form from an XML form template: it parses the template definition, walks
 * its pages and their nested layout elements, and turns each layout into a view wrapped in a
 * bordered, padded ConstraintLayout, or into a horizontal or vertical LinearLayout for stacks.
 * Input layouts (text fields, single and dual checkboxes, checkbox groups) also register data
 * items in the FormDataAndGUIPair that is passed down every call, so that object collects the flat
 * list of top-level views, the data items and the one summary item. Order matters: a checkbox that
 * names a groupId is attached to a group that must already be registered, and exactly one layout
 * across all pages must be marked for summary. Template styling (colors, dp sizes, font size, face
 * and alignment) is turned into text spans, and for text fields those spans are read back and
 * applied to the widget as a whole.
 */
package au.com.soltedex.takefive.ui.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.NestedScrollView;

import au.com.soltedex.takefive.BuildConfig;
import au.com.soltedex.takefive.data.model.FormTemplate;
import au.com.soltedex.takefive.data.model.FormTemplateImage;
import au.com.soltedex.takefive.data.model.IDataItem;
import au.com.soltedex.takefive.ui.Utils;
import au.com.soltedex.takefive.ui.widget.CheckBox;
import au.com.soltedex.takefive.ui.widget.CheckBoxDataItem;
import au.com.soltedex.takefive.ui.widget.CheckBoxGroupDataItem;
import au.com.soltedex.takefive.ui.widget.HorizontalDualCheckBox;
import au.com.soltedex.takefive.ui.widget.HorizontalDualCheckBoxDataItem;
import au.com.soltedex.takefive.ui.widget.TextViewDataItem;
import au.com.soltedex.takefive.ui.widget.VerticalDualCheckBox;
import au.com.soltedex.takefive.ui.widget.VerticalDualCheckBoxDataItem;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * All output of a build goes into the FormDataAndGUIPair handed down through each static method,
 * not into fields of this class.
 */
public class InstantiatedFormTemplateFactory {

    private static int mUniqueId = 999999;

    private InstantiatedFormTemplateFactory() {
        // this is a utility class.
    }

    /**
     * Parses formTemplate.definition as XML, takes the first "pages" child of the root and each
     * "page" inside it, and builds views and data items page by page into a new
     * FormDataAndGUIPair. When the running app's version code is below the template's minimum, the
     * pair comes back holding only the template and that minimum. Any exception during parsing or
     * building is rethrown as an AssertionError carrying its message.
     */
    public static FormDataAndGUIPair createInstantiatedFormTemplate(
            FormTemplate formTemplate,
            HashMap<String, String> replacements,
            Context context) {
        FormDataAndGUIPair formDataAndGUIPair = new FormDataAndGUIPair();
        // Set before parsing so that even the early return for a too-old app still carries the
        // template it was built from.
        formDataAndGUIPair.InstantiatedFormTemplate.formTemplate = formTemplate;
        try {
            ByteArrayInputStream xmlInputStream
                    = new ByteArrayInputStream(formTemplate.definition.getBytes());

            DocumentBuilder documentBuilder =
                    DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document document = documentBuilder.parse(xmlInputStream);
            Element documentElement = document.getDocumentElement();

            // Only direct children are searched and only the first "pages" element is used; if
            // there is none, get(0) throws IndexOutOfBoundsException, which the catch below wraps.
            ArrayList<Element> pagesElements
                    = getChildElementsByTagName(documentElement, "pages");
            ArrayList<Element> pageElements
                    = getChildElementsByTagName(pagesElements.get(0), "page");

            // The attribute must hold an integer; a value such as "3.0" makes Integer.valueOf
            // throw NumberFormatException, which ends in the AssertionError below.
            if (documentElement.hasAttribute("minimumAppVersionCode")) {
                formDataAndGUIPair.InstantiatedFormTemplate.minimumAppVersionCode
                        = Integer.valueOf(
                        documentElement.getAttribute("minimumAppVersionCode"));
            } else {
                // default when the template does not state a minimum version.
                formDataAndGUIPair.InstantiatedFormTemplate.minimumAppVersionCode = 2;
            }

            // the template needs a newer app: return it without any widgets.
            if (BuildConfig.VERSION_CODE <
                formDataAndGUIPair.InstantiatedFormTemplate.minimumAppVersionCode) {
                return formDataAndGUIPair;
            }

            // Pages are handled in document order and all of them write into the same dataItems
            // list, so a checkbox's groupId can refer to a group declared on an earlier page but
            // never on a later one.
            for (int i = 0; i < pageElements.size(); i++) {
                InstantiatedFormTemplateFactory.processPage(
                        pageElements.get(i),
                        context,
                        formTemplate.images,
                        replacements,
                        formDataAndGUIPair);
            }

            // Checked only after every page is done, so the summary item may sit on any page; a
            // second summary item never gets this far because setSummaryDataItemIfRequired rejects
            // it as soon as it is seen.
            if (null ==
                formDataAndGUIPair.InstantiatedFormTemplate.summaryDataItem) {
                throw new AssertionError("There must be one summary item.");
            }

        } catch (Exception e) {
            // AssertionError extends Error, not Exception, so the summary check above and the
            // className, axis, alignment and font face checks further down pass through this
            // handler unchanged; only exceptions such as XML parse errors, NumberFormatException,
            // IndexOutOfBoundsException or NullPointerException are wrapped here.
            throw new AssertionError(
                    "Unexpected error creating form widgets. " + e.getLocalizedMessage());
        }
        return formDataAndGUIPair;
    }

    /**
     * A page adds no container view of its own: its top-level layout views are appended straight
     * to the form's single Views list, so page boundaries are not kept in that list.
     */
    private static void processPage(
            Element pageElement,
            Context context,
            HashMap<String, FormTemplateImage> images,
            HashMap<String, String> replacements,
            FormDataAndGUIPair formDataAndGUIPair) {

        // process child layouts.
        ArrayList<View> pageViews =
                InstantiatedFormTemplateFactory.processLayouts(
                        pageElement,
                        context,
                        images,
                        replacements,
                        formDataAndGUIPair);
        // addAll keeps order, so Views holds every page's top-level views one after another in
        // document order.
        formDataAndGUIPair.Views.addAll(pageViews);
    }

    /**
     * Shared by pages and by stack layouts, which makes stacks recursive. The parent must have a
     * direct "layouts" child, and only the first one is read. Data items are registered as a side
     * effect of each child, while layouts that return no view, namely checkbox groups, are left
     * out of the returned list, so it can be shorter than the number of layout elements.
     */
    private static ArrayList<View> processLayouts(
            Element parentElement,
            Context context,
            HashMap<String, FormTemplateImage> images,
            HashMap<String, String> replacements,
            FormDataAndGUIPair formDataAndGUIPair) {
        ArrayList<View> layoutViews = new ArrayList<View>();
        ArrayList<Element> layoutsElements
                = getChildElementsByTagName(parentElement, "layouts");
        ArrayList<Element> layoutElements
                = getChildElementsByTagName(layoutsElements.get(0), "layout");
        for (int i = 0; i < layoutElements.size(); i++) {
            View layoutView = InstantiatedFormTemplateFactory.processLayout(
                    layoutElements.get(i), context, images, replacements, formDataAndGUIPair);
            if (null != layoutView) {
                layoutViews.add(layoutView);
            }
        }
        return layoutViews;
    }

    /**
     * Dispatches on the className attribute, matched exactly and case-sensitively; a missing
     * attribute reads as the empty string from DOM getAttribute and falls to the default branch.
     */
    private static View processLayout(
            Element layoutElement,
            Context context,
            HashMap<String, FormTemplateImage> images,
            HashMap<String, String> replacements,
            FormDataAndGUIPair formDataAndGUIPair) {
        String className = layoutElement.getAttribute("className");
        View view;
        switch (className) {
            case "headline":
                view = processHeadline(layoutElement, context, images, formDataAndGUIPair);
                break;
            case "text_view":
                view = processTextView(layoutElement, context, images, replacements, formDataAndGUIPair);
                break;
            case "stack":
                view = processStack(layoutElement, context, images, replacements, formDataAndGUIPair);
                break;
            case "image":
                view = processImage(layoutElement, context, images, formDataAndGUIPair);
                break;
            case "vertical_dual_checkbox":
                view = processVerticalDualCheckBox(layoutElement, context, images, formDataAndGUIPair);
                break;
            case "horizontal_dual_checkbox":
                view = processHorizontalDualCheckBox(layoutElement, context, images, formDataAndGUIPair);
                break;
            case "single_checkbox":
                view = processSingleCheckBox(layoutElement, context, images, formDataAndGUIPair);
                break;
            case "single_checkbox_group":
                view = processSingleCheckBoxGroup(layoutElement, context, images, formDataAndGUIPair);
                break;
            default:
                throw new AssertionError("Invalid className");
        }
        return view;
    }

    /**
     * Builds a read-only styled TextView from the strings under the layout. As in the other
     * builders, the four border and four padding attributes go through Float.valueOf, so each must
     * be present and numeric, because an empty string throws NumberFormatException.
     */
    private static View processHeadline(
            Element layoutElement,
            Context context,
            HashMap<String, FormTemplateImage> images,
            FormDataAndGUIPair formDataAndGUIPair) {

        // layout parameters.
        String width = layoutElement.getAttribute("width");
        String backgroundColor = layoutElement.getAttribute("backgroundColor");

        // border width and color.
        String borderColor = layoutElement.getAttribute("borderColor");
        float borderTop = Float.valueOf(layoutElement.getAttribute("borderTop"));
        float borderLeft = Float.valueOf(layoutElement.getAttribute("borderLeft"));
        float borderBottom = Float.valueOf(layoutElement.getAttribute("borderBottom"));
        float borderRight = Float.valueOf(layoutElement.getAttribute("borderRight"));

        // padding.
        float paddingTop = Float.valueOf(layoutElement.getAttribute("paddingTop"));
        float paddingLeft = Float.valueOf(layoutElement.getAttribute("paddingLeft"));
        float paddingBottom = Float.valueOf(layoutElement.getAttribute("paddingBottom"));
        float paddingRight = Float.valueOf(layoutElement.getAttribute("paddingRight"));

        // With a null map no placeholder in headline text is substituted, even though the caller's
        // replacements exist for text views.
        HashMap<String, String> replacements = null;
        // Unlike text views, the headline's "strings" element is found with getElementsByTagName,
        // which searches all descendants, and every "string" under it is concatenated with its own
        // spans.
        SpannableStringBuilder spannableStringBuilder
                = getSpannableStringBuilder(layoutElement, replacements);

        TextView textView = new TextView(context);
        textView.setId(View.generateViewId());
        textView.setText(spannableStringBuilder);
        textView.setBackgroundColor(htmlColorToIntColor(backgroundColor));
        // MATCH_CONSTRAINT width lets the left and right connections made in
        // createBorderedPaddedView set the text width between the margins, while the height
        // follows the text.
        textView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));

        // An empty minimum height makes createBorderedPaddedView skip setMinHeight for headlines.
        String minHeight = "";
        return InstantiatedFormTemplateFactory.createBorderedPaddedView(
                textView,
                context,
                htmlColorToIntColor(backgroundColor),
                htmlColorToIntColor(borderColor),
                width,
                minHeight,
                borderTop,
                borderLeft,
                borderBottom,
                borderRight,
                paddingTop,
                paddingLeft,
                paddingBottom,
                paddingRight);
    }

    /**
     * Builds an editable multi-line field whose starting text and style come from the first
     * "string" of the first "textview" child, with the caller's replacements applied. The field
     * sits in a NestedScrollView inside the bordered wrapper and is registered as a
     * TextViewDataItem under the layout's id, optionally as the summary item.
     */
    private static View processTextView(
            Element layoutElement,
            Context context,
            HashMap<String, FormTemplateImage> images,
            HashMap<String, String> replacements,
            FormDataAndGUIPair formDataAndGUIPair) {

        // For creating a UI item that gathers user data.
        String id = layoutElement.getAttribute("id");
        String useForSummary = layoutElement.getAttribute("useForSummary");

        // layout parameters.
        String width = layoutElement.getAttribute("width");
        String minHeight = layoutElement.getAttribute("minHeight");
        String backgroundColor = layoutElement.getAttribute("backgroundColor");

        // border width and color.
        String borderColor = layoutElement.getAttribute("borderColor");
        float borderTop = Float.valueOf(layoutElement.getAttribute("borderTop"));
        float borderLeft = Float.valueOf(layoutElement.getAttribute("borderLeft"));
        float borderBottom = Float.valueOf(layoutElement.getAttribute("borderBottom"));
        float borderRight = Float.valueOf(layoutElement.getAttribute("borderRight"));

        // padding.
        float paddingTop = Float.valueOf(layoutElement.getAttribute("paddingTop"));
        float paddingLeft = Float.valueOf(layoutElement.getAttribute("paddingLeft"));
        float paddingBottom = Float.valueOf(layoutElement.getAttribute("paddingBottom"));
        float paddingRight = Float.valueOf(layoutElement.getAttribute("paddingRight"));

        // Passed below as defaultIfEmpty, so an empty value is replaced by this marker and is then
        // recognised by comparing the whole text against it.
        String tag = "QWERTY";

        ArrayList<Element> textViewsElements
                = getChildElementsByTagName(layoutElement, "textview");
        ArrayList<Element> stringElements
                = getChildElementsByTagName(textViewsElements.get(0), "string");

        Element stringElement = stringElements.get(0);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        addElementToSpannableStringBuilder(
                stringElement, replacements, spannableStringBuilder, tag);

        EditText editText = new EditText(context);
        editText.setId(View.generateViewId());
        // TYPE_TEXT_FLAG_MULTI_LINE allows line breaks; TOP gravity keeps the first line at the
        // top when the minimum height is taller than the text.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setGravity(Gravity.TOP);

        // the tag stands in for an empty value so that the string still carries
        // its styling spans; the field itself starts empty in that case.
        if (spannableStringBuilder.toString().equals(tag)) {
            editText.setText("");
        } else {
            // toString drops the spans, so the field receives plain text and its style is applied
            // to the widget as a whole in the next step.
            editText.setText(spannableStringBuilder.toString());
        }

        // This relies on the builder holding at least one span of each kind, which holds because
        // the marker keeps the value from being empty.
        applySpannableStringBuilderStylesToEditText(spannableStringBuilder, editText);

        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setId(View.generateViewId());
        scrollView.setId(View.generateViewId());
        scrollView.setVerticalScrollBarEnabled(true);
        scrollView.setVerticalFadingEdgeEnabled(true);
        // MATCH_CONSTRAINT on both axes makes the scroll view fill exactly the area inside the
        // wrapper's margins; the wrapper's minimum height then sets the smallest visible box.
        scrollView.setLayoutParams(
                new ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                        ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));

        scrollView.setBackgroundColor(htmlColorToIntColor(backgroundColor));
        editText.setBackgroundColor(htmlColorToIntColor(backgroundColor));

        editText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Here minHeight must be numeric, since Float.valueOf("") throws, whereas the other
        // builders allow it to be empty; the cast truncates, so "12.7" gives 12 dp before
        // conversion to pixels.
        float minHeightInDp = Float.valueOf(minHeight);
        int minHeightInPx = Utils.dpToPx((int) minHeightInDp);
        editText.setMinHeight(minHeightInPx);

        editText.setBackgroundColor(htmlColorToIntColor(backgroundColor));

        // The EditText is the scroll view's only child, so text taller than the box scrolls inside
        // it instead of growing the layout.
        scrollView.addView(editText);

        // extra left inset for the text field.
        paddingLeft += 8;
        // The left margin becomes borderLeft plus paddingLeft plus 8; for example a border of 1
        // and padding of 4 give a 13 dp inset, while the other three sides use the template values
        // alone.
        ConstraintLayout constraintLayout
                = InstantiatedFormTemplateFactory.createBorderedPaddedView(
                scrollView,
                context,
                htmlColorToIntColor(backgroundColor),
                htmlColorToIntColor(borderColor),
                width,
                minHeight,
                borderTop,
                borderLeft,
                borderBottom,
                borderRight,
                paddingTop,
                paddingLeft,
                paddingBottom,
                paddingRight);

        // The data item receives both the field and its scroll container, so it can reach either
        // one after the form is built.
        TextViewDataItem textViewDataItem = new TextViewDataItem(editText, scrollView);
        textViewDataItem.setId(id);

        // if specified by XML, mark textViewDataItem as the summary item of the form..
        InstantiatedFormTemplateFactory.setSummaryDataItemIfRequired(
                textViewDataItem, useForSummary, formDataAndGUIPair);

        // in any case, add the item to the data item manager.
        formDataAndGUIPair.InstantiatedFormTemplate.dataItems.add(textViewDataItem);

        return constraintLayout;
    }

    /**
     * Reads the first span of each kind over the whole text and applies it to the EditText: color,
     * horizontal alignment, size and typeface. Only the first string's styling is ever used, since
     * processTextView appends a single string. Each span kind must be present, because index 0 is
     * read without a length check.
     */
    private static void applySpannableStringBuilderStylesToEditText(
            SpannableStringBuilder spannableStringBuilder,
            EditText editText) {
        ForegroundColorSpan foregroundColorSpans[]
                = spannableStringBuilder.getSpans(
                0, spannableStringBuilder.toString().length(), ForegroundColorSpan.class);
        int foregroundColor = foregroundColorSpans[0].getForegroundColor();
        editText.setTextColor(foregroundColor);

        AlignmentSpan alignmentSpans[]
                = spannableStringBuilder.getSpans(
                0, spannableStringBuilder.toString().length(), AlignmentSpan.class);
        Layout.Alignment alignment = alignmentSpans[0].getAlignment();
        // Keeps the vertical bits already set, TOP here, and replaces only the horizontal part;
        // for example "right" gives ALIGN_OPPOSITE and then Gravity.RIGHT, so the result is
        // TOP|RIGHT.
        editText.setGravity(
                (editText.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) | alignmentToGravity(alignment));

        RelativeSizeSpan relativeSizeSpans[]
                = spannableStringBuilder.getSpans(
                0, spannableStringBuilder.toString().length(), RelativeSizeSpan.class);
        float relativeSize = relativeSizeSpans[0].getSizeChange();
        // The span's factor is fontSize/14 and is scaled by 0.7 on top of the field's current
        // pixel size before Utils.pxToDp; a fontSize of 21 gives 1.5 × 0.7 = 1.05 times the
        // current size. setTextSize(float) reads the result as scaled pixels.
        editText.setTextSize(Utils.pxToDp(editText.getTextSize() * relativeSize * 0.7f));

        TypefaceSpan typefaceSpans[]
                = spannableStringBuilder.getSpans(
                0, spannableStringBuilder.toString().length(), TypefaceSpan.class);
        StyleSpan styleSpans[]
                = spannableStringBuilder.getSpans(
                0, spannableStringBuilder.toString().length(), StyleSpan.class);
        // Combines the family name from the TypefaceSpan with the NORMAL or BOLD style from the
        // StyleSpan into one Typeface.
        editText.setTypeface(
                Typeface.create(
                        typefaceSpans[0].getFamily(),
                        styleSpans[0].getStyle()));
    }

    /**
     * Builds the children first through processLayouts, which registers their data items, and then
     * places their views in a LinearLayout whose orientation comes from axis. Only "horizontal"
     * and "vertical" are accepted. For horizontal stacks, distribution "fillequally" or "fill"
     * adjusts the children's widths, and any other value leaves them as built.
     */
    private static View processStack(
            Element layoutElement,
            Context context,
            HashMap<String, FormTemplateImage> images,
            HashMap<String, String> replacements,
            FormDataAndGUIPair formDataAndGUIPair) {
        String axis = layoutElement.getAttribute("axis");
        String distribution = layoutElement.getAttribute("distribution");

        ArrayList<View> layoutViews
                = processLayouts(layoutElement, context, images, replacements, formDataAndGUIPair);
        LinearLayout linearLayout = new LinearLayout(context);

        // if not specified, the linear layout stays transparent.
        if (layoutElement.hasAttribute("backgroundColor")) {
            String backgroundColor
                    = layoutElement.getAttribute("backgroundColor");
            linearLayout.setBackgroundColor(InstantiatedFormTemplateFactory.htmlColorToIntColor(backgroundColor));
        }

        if (axis.equals("horizontal")) {
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            for (int i = 0; i < layoutViews.size(); i++) {
                View layoutView = layoutViews.get(i);
                linearLayout.addView(layoutView);
                // Done after addView so the change applies to the params object the child actually
                // holds; MATCH_PARENT height makes every child in the row as tall as the tallest.
                layoutView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            // Each child gets a 1-pixel base width and the row's weight sum equals the child
            // count, so the extra space is split by each child's own layout weight. Bordered
            // children built without a width carry a weight of 1.0 from createBorderedPaddedView;
            // with three such children the sum is 3 and each gets a third.
            if (distribution.equals("fillequally")) {
                for (int i = 0; i < layoutViews.size(); i++) {
                    View layoutView = layoutViews.get(i);
                    layoutView.getLayoutParams().width = 1;
                }
                linearLayout.setWeightSum(layoutViews.size());
            } else if (distribution.equals("fill")) {
                // if ConstraintLayout and its layout_width is match_parent,
                // set the sibling wrap_content.
                boolean found = false;
                // Scans for a bordered child that stretches, meaning a ConstraintLayout whose
                // width is MATCH_PARENT, which createBorderedPaddedView sets when no width
                // attribute was given; the first match is enough.
                for (int i = 0; i < layoutViews.size(); i++) {
                    View layoutView = layoutViews.get(i);
                    if (layoutView instanceof ConstraintLayout) {
                        if (layoutView.getLayoutParams().width ==
                            ConstraintLayout.LayoutParams.MATCH_PARENT) {
                            found = true;
                            break;
                        }
                    }
                }
                // When such a stretching sibling exists, every nested stack (LinearLayout) in the
                // row is switched to WRAP_CONTENT so it takes only the width it needs and the
                // stretching child gets the rest.
                for (int i = 0; i < layoutViews.size(); i++) {
                    View layoutView = layoutViews.get(i);
                    if (layoutView instanceof LinearLayout) {
                        if (found) {
                            layoutView.getLayoutParams().width
                                    = LinearLayout.LayoutParams.WRAP_CONTENT;
                        }
                    }
                }
            }
        } else if (axis.equals("vertical")) {
            // Vertical stacks keep their children's params as built; only the container's own
            // params are set, filling the parent in both directions.
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            for (int k = 0; k < layoutViews.size(); k++) {
                linearLayout.addView(layoutViews.get(k));
            }
        } else {
            throw new AssertionError("Invalid axis");
        }
        return linearLayout;
    }

    /**
     * Builds a vertical pair of labelled checkboxes from a "checkboxs" child that holds at least
     * two "checkbox" elements; only the first two are read. Each box takes its colors, on and off
     * values and label text from its own element. The widget is registered as a
     * VerticalDualCheckBoxDataItem under the layout's id.
     */
    private static View processVerticalDualCheckBox(
            Element layoutElement,
            Context context,
            HashMap<String, FormTemplateImage> images,
            FormDataAndGUIPair formDataAndGUIPair) {

        // For creating a UI item that gathers user data.
        String id = layoutElement.getAttribute("id");
        String useForSummary = layoutElement.getAttribute("useForSummary");

        // layout parameters.
        String width = layoutElement.getAttribute("width");
        String minHeight = layoutElement.getAttribute("minHeight");
        String backgroundColor = layoutElement.getAttribute("backgroundColor");

        // border width and color.
        String borderColor = layoutElement.getAttribute("borderColor");
        float borderTop = Float.valueOf(layoutElement.getAttribute("borderTop"));
        float borderLeft = Float.valueOf(layoutElement.getAttribute("borderLeft"));
        float borderBottom = Float.valueOf(layoutElement.getAttribute("borderBottom"));
        float borderRight = Float.valueOf(layoutElement.getAttribute("borderRight"));

        // padding.
        float paddingTop = Float.valueOf(layoutElement.getAttribute("paddingTop"));
        float paddingLeft = Float.valueOf(layoutElement.getAttribute("paddingLeft"));
        float paddingBottom = Float.valueOf(layoutElement.getAttribute("paddingBottom"));
        float paddingRight = Float.valueOf(layoutElement.getAttribute("paddingRight"));

        ArrayList<Element> checkboxsElements
                = getChildElementsByTagName(layoutElement, "checkboxs");
        ArrayList<Element> checkboxElements
                = getChildElementsByTagName(checkboxsElements.get(0), "checkbox");
        String onFillColor1 = checkboxElements.get(0).getAttribute("onFillColor");
        String borderColor1 = checkboxElements.get(0).getAttribute("borderColor");
        String onValue1 = checkboxElements.get(0).getAttribute("onValue");
        String offValue1 = checkboxElements.get(0).getAttribute("offValue");
        String onFillColor2 = checkboxElements.get(1).getAttribute("onFillColor");
        String borderColor2 = checkboxElements.get(1).getAttribute("borderColor");
        String onValue2 = checkboxElements.get(1).getAttribute("onValue");
        String offValue2 = checkboxElements.get(1).getAttribute("offValue");

        VerticalDualCheckBox verticalDualCheckBox = new VerticalDualCheckBox(context);
        verticalDualCheckBox.setId(View.generateViewId());
        verticalDualCheckBox.setBackgroundColor(htmlColorToIntColor(backgroundColor));

        // When checked, both border and fill use onFillColor; when unchecked, the border uses the
        // box's own borderColor on a fixed white fill. The same scheme is used for every checkbox
        // built here.
        verticalDualCheckBox.getCheckBox1().setCheckedBorderColor(htmlColorToIntColor(onFillColor1));
        verticalDualCheckBox.getCheckBox1().setCheckedFillColor(htmlColorToIntColor(onFillColor1));
        verticalDualCheckBox.getCheckBox1().setUnCheckedBorderColor(htmlColorToIntColor(borderColor1));
        verticalDualCheckBox.getCheckBox1().setUnCheckedFillColor(htmlColorToIntColor("#FFFFFF"));
        verticalDualCheckBox.getCheckBox1().setOnValue(onValue1);
        verticalDualCheckBox.getCheckBox1().setOffValue(offValue1);

        verticalDualCheckBox.getCheckBox2().setCheckedBorderColor(htmlColorToIntColor(onFillColor2));
        verticalDualCheckBox.getCheckBox2().setCheckedFillColor(htmlColorToIntColor(onFillColor2));
        verticalDualCheckBox.getCheckBox2().setUnCheckedBorderColor(htmlColorToIntColor(borderColor2));
        verticalDualCheckBox.getCheckBox2().setUnCheckedFillColor(htmlColorToIntColor("#FFFFFF"));
        verticalDualCheckBox.getCheckBox2().setOnValue(onValue2);
        verticalDualCheckBox.getCheckBox2().setOffValue(offValue2);

        verticalDualCheckBox.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));

        // A null map means label text is taken as written, with no placeholder substitution.
        HashMap<String, String> replacements = null;

        // Each label is built from the "string" children of its own checkbox element, so the two
        // labels can differ in text and style.
        SpannableStringBuilder spannableStringBuilder1
                = getSpannableStringBuilder2(checkboxElements.get(0), replacements);
        verticalDualCheckBox.getTextView1().setText(spannableStringBuilder1);

        SpannableStringBuilder spannableStringBuilder2
                = getSpannableStringBuilder2(checkboxElements.get(1), replacements);
        verticalDualCheckBox.getTextView2().setText(spannableStringBuilder2);

        ConstraintLayout constraintLayout
                = createBorderedPaddedView(
                verticalDualCheckBox,
                context,
                htmlColorToIntColor(backgroundColor),
                htmlColorToIntColor(borderColor),
                width,
                minHeight,
                borderTop,
                borderLeft,
                borderBottom,
                borderRight,
                paddingTop,
                paddingLeft,
                paddingBottom,
                paddingRight);

        VerticalDualCheckBoxDataItem verticalDualCheckBoxDataItem
                = new VerticalDualCheckBoxDataItem(verticalDualCheckBox);
        verticalDualCheckBoxDataItem.setId(id);

        // if specified by XML, mark verticalDualCheckBoxDataItem as the summary item of the form..
        InstantiatedFormTemplateFactory.setSummaryDataItemIfRequired(
                verticalDualCheckBoxDataItem, useForSummary, formDataAndGUIPair);

        // in any case, add the item to the data item manager.
        formDataAndGUIPair.InstantiatedFormTemplate.dataItems.add(verticalDualCheckBoxDataItem);

        return constraintLayout;
    }

    /**
     * Builds a horizontal pair of checkboxes from the first two "checkbox" elements under
     * "checkboxs". Unlike the vertical pair, no label text is set and the layout's borderColor
     * also colors the divider between the boxes. The widget is registered as a
     * HorizontalDualCheckBoxDataItem.
     */
    private static View processHorizontalDualCheckBox(
            Element layoutElement,
            Context context,
            HashMap<String, FormTemplateImage> images,
            FormDataAndGUIPair formDataAndGUIPair) {

        // For creating a UI item that gathers user data.
        String id = layoutElement.getAttribute("id");
        String useForSummary = layoutElement.getAttribute("useForSummary");

        // layout parameters.
        String width = layoutElement.getAttribute("width");
        String minHeight = layoutElement.getAttribute("minHeight");
        String backgroundColor = layoutElement.getAttribute("backgroundColor");

        // border width and color.
        String borderColor = layoutElement.getAttribute("borderColor");
        float borderTop = Float.valueOf(layoutElement.getAttribute("borderTop"));
        float borderLeft = Float.valueOf(layoutElement.getAttribute("borderLeft"));
        float borderBottom = Float.valueOf(layoutElement.getAttribute("borderBottom"));
        float borderRight = Float.valueOf(layoutElement.getAttribute("borderRight"));

        // padding.
        float paddingTop = Float.valueOf(layoutElement.getAttribute("paddingTop"));
        float paddingLeft = Float.valueOf(layoutElement.getAttribute("paddingLeft"));
        float paddingBottom = Float.valueOf(layoutElement.getAttribute("paddingBottom"));
        float paddingRight = Float.valueOf(layoutElement.getAttribute("paddingRight"));

        ArrayList<Element> checkboxsElements
                = InstantiatedFormTemplateFactory.getChildElementsByTagName(layoutElement, "checkboxs");
        ArrayList<Element> checkboxElements
                = InstantiatedFormTemplateFactory.getChildElementsByTagName(checkboxsElements.get(0), "checkbox");
        String onFillColor1 = checkboxElements.get(0).getAttribute("onFillColor");
        String borderColor1 = checkboxElements.get(0).getAttribute("borderColor");
        String onValue1 = checkboxElements.get(0).getAttribute("onValue");
        String offValue1 = checkboxElements.get(0).getAttribute("offValue");
        String onFillColor2 = checkboxElements.get(1).getAttribute("onFillColor");
        String borderColor2 = checkboxElements.get(1).getAttribute("borderColor");
        String onValue2 = checkboxElements.get(1).getAttribute("onValue");
        String offValue2 = checkboxElements.get(1).getAttribute("offValue");

        HorizontalDualCheckBox horizontalDualCheckBox = new HorizontalDualCheckBox(context);
        horizontalDualCheckBox.setId(View.generateViewId());
        horizontalDualCheckBox.setBackgroundColor(htmlColorToIntColor(backgroundColor));
        horizontalDualCheckBox.setDividerColor(htmlColorToIntColor(borderColor));

        horizontalDualCheckBox.getCheckBox1().setCheckedBorderColor(htmlColorToIntColor(onFillColor1));
        horizontalDualCheckBox.getCheckBox1().setCheckedFillColor(htmlColorToIntColor(onFillColor1));
        horizontalDualCheckBox.getCheckBox1().setUnCheckedBorderColor(htmlColorToIntColor(borderColor1));
        horizontalDualCheckBox.getCheckBox1().setUnCheckedFillColor(htmlColorToIntColor("#FFFFFF"));
        horizontalDualCheckBox.getCheckBox1().setOnValue(onValue1);
        horizontalDualCheckBox.getCheckBox1().setOffValue(offValue1);

        horizontalDualCheckBox.getCheckBox2().setCheckedBorderColor(htmlColorToIntColor(onFillColor2));
        horizontalDualCheckBox.getCheckBox2().setCheckedFillColor(htmlColorToIntColor(onFillColor2));
        horizontalDualCheckBox.getCheckBox2().setUnCheckedBorderColor(htmlColorToIntColor(borderColor2));
        horizontalDualCheckBox.getCheckBox2().setUnCheckedFillColor(htmlColorToIntColor("#FFFFFF"));
        horizontalDualCheckBox.getCheckBox2().setOnValue(onValue2);
        horizontalDualCheckBox.getCheckBox2().setOffValue(offValue2);

        // MATCH_CONSTRAINT in both directions, so the widget's size comes entirely from the
        // wrapper's margins, width and minimum height.
        horizontalDualCheckBox.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT));

        ConstraintLayout constraintLayout
                = createBorderedPaddedView(
                horizontalDualCheckBox,
                context,
                htmlColorToIntColor(backgroundColor),
                htmlColorToIntColor(borderColor),
                width,
                minHeight,
                borderTop,
                borderLeft,
                borderBottom,
                borderRight,
                paddingTop,
                paddingLeft,
                paddingBottom,
                paddingRight);

        HorizontalDualCheckBoxDataItem horizontalDualCheckBoxDataItem
                = new HorizontalDualCheckBoxDataItem(horizontalDualCheckBox);
        horizontalDualCheckBoxDataItem.setId(id);

        // if specified by XML, mark horizontalDualCheckBoxDataItem as the summary item of the form..
        InstantiatedFormTemplateFactory.setSummaryDataItemIfRequired(
                horizontalDualCheckBoxDataItem, useForSummary, formDataAndGUIPair);

        // in any case, add the item to the data item manager.
        formDataAndGUIPair.InstantiatedFormTemplate.dataItems.add(horizontalDualCheckBoxDataItem);

        return constraintLayout;
    }

    /**
     * Builds one fixed-size checkbox from the layout's direct "checkbox" child, which is not
     * wrapped in "checkboxs" here. Its data item either joins the top-level dataItems list or,
     * when groupId is present, only the named group's list. The checkbox view is returned either
     * way, so it appears where the layout places it.
     */
    private static View processSingleCheckBox(
            Element layoutElement,
            Context context,
            HashMap<String, FormTemplateImage> images,
            FormDataAndGUIPair formDataAndGUIPair) {
        // For creating a UI item that gathers user data.
        String id = layoutElement.getAttribute("id");
        String useForSummary = layoutElement.getAttribute("useForSummary");

        // layout parameters.
        String width = layoutElement.getAttribute("width");
        String minHeight = layoutElement.getAttribute("minHeight");
        String backgroundColor = layoutElement.getAttribute("backgroundColor");

        // border width and color.
        String borderColor = layoutElement.getAttribute("borderColor");
        float borderTop = Float.valueOf(layoutElement.getAttribute("borderTop"));
        float borderLeft = Float.valueOf(layoutElement.getAttribute("borderLeft"));
        float borderBottom = Float.valueOf(layoutElement.getAttribute("borderBottom"));
        float borderRight = Float.valueOf(layoutElement.getAttribute("borderRight"));

        // padding.
        float paddingTop = Float.valueOf(layoutElement.getAttribute("paddingTop"));
        float paddingLeft = Float.valueOf(layoutElement.getAttribute("paddingLeft"));
        float paddingBottom = Float.valueOf(layoutElement.getAttribute("paddingBottom"));
        float paddingRight = Float.valueOf(layoutElement.getAttribute("paddingRight"));

        ArrayList<Element> checkboxElements
                = getChildElementsByTagName(layoutElement, "checkbox");
        String onFillColor = checkboxElements.get(0).getAttribute("onFillColor");
        String borderColorCheckbox = checkboxElements.get(0).getAttribute("borderColor");
        String onValue = checkboxElements.get(0).getAttribute("onValue");
        String offValue = checkboxElements.get(0).getAttribute("offValue");

        CheckBox checkBox = new CheckBox(context);
        checkBox.setId(View.generateViewId());
        // The box is 27 dp square whatever its surrounding layout size; the wrapper's padding and
        // border are added around it.
        Float checkBoxWidth = 27f;
        Float checkBoxHeight = 27f;
        checkBox.setLayoutParams(
                new ConstraintLayout.LayoutParams(
                        Utils.dpToPx(checkBoxWidth.intValue()),
                        Utils.dpToPx(checkBoxHeight.intValue())));

        checkBox.setCheckedBorderColor(htmlColorToIntColor(onFillColor));
        checkBox.setCheckedFillColor(htmlColorToIntColor(onFillColor));
        checkBox.setUnCheckedBorderColor(htmlColorToIntColor(borderColorCheckbox));
        checkBox.setUnCheckedFillColor(htmlColorToIntColor("#FFFFFF"));
        checkBox.setOnValue(onValue);
        checkBox.setOffValue(offValue);

        CheckBoxDataItem checkBoxDataItem = new CheckBoxDataItem(checkBox);
        checkBoxDataItem.setId(id);

        // if specified by XML, mark checkBoxDataItem as the summary item of the form..
        InstantiatedFormTemplateFactory.setSummaryDataItemIfRequired(
                checkBoxDataItem, useForSummary, formDataAndGUIPair);

        // in any case, add the item to the data item manager.
        // or navigate to its parent group and add it there....
        if (layoutElement.hasAttribute("groupId")) {
            // The group is found by a linear search over the top-level dataItems by id, first
            // match wins, so the group layout must come earlier in document order than its
            // checkboxes, and the item with that id must be a CheckBoxGroupDataItem for the cast
            // to succeed.
            String groupId = layoutElement.getAttribute("groupId");
            CheckBoxGroupDataItem checkBoxGroupDataItem = null;
            for (IDataItem iDataItem : formDataAndGUIPair.InstantiatedFormTemplate.dataItems) {
                if (iDataItem.getId().equals(groupId)) {
                    checkBoxGroupDataItem = (CheckBoxGroupDataItem) iDataItem;
                    break;
                }
            }
            checkBoxGroupDataItem.add(checkBoxDataItem);
        } else {
            formDataAndGUIPair.InstantiatedFormTemplate.dataItems.add(checkBoxDataItem);
        }

        return createBorderedPaddedView(
                checkBox,
                context,
                htmlColorToIntColor(backgroundColor),
                htmlColorToIntColor(borderColor),
                width,
                minHeight,
                borderTop,
                borderLeft,
                borderBottom,
                borderRight,
                paddingTop,
                paddingLeft,
                paddingBottom,
                paddingRight);
    }

    /**
     * A checkbox group is data only: it creates the group item, applies the summary flag and
     * registers it, then returns null so processLayouts adds no view for it. The member checkboxes
     * are separate single_checkbox layouts that attach to it later through groupId.
     */
    private static View processSingleCheckBoxGroup(
            Element layoutElement,
            Context context,
            HashMap<String, FormTemplateImage> images,
            FormDataAndGUIPair formDataAndGUIPair) {
        // For creating a UI item that gathers user data.
        String id = layoutElement.getAttribute("id");
        String useForSummary = layoutElement.getAttribute("useForSummary");
        String allowMultipleSelection = layoutElement.getAttribute("allowMultipleSelection");

        CheckBoxGroupDataItem checkBoxGroupDataItem = null;
        // Exact match: only "true" allows multiple selection; "TRUE", "yes" or a missing
        // attribute, which reads as the empty string, all give single selection.
        if (allowMultipleSelection.equals("true")) {
            checkBoxGroupDataItem = new CheckBoxGroupDataItem(true);
        } else {
            checkBoxGroupDataItem = new CheckBoxGroupDataItem(false);
        }
        checkBoxGroupDataItem.setId(id);

        // if specified by XML, mark checkBoxGroupDataItem as the summary item of the form..
        InstantiatedFormTemplateFactory.setSummaryDataItemIfRequired(
                checkBoxGroupDataItem, useForSummary, formDataAndGUIPair);

        formDataAndGUIPair.InstantiatedFormTemplate.dataItems.add(checkBoxGroupDataItem);

        return null; // a group has no view of its own
    }

    /**
     * Builds an ImageView from the first "image" child, looking its drawable up by name in the
     * template's images; the name must be a key there. The view is then wrapped like the other
     * layouts.
     */
    private static View processImage(
            Element layoutElement,
            Context context,
            HashMap<String, FormTemplateImage> images,
            FormDataAndGUIPair formDataAndGUIPair) {

        // layout parameters.
        String width = layoutElement.getAttribute("width");
        String minHeight = layoutElement.getAttribute("minHeight");
        String backgroundColor = layoutElement.getAttribute("backgroundColor");

        // border width and color.
        String borderColor = layoutElement.getAttribute("borderColor");
        float borderTop = Float.valueOf(layoutElement.getAttribute("borderTop"));
        float borderLeft = Float.valueOf(layoutElement.getAttribute("borderLeft"));
        float borderBottom = Float.valueOf(layoutElement.getAttribute("borderBottom"));
        float borderRight = Float.valueOf(layoutElement.getAttribute("borderRight"));

        // padding.
        float paddingTop = Float.valueOf(layoutElement.getAttribute("paddingTop"));
        float paddingLeft = Float.valueOf(layoutElement.getAttribute("paddingLeft"));
        float paddingBottom = Float.valueOf(layoutElement.getAttribute("paddingBottom"));
        float paddingRight = Float.valueOf(layoutElement.getAttribute("paddingRight"));

        ArrayList<Element> imagesElements
                = getChildElementsByTagName(layoutElement, "image");
        String name = imagesElements.get(0).getAttribute("name");
        String imageWidth = imagesElements.get(0).getAttribute("width");
        String imageHeight = imagesElements.get(0).getAttribute("height");

        ImageView imageView = new ImageView(context);
        imageView.setId(View.generateViewId());

        // the 3x variant of the template image is used.
        imageView.setImageDrawable(images.get(name).image3X);
        imageView.setBackgroundColor(htmlColorToIntColor(backgroundColor));

        // An explicit size is used when either dimension is a non-empty, non-zero number; both are
        // then parsed, so both attributes must be numeric. For example width "40" and height "30"
        // give a 40 × 30 dp view, while "0" and "" fall to the scaling branch.
        if ((imageWidth.trim().length() != 0 && Float.valueOf(imageWidth).intValue() != 0) ||
            (imageHeight.trim().length() != 0 && Float.valueOf(imageHeight).intValue() != 0)) {
            imageView.setLayoutParams(
                    new ConstraintLayout.LayoutParams(
                            Utils.dpToPx(Float.valueOf(imageWidth).intValue()),
                            Utils.dpToPx(Float.valueOf(imageHeight).intValue())));
        } else {
            // Without a size, FIT_CENTER with adjustViewBounds lets the view take its bounds from
            // the drawable's aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);
        }

        return InstantiatedFormTemplateFactory.createBorderedPaddedView(
                imageView,
                context,
                htmlColorToIntColor(backgroundColor),
                htmlColorToIntColor(borderColor),
                width,
                minHeight,
                borderTop,
                borderLeft,
                borderBottom,
                borderRight,
                paddingTop,
                paddingLeft,
                paddingBottom,
                paddingRight);
    }

    /**
     * Wraps contentView in a new ConstraintLayout, pins its four sides to the wrapper with margins
     * equal to border plus padding, sizes the wrapper for a LinearLayout parent, and replaces the
     * wrapper's plain background with a BorderDrawable drawn in color. Every content view must
     * already have an id, because the constraints refer to it by id.
     */
    private static ConstraintLayout createBorderedPaddedView(
            // content view.
            View contentView,

            Context context,
            int backgroundColor,
            int color,
            String width,
            String minHeight,

            // border widths.
            float borderTop,
            float borderLeft,
            float borderBottom,
            float borderRight,

            // padding.
            float paddingTop,
            float paddingLeft,
            float paddingBottom,
            float paddingRight) {

        // create the cl for it.
        ConstraintLayout constraintLayout = new ConstraintLayout(context);
        constraintLayout.setId(View.generateViewId());
        constraintLayout.setBackgroundColor(backgroundColor);
        constraintLayout.addView(contentView);
        // The set is cloned after addView, so it starts from the child's current params, and it is
        // applied back only once all four connections are made.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(constraintLayout);
        // Each margin is the border width plus the padding in dp, converted to pixels; a top
        // border of 1 and top padding of 4 give a 5 dp top margin.
        constraintSet.connect(
                contentView.getId(),
                ConstraintSet.TOP,
                constraintLayout.getId(),
                ConstraintSet.TOP,
                Utils.dpToPx(borderTop + paddingTop));
        constraintSet.connect(
                contentView.getId(),
                ConstraintSet.LEFT,
                constraintLayout.getId(),
                ConstraintSet.LEFT,
                Utils.dpToPx(borderLeft + paddingLeft));
        constraintSet.connect(
                contentView.getId(),
                ConstraintSet.BOTTOM,
                constraintLayout.getId(),
                ConstraintSet.BOTTOM,
                Utils.dpToPx(borderBottom + paddingBottom));
        constraintSet.connect(
                contentView.getId(),
                ConstraintSet.RIGHT,
                constraintLayout.getId(),
                ConstraintSet.RIGHT,
                Utils.dpToPx(borderRight + paddingRight));
        constraintSet.applyTo(constraintLayout);

        // An explicit width fixes the wrapper at that many dp (truncated) with weight 0, so it
        // does not share extra space; without one the wrapper matches the parent with weight 1.0,
        // which the stack distributions rely on.
        if (width.length() != 0) {
            constraintLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(Utils.dpToPx(Float.valueOf(width).intValue()),
                            ConstraintLayout.LayoutParams.WRAP_CONTENT, 0.0f));
        } else {
            constraintLayout.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            ConstraintLayout.LayoutParams.MATCH_PARENT,
                            ConstraintLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        }

        // An empty string skips the minimum; otherwise the value is truncated to whole dp before
        // conversion.
        if (minHeight.length() != 0) {
            constraintLayout.setMinHeight(Utils.dpToPx(Float.valueOf(minHeight).intValue()));
        }

        // The background read here is the one set from backgroundColor just above, so the
        // BorderDrawable wraps that fill; it receives per-side widths in pixels and the same color
        // for all four sides.
        Drawable background = constraintLayout.getBackground();
        BorderDrawable borderDrawable
                = new BorderDrawable(
                background,
                Utils.dpToPx(borderTop),
                Utils.dpToPx(borderLeft),
                Utils.dpToPx(borderBottom),
                Utils.dpToPx(borderRight),
                color,
                color,
                color,
                color);
        constraintLayout.setBackground(borderDrawable);

        return constraintLayout;
    }

    /**
     * Turns "#RRGGBB" or "#AARRGGBB" into an ARGB int. Every "#" is removed first, and the
     * remaining text must be hexadecimal, or Long.parseLong throws NumberFormatException.
     */
    private static int htmlColorToIntColor(String htmlColor) {
        String modifiedHtmlColor = htmlColor.replace("#", "");
        // parsed as long so that 8 digit colors with a high alpha byte fit.
        int intColor = (int) Long.parseLong(modifiedHtmlColor, 16);
        if (modifiedHtmlColor.length() == 6) {
            // no alpha given: make the color fully opaque.
            intColor -= 0x01000000;
        }
        return intColor;
    }

    /**
     * Concatenates every direct "string" child of the first "strings" element found anywhere under
     * the layout, each with its own spans; no default is used, so an empty value adds nothing. If
     * no "strings" element exists, item(0) returns null and reading its children fails.
     */
    private static SpannableStringBuilder getSpannableStringBuilder(
            Element layoutElement,
            HashMap<String, String> replacements) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        Element stringsElement = (Element)
                layoutElement.getElementsByTagName("strings").item(0);

        ArrayList<Element> stringElements =
                InstantiatedFormTemplateFactory.getChildElementsByTagName(
                        stringsElement,
                        "string");
        for (int j = 0; j < stringElements.size(); j++) {
            String defaultIfEmpty = null;
            InstantiatedFormTemplateFactory.addElementToSpannableStringBuilder(
                    stringElements.get(j), replacements, spannableStringBuilder, defaultIfEmpty);
        }

        return spannableStringBuilder;
    }

    /**
     * Same concatenation as above, but it reads "string" elements that are direct children of the
     * given element itself; the dual checkboxes use it on each checkbox element.
     */
    private static SpannableStringBuilder getSpannableStringBuilder2(
            Element layoutElement, HashMap<String, String> replacements) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        ArrayList<Element> stringElements =
                InstantiatedFormTemplateFactory.getChildElementsByTagName(layoutElement, "string");
        for (int j = 0; j < stringElements.size(); j++) {
            String defaultIfEmpty = null;
            InstantiatedFormTemplateFactory.addElementToSpannableStringBuilder(
                    stringElements.get(j),
                    replacements,
                    spannableStringBuilder,
                    defaultIfEmpty);
        }
        return spannableStringBuilder;
    }

    /**
     * Appends one string element's value to the builder and spans just that appended range with
     * its color, alignment, relative size, font family and style. fontSize and fontColor must
     * parse, and alignment and fontFace must hold one of the accepted words, or the call throws.
     */
    private static void addElementToSpannableStringBuilder(
            Element stringElement,
            HashMap<String, String> replacements,
            SpannableStringBuilder spannableStringBuilder,
            String defaultIfEmpty) {
        String fontFamily = stringElement.getAttribute("fontFamily");
        String fontFace = stringElement.getAttribute("fontFace");
        String fontSize = stringElement.getAttribute("fontSize");
        String fontColor = stringElement.getAttribute("fontColor");
        String alignment = stringElement.getAttribute("alignment");

        String value = stringElement.getAttribute("value");
        // Every key is replaced in turn in HashMap iteration order, which is unspecified, so the
        // result can depend on that order when one replacement's text contains another key.
        if (null != replacements) {
            for (String fromStr : replacements.keySet()) {
                String toStr = replacements.get(fromStr);
                value = value.replace(fromStr, toStr);
            }
        }
        // The default applies only after replacements, so a value that substitution turns into the
        // empty string also takes the default.
        if (value.length() == 0 && null != defaultIfEmpty) {
            value = defaultIfEmpty;
        }

        // The start is taken before appending, so each span covers only this element's text, from
        // start to the new end.
        int start = spannableStringBuilder.length();
        spannableStringBuilder.append(value);
        // Exclusive on both ends, so text appended later by the next string element does not
        // inherit these spans.
        int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(
                        InstantiatedFormTemplateFactory.htmlColorToIntColor(fontColor)),
                start,
                spannableStringBuilder.length(),
                flag);

        spannableStringBuilder.setSpan(
                new AlignmentSpan.Standard(
                        InstantiatedFormTemplateFactory.alignmentToAlignment(alignment)),
                start,
                spannableStringBuilder.length(),
                flag);

        // 14 is the reference size: fontSize "14" gives a factor of 1.0, "21" gives 1.5 and "7"
        // gives 0.5.
        spannableStringBuilder.setSpan(
                new RelativeSizeSpan(Float.valueOf(fontSize) / 14),
                start,
                spannableStringBuilder.length(),
                flag);

        spannableStringBuilder.setSpan(
                new TypefaceSpan(fontFamily),
                start,
                spannableStringBuilder.length(),
                flag);

        spannableStringBuilder.setSpan(
                new StyleSpan(
                        InstantiatedFormTemplateFactory.fontFaceToFontStyle(fontFace)),
                start, spannableStringBuilder.length(), flag);
    }

    /**
     * Maps "left", "center" and "right" to NORMAL, CENTER and OPPOSITE layout alignment; matching
     * is exact, and any other value, including a missing attribute, throws.
     */
    private static Layout.Alignment alignmentToAlignment(String alignment) {
        Layout.Alignment retVal = Layout.Alignment.ALIGN_CENTER;
        if (alignment.equals("left")) {
            retVal = Layout.Alignment.ALIGN_NORMAL;
        } else if (alignment.equals("center")) {
            retVal = Layout.Alignment.ALIGN_CENTER;
        } else if (alignment.equals("right")) {
            retVal = Layout.Alignment.ALIGN_OPPOSITE;
        } else {
            throw new AssertionError("Invalid alignment: " + alignment);
        }
        return retVal;
    }

    /**
     * Reverses the mapping above into horizontal gravity: NORMAL to LEFT, CENTER to
     * CENTER_HORIZONTAL and OPPOSITE to RIGHT.
     */
    private static int alignmentToGravity(Layout.Alignment alignment) {
        int retVal = Gravity.CENTER_HORIZONTAL;
        if (alignment.equals(Layout.Alignment.ALIGN_NORMAL)) {
            retVal = Gravity.LEFT;
        } else if (alignment.equals(Layout.Alignment.ALIGN_CENTER)) {
            retVal = Gravity.CENTER_HORIZONTAL;
        } else if (alignment.equals(Layout.Alignment.ALIGN_OPPOSITE)) {
            retVal = Gravity.RIGHT;
        } else {
            throw new AssertionError("Invalid alignment: " + alignment);
        }
        return retVal;
    }

    /**
     * Accepts only "Regular" and "Bold", case-sensitively; anything else, including an empty
     * value, throws.
     */
    private static int fontFaceToFontStyle(String fontFace) {
        int retVal = Typeface.NORMAL;
        if (fontFace.equals("Regular")) {
            retVal = Typeface.NORMAL;
        } else if (fontFace.equals("Bold")) {
            retVal = Typeface.BOLD;
        } else {
            throw new AssertionError("Invalid fontFace: " + fontFace);
        }
        return retVal;
    }

    /**
     * Returns the direct element children of parentElement with exactly this tag name, in document
     * order; text, comment and deeper nodes are skipped. The list is empty when nothing matches,
     * so callers that take get(0) require at least one match.
     */
    private static ArrayList<Element> getChildElementsByTagName(
            Element parentElement, String tagName) {
        ArrayList<Element> childElements = new ArrayList<Element>();
        NodeList nodeList = parentElement.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node childNode = nodeList.item(i);
            if (childNode.getNodeType() == Element.ELEMENT_NODE) {
                Element childElement = (Element) childNode;
                if (childElement.getTagName().equals(tagName)) {
                    childElements.add(childElement);
                }
            }
        }
        return childElements;
    }

    /**
     * Only the string "true" marks an item for summary. The first such item is stored, and a
     * second one anywhere in the form throws at once, so together with the final check the form
     * ends up with exactly one summary item.
     */
    private static void setSummaryDataItemIfRequired(
            IDataItem dataItem,
            String useForSummary,
            FormDataAndGUIPair formDataAndGUIPair) {
        if (useForSummary.equals("true")) {
            if (formDataAndGUIPair.InstantiatedFormTemplate.summaryDataItem == null) {
                formDataAndGUIPair.InstantiatedFormTemplate.summaryDataItem = dataItem;
            } else {
                throw new AssertionError(
                        "Summary item is already set, there can only be one.");
            }
        }
    }

}
