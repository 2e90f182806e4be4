/*
 * Renders the screen of an app run under Robolectric as indented plain text, so tests can assert
 * on it and print it when they fail. of(Activity) writes a header line for the activity, walks its
 * decor view, then walks each dialog that Robolectric records and that is still showing. Every
 * walk goes through append, which drops views that are not visible, asks describe for one line per
 * view, and hands lists with adapters to appendRows. Rows are built fresh from the adapter and
 * flattened by oneLine, which calls of(View) again, so a row follows the same rules as the rest of
 * the screen. No state is kept between calls.
 */
package standin.host;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * A screen as text, for the start host and the tests: the visible views of the activity's window
 * and of each dialog showing, one line each. A text field is shown as {@code [name: text]} (its
 * hint when empty), a button as {@code [ label ]}, a check box or switch as {@code [x] label}, a
 * spinner as its choice and options, a list as its rows (from its adapter), a terminal as
 * {@code [terminal]} and its lines, and any other text as it reads. Views that are gone or invisible, and everything inside them, are left out.
 */
public final class ScreenText {
    private ScreenText() {
    }

    /** The activity (its title, then its views), then each dialog showing. */
    public static String of(Activity activity) {
        StringBuilder text = new StringBuilder();
        // A null activity adds no header, so the result holds only the dialogs and is empty when
        // none is showing.
        if (activity != null) {
            text.append("== ").append(activity.getClass().getSimpleName());
            // The title part is added only when the title is non-empty, so an untitled activity
            // reads "== Name ==".
            if (activity.getTitle() != null && activity.getTitle().length() > 0) {
                text.append(": ").append(activity.getTitle());
            }
            text.append(" ==\n");
            append(text, activity.getWindow().getDecorView(), "");
        }
        for (Dialog dialog : shownDialogs()) {
            text.append("-- dialog --\n");
            // Dialog lines get a two-space indent so they stand apart from the activity's lines.
            append(text, dialog.getWindow().getDecorView(), "  ");
        }
        return text.toString();
    }

    static List<Dialog> shownDialogs() {
        List<Dialog> dialogs = new java.util.ArrayList<>();
        // The recorded list can still hold dialogs that were dismissed, so only those whose
        // isShowing is true are kept. The order is kept as recorded, and the tests take the last
        // entry as the dialog in front.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** The view's subtree as text. */
    public static String of(View view) {
        StringBuilder text = new StringBuilder();
        append(text, view, "");
        return text.toString();
    }

    private static void append(StringBuilder text, View view, String indent) {
        // An INVISIBLE or GONE view ends the walk here, so none of its children appear, even
        // children that are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = describe(view);
        if (line != null) {
            text.append(indent).append(line).append('\n');
        }
        // A spinner's line already gives its choice and its options, so the views inside it are
        // not walked again.
        if (view instanceof Spinner) {
            return;
        }
        // This check must come before the AdapterView check, because ExpandableListView is also an
        // AdapterView and would otherwise be listed without its groups and children.
        if (view instanceof ExpandableListView) {
            appendRows(text, (ExpandableListView) view, indent + "  ");
            return;
        }
        if (view instanceof AdapterView) {
            // Rows come from the adapter rather than from the child views, because an AdapterView
            // only holds the rows laid out on screen.
            appendRows(text, (AdapterView<?>) view, indent + "  ");
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                append(text, group.getChildAt(i), indent);
            }
        }
    }

    private static String describe(View view) {
        if (view instanceof d.a.a.e) {
            // a terminal (remote shell): its screen without the blank rows below; of the pages of a
            // ViewPager only the current one (it keeps the others beside it)
            if (view.getParent() instanceof androidx.viewpager.widget.ViewPager) {
                androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) view.getParent();
                // Pages sit side by side at multiples of the pager width. With width 1080 and
                // current item 2, only the page whose left edge is at 2160 gets a line.
                if (view.getLeft() != pager.getCurrentItem() * pager.getWidth()) {
                    return null;
                }
            }
            // Trailing whitespace of the whole text is cut first, then (?m)^ puts "  | " before
            // every line, so "a\nb" becomes "[terminal]\n  | a\n  | b".
            return "[terminal]\n" + ((d.a.a.e) view).getScreenText().replaceAll("\\s+$", "").replaceAll("(?m)^", "  | ");
        }
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            Adapter adapter = spinner.getAdapter();
            StringBuilder options = new StringBuilder();
            // The adapter null check is part of the loop condition, so a spinner with no adapter
            // gives no options and the parentheses are left out.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                options.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
            }
            // Options are the adapter items' toString values. For example, with "B" selected from
            // "A" and "B", the line reads "[B v] (A, B)".
            return "[" + spinner.getSelectedItem() + " v]" + (options.length() == 0 ? "" : " (" + options + ")") + disabled(view);
        }
        // Other adapter views get no line of their own; append lists their rows under them.
        if (view instanceof AdapterView) {
            return null;
        }
        // The order of the checks matters. EditText and CompoundButton are TextViews, and
        // CompoundButton is also a Button, so the more specific types are tested before Button and
        // TextView.
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // A view with no id is named "text"; otherwise its resource entry name is used.
            String name = edit.getId() > 0 ? view.getResources().getResourceEntryName(edit.getId()) : "text";
            String value = edit.getText().toString();
            // The hint is used only when the field is empty. A filled password field shows one
            // star per character, so "abc" reads "***".
            if (value.isEmpty() && edit.getHint() != null) {
                value = "(" + edit.getHint() + ")";
            } else if (isPassword(edit)) {
                value = value.replaceAll(".", "*");
            }
            String error = edit.getError() == null ? "" : "  ! " + edit.getError();
            return "[" + name + ": " + value + "]" + disabled(view) + error;
        }
        if (view instanceof CompoundButton) {
            CompoundButton check = (CompoundButton) view;
            return "[" + (check.isChecked() ? "x" : " ") + "] " + check.getText() + disabled(view);
        }
        if (view instanceof Button) {
            return "[ " + ((Button) view).getText() + " ]" + disabled(view);
        }
        if (view instanceof TextView) {
            CharSequence value = ((TextView) view).getText();
            // Empty text views give no line, so blank labels add nothing to the screen.
            return value == null || value.length() == 0 ? null : value.toString();
        }
        // The class name must match exactly, so subclasses of this layout are not matched. Its
        // line carries only the error, since the EditText inside it gets its own line.
        if (view.getClass().getName().equals("com.google.android.material.textfield.TextInputLayout")) {
            CharSequence error = ((com.google.android.material.textfield.TextInputLayout) view).getError();
            return error == null ? null : "! " + error;
        }
        return null;
    }

    private static boolean isPassword(EditText edit) {
        // Only the variation bits of the input type are compared, so the class bits, such as
        // TYPE_CLASS_TEXT, do not affect the result.
        int variation = edit.getInputType() & android.text.InputType.TYPE_MASK_VARIATION;
        return variation == android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == android.text.InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }

    private static String disabled(View view) {
        return view.isEnabled() ? "" : " (disabled)";
    }

    /** The rows of a list, each made by its adapter, as text on one line. */
    private static void appendRows(StringBuilder text, AdapterView<?> list, String indent) {
        Adapter adapter = list.getAdapter();
        // A missing adapter and an adapter with no items both give a single "(empty list)" line.
        if (adapter == null || adapter.getCount() == 0) {
            text.append(indent).append("(empty list)\n");
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the convertView makes the adapter build a new view for each row, so
            // rows scrolled out of sight are listed as well.
            View row = adapter.getView(i, null, list);
            text.append(indent).append("- ").append(oneLine(row)).append('\n');
        }
    }

    private static void appendRows(StringBuilder text, ExpandableListView list, String indent) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        if (adapter == null || adapter.getGroupCount() == 0) {
            text.append(indent).append("(empty list)\n");
            return;
        }
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Children are listed only for groups that are expanded, four spaces deeper than their
            // group.
            boolean expanded = list.isGroupExpanded(g);
            View group = adapter.getGroupView(g, expanded, null, list);
            text.append(indent).append("- ").append(oneLine(group)).append('\n');
            for (int c = 0; expanded && c < adapter.getChildrenCount(g); c++) {
                // isLastChild is true only for the final child of the group.
                View child = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, list);
                text.append(indent).append("    - ").append(oneLine(child)).append('\n');
            }
        }
    }

    /** The texts of a row, joined with " | ". */
    static String oneLine(View row) {
        // For example, a row with the texts "Name" and "Online" renders as "Name\nOnline" and
        // becomes "Name | Online". A row with no visible text gives "(row)".
        String lines = of(row).trim();
        return lines.isEmpty() ? "(row)" : lines.replaceAll("\\s*\\n\\s*", " | ");
    }
}
