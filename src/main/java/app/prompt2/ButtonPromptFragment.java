package app.prompt2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.lantarex.android.ui.dialog.AlertDialogBuilder;

import java.util.ArrayList;

/**
 * Prompt that lists buttons and reports the tapped index. It has no OK/Cancel and adds no body
 * view.
 */
public class ButtonPromptFragment extends BasePromptFragment {

    @Override
    protected LinearLayout buildBody(AlertDialogBuilder builder, Bundle savedInstanceState) {
        Bundle args = getArguments();

        ArrayList<String> buttons = args.getStringArrayList("buttons");
        if (buttons != null) {
            // A null "buttons" list leaves the dialog without items.
            builder.setItems(buttons.toArray(new CharSequence[buttons.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The reply carries the context string and the zero-based index of the tapped
                    // item.
                    responder.sendMkdir(getArguments().getString("context"), which);
                    // This closes without complete, so onConfirm is not called here. It is empty
                    // in this class anyway.
                    pending = false;
                    dismiss();
                }
            });
        }

        return null;
    }

    @Override
    protected void onConfirm(Boolean canceled) {
    }

    @Override
    protected boolean hasOkCancel() {
        return false;
    }
}
