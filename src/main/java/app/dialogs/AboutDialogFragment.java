package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

/*
 * About dialog
 * */
public class AboutDialogFragment extends DialogFragment {
    /**
     * The version text is a fixed literal set on every creation of the dialog. It is not read from
     * the installed package, so it must be edited here to change.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create About dialog
        AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
        // add content
        View content = dialog.inflate(R.layout.dialog_about);
        // set version number
        TextView versionText = (TextView) content.findViewById(R.id.about_version_text);
        versionText.setText("2.2.16-bfc6310b");
        // add content
        dialog.setView(content);
        // make dismissable with outside touch
        dialog.setCanceledOnTouchOutside(true);
        // return valid dialog
        return dialog.create();
    }
}
