package app.prompt2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.lists.ExpandableHeightListView;

import java.util.ArrayList;

/**
 * Prompt that lists buttons and reports the tapped index. It has no OK/Cancel; the list is its body
 * view.
 */
public class ButtonPromptFragment extends BasePromptFragment {

    @Override
    protected LinearLayout buildBody(AlertDialogBuilder builder, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The list sits in the body, so it stays when the countdown's layout becomes the dialog's view.
        LinearLayout body = new LinearLayout(activity);

        ArrayList<String> buttons = args.getStringArrayList("buttons");
        if (buttons != null) {
            // A null "buttons" list leaves the dialog without items.
            ExpandableHeightListView list = new ExpandableHeightListView(activity);
            list.setExpanded(true);
            list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, android.R.id.text1, buttons));
            body.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                    // The reply carries the context string and the zero-based index of the tapped
                    // item.
                    responder.respondButton(getArguments().getString("context"), which);
                    // This closes without complete, so onConfirm is not called here. It is empty
                    // in this class anyway.
                    pending = false;
                    dismiss();
                }
            });
        }

        return body;
    }

    @Override
    protected void onConfirm(Boolean canceled) {
    }

    @Override
    protected boolean hasOkCancel() {
        return false;
    }
}
