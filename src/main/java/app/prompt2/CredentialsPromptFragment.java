/*
 * Builds a credentials dialog from the arguments "authInfo" (an encoded property map), "context",
 * "message" and the "authMethods" bit mask, and sends its replies through respondCredentials. It
 * can show a free-text field with a most-recently-used list, which is kept in shared preferences
 * under the "prompt_name" value. Below that is a radio group of top-level options, a predefined
 * entry with its spinner, and a specific-user entry with a method spinner and username and
 * password fields. Radio ids are handed out from 0 in that order, and the radio tags decide which
 * branch the OK handler takes. If no radio choice is offered, OK sends the same cancel reply as
 * the Cancel button.
 */
package app.prompt2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.client.rpc.FileRequestSender;
import app.thin.message.AuthMethod;
import app.util.ByteArray;
import app.util.Dimens;
import app.util.PropertyMap;
import app.util.StringCodec;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Credentials prompt. Every reply goes through respondCredentials with promptContext: either the chosen
 * AuthMethod value and an encoded map of answers, or method 0 with "cancel" set to "1".
 */
public class CredentialsPromptFragment extends DialogFragment {
    private FileRequestSender responder;

    private TextView promptLabel;
    /**
     * Context bytes taken from the "context" argument and passed back as the first argument of
     * every reply.
     */
    private ByteArray promptContext;
    private AutoCompleteTextView usernameInput;
    private RepActivity activity;

    private PropertyMap authInfo;
    private RadioGroup authChoices;
    private Spinner predefinedSpinner;
    private Spinner specificSpinner;
    private EditText usernameEdit;
    private EditText passwordEdit;

    /**
     * Holds the requested specific methods. An EnumMap iterates in enum declaration order and the
     * spinner is filled from values() in that same order, so spinner position i is
     * keySet().toArray()[i].
     */
    private EnumMap<AuthMethod, String> specificMethods;
    /**
     * Keys sent back for the predefined spinner, indexed by spinner position rather than by
     * display text.
     */
    private Vector<String> predefinedKeys;
    /**
     * Stays null unless authInfo has "prompt_name", so the OK handler checks it before updating
     * the list.
     */
    private Vector<String> mruList;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Runs when the dialog is cancelled, such as by the back key, and sends the same cancel
        // reply as the Cancel button.
        PropertyMap response = new PropertyMap();
        response.put("cancel", "1");
        responder.respondCredentials(promptContext, 0, StringCodec.encodeMap(response));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = ((RepActivity)getActivity());
        responder = activity.getServer().getFileRequestSender();
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);

        Bundle args = getArguments();
        authInfo = StringCodec.decodeMap(args.getString("authInfo"));
        promptContext = new ByteArray(args.getByteArray("context"));

        int method = args.getInt("authMethods");
        LinearLayout layout = (LinearLayout)builder.inflate(R.layout.prompt_credentials);
        promptLabel = (TextView)layout.findViewById(R.id.credentials_text_input_label);
        usernameInput = (AutoCompleteTextView)layout.findViewById(R.id.credentials_text_input_edit);
        TextView promptMessage = (TextView)layout.findViewById(R.id.credentials_prompt_message);
        authChoices = (RadioGroup)layout.findViewById(R.id.credentials_top_level);
        RadioButton predefinedRadio = (RadioButton)layout.findViewById(R.id.credentials_top_level_predefined);
        predefinedSpinner = (Spinner)layout.findViewById(R.id.credentials_predefined_spinner);
        RadioButton specificRadio = (RadioButton)layout.findViewById(R.id.credentials_top_level_specific);
        specificSpinner = (Spinner)layout.findViewById(R.id.credentials_specific_spinner);
        usernameEdit = (EditText)layout.findViewById(R.id.credentials_specific_user_edit);
        passwordEdit = (EditText)layout.findViewById(R.id.credentials_specific_password_edit);

        builder.setTitleRes(R.string.creds_entry);

        // The free-text field appears only when authInfo carries "text_input_label". Otherwise
        // both views are hidden, and the OK handler detects that through isShown.
        if (authInfo.indexOf("text_input_label") != -1) {
            promptLabel.setText(authInfo.get("text_input_label"));
            usernameInput.setText(authInfo.get("text_input"));

            if (authInfo.indexOf("prompt_name") != -1) {
                String promptName = authInfo.get("prompt_name");
                // The MRU list is stored as one encoded string per prompt name. With no saved
                // entry an empty list is used and the field shows no suggestions.
                String namedList = activity.getSharedPreferences("com.lantarex.thinrep.android.MRU_PREF", Context.MODE_PRIVATE).getString(promptName, null);
                if (namedList != null) {
                    mruList = StringCodec.decodeList(namedList);
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                            android.R.layout.simple_list_item_1, mruList);
                    usernameInput.setAdapter(adapter);
                }
                else {
                    mruList = new Vector<String>();
                }
            }
        }
        else {
            promptLabel.setVisibility(View.GONE);
            usernameInput.setVisibility(View.GONE);
        }

        promptMessage.setText(args.getString("message"));

        // Radio ids are assigned from 0 in the order the choices are added, so check(0) later
        // selects the first choice. With two top-level options, predefined and specific, the ids
        // are 0, 1, 2 and 3.
        int authChoiceId = 0;
        // Each branch tests its own AuthMethod bit against the mask; a nonzero AND means the
        // method was requested.
        if ((AuthMethod.thinAuthMethodTopLevel.getValue() & method) > 0) {
            PropertyMap options = StringCodec.decodeMap(authInfo.get("top_level"));

            for (String key : options.getKeys()) {
                RadioButton rb = new RadioButton(activity);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(-Dimens.dp6, 0, 0, 0);

                rb.setLayoutParams(params);
                rb.setId(authChoiceId);
                // The tag carries the option's key, which OK sends back as "top_level".
                rb.setTag(key);
                rb.setText(options.get(key));
                // Inserting at index authChoiceId puts the top-level buttons ahead of the
                // predefined and specific radios that are already in the layout.
                authChoices.addView(rb, authChoiceId);
                ++authChoiceId;
            }
        }

        if ((AuthMethod.thinAuthMethodPredefined.getValue() & method) > 0) { // predefined
            predefinedRadio.setId(authChoiceId);
            // The predefined and specific radios are told apart from the top-level ones only by
            // these localized tags, which both the check listener and the OK handler compare
            // against.
            predefinedRadio.setTag(getString(R.string.creds_predefined));

            predefinedRadio.setText(authInfo.get("predefined_name"));

            PropertyMap predefinedKeysList = StringCodec.decodeMap(authInfo.get("predefined"));

            String[] displayKeys = new String[predefinedKeysList.size()];

            // When "order" is present, its list gives both the keys sent back and the order of the
            // display text: an order of b, a shows the value for b first. When it is absent, three
            // entries yield the keys "1", "2" and "3".
            predefinedKeys = StringCodec.decodeList(authInfo.get("order"));
            // Without "order" the keys sent back are the numbers the display keys are looked up by.
            for (int i = 0; authInfo.indexOf("order") == -1 && i < predefinedKeysList.size(); ++i)
                predefinedKeys.add(String.valueOf(i + 1));

            for (int i = 0; i < predefinedKeysList.size(); ++i) {
                // Without an "order" property the keys are numbered from 1.
                if (authInfo.indexOf("order") == -1)
                    displayKeys[i] = predefinedKeysList.get(String.valueOf(i + 1));
                else
                    displayKeys[i] = predefinedKeysList.get(predefinedKeys.get(i));
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, displayKeys);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            predefinedSpinner.setAdapter(adapter);
            // Only advanced when the predefined radio took an id, so the specific radio gets the
            // next free one.
            ++authChoiceId;
        }
        else {
            predefinedRadio.setVisibility(View.GONE);
            // Removing the radio, rather than only hiding it, keeps it out of getChildCount, which
            // decides below whether any choice is offered.
            authChoices.removeView(predefinedRadio);
            predefinedSpinner.setVisibility(View.GONE);
        }

        // Maps each specific method to its label; only the requested methods remain after the loop
        // below.
        specificMethods = new EnumMap<AuthMethod, String>(AuthMethod.class);
        specificMethods.put(AuthMethod.thinAuthMethodUsernamePassword, getString(R.string.username_password));
        specificMethods.put(AuthMethod.thinAuthMethodPassword, getString(R.string.password));
        specificMethods.put(AuthMethod.thinAuthMethodUsername, getString(R.string.username));
        specificMethods.put(AuthMethod.thinAuthMethodUsernamePasswordSecure, getString(R.string.creds_username_password_secure));

        // Remove specific methods that are not requested.
        Iterator<AuthMethod> iterator = specificMethods.keySet().iterator();
        while (iterator.hasNext()) {
            AuthMethod curMethod = iterator.next();
            if ((curMethod.getValue() & method) == 0)
                iterator.remove();
        }

        if (specificMethods.size() > 0) {
            specificRadio.setText(R.string.creds_specific_user);
            specificRadio.setId(authChoiceId);
            specificRadio.setTag(getString(R.string.creds_specific_user));

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, new ArrayList<String>(specificMethods.values()));
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            specificSpinner.setAdapter(adapter);
            specificSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i != -1) {
                        // Position i maps back to its method through the EnumMap order. Both
                        // username-and-password kinds show both fields, and the other two kinds
                        // show one field each.
                        AuthMethod authMethod = (AuthMethod) specificMethods.keySet().toArray()[i];
                        switch (authMethod) {
                            case thinAuthMethodUsernamePassword:
                                usernameEdit.setVisibility(View.VISIBLE);
                                passwordEdit.setVisibility(View.VISIBLE);
                                break;
                            case thinAuthMethodPassword:
                                usernameEdit.setVisibility(View.GONE);
                                passwordEdit.setVisibility(View.VISIBLE);
                                break;
                            case thinAuthMethodUsername:
                                usernameEdit.setVisibility(View.VISIBLE);
                                passwordEdit.setVisibility(View.GONE);
                                break;
                            case thinAuthMethodUsernamePasswordSecure:
                                usernameEdit.setVisibility(View.VISIBLE);
                                passwordEdit.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Nothing to do.
                }
            });
            // Selecting the first method up front makes the field visibility match it before the
            // user touches the spinner.
            specificSpinner.setSelection(0);

            StringBuilder userDomain = new StringBuilder();
            if (authInfo.indexOf("domain") != -1 && authInfo.get("domain").length() > 0) {
                userDomain.append(authInfo.get("domain"));
                userDomain.append('\\');
            }
            if (authInfo.indexOf("username") != -1 && authInfo.get("username").length() > 0)
                userDomain.append(authInfo.get("username"));
            usernameEdit.setText(userDomain);
        }
        else {
            specificRadio.setVisibility(View.GONE);
            authChoices.removeView(specificRadio);
            specificSpinner.setVisibility(View.GONE);
            usernameEdit.setVisibility(View.GONE);
            passwordEdit.setVisibility(View.GONE);
        }

        // With no radio choices the group is hidden, and OK then answers with a cancel.
        if (authChoices.getChildCount() == 0) {
            authChoices.setVisibility(View.GONE);
        }
        else {
            // Enables only the controls that belong to the checked choice. A top-level option's
            // tag matches neither localized tag, so every spinner and field is disabled for it.
            authChoices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    String tag = null;

                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        if (radioGroup.getChildAt(i).getId() == id) {
                            tag = (String) radioGroup.getChildAt(i).getTag();
                            break;
                        }
                    }

                    if (getString(R.string.creds_predefined).equals(tag)) {
                        specificSpinner.setEnabled(false);
                        usernameEdit.setEnabled(false);
                        passwordEdit.setEnabled(false);
                        predefinedSpinner.setEnabled(true);
                    }
                    else if (getString(R.string.creds_specific_user).equals(tag)) {
                        predefinedSpinner.setEnabled(false);
                        specificSpinner.setEnabled(true);
                        usernameEdit.setEnabled(true);
                        passwordEdit.setEnabled(true);
                    }
                    else {
                        predefinedSpinner.setEnabled(false);
                        specificSpinner.setEnabled(false);
                        usernameEdit.setEnabled(false);
                        passwordEdit.setEnabled(false);
                    }
                }
            });
            // Checking id 0 selects the first added choice and fires the listener, so the controls
            // start in the matching enabled state.
            authChoices.check(0);
        }

        builder.setNeutralButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PropertyMap response = new PropertyMap();
                AuthMethod authChoice;

                // isShown is false when the label was hidden, so text_input is sent only when the
                // field was offered.
                if (promptLabel.isShown()) {
                    String content = usernameInput.getText().toString();
                    // An entry that is already in the list moves to the front. A new entry is
                    // inserted at the front and the list is trimmed to "text_input_mru_size"
                    // entries, 10 by default: a full list of 10 grows to 11 and then loses index
                    // 10. Empty text leaves the list unchanged.
                    if (mruList != null && content.length() > 0) {
                        if (mruList.contains(content)) {
                            mruList.remove(content);
                            mruList.add(0, content);
                        }
                        else { // Insert in the MRU list.
                            int mruSize = 10; // Default to 10 if not provided.
                            if (authInfo.indexOf("text_input_mru_size") != -1)
                                mruSize = Integer.parseInt(authInfo.get("text_input_mru_size"));
                            mruList.add(0, content);
                            while (mruList.size() > mruSize)
                                mruList.remove(mruSize);
                        }

                        // Remember to store.
                        activity.getSharedPreferences("com.lantarex.thinrep.android.MRU_PREF", Context.MODE_PRIVATE).edit()
                                .putString(authInfo.get("prompt_name"), StringCodec.encodeList(mruList)).apply();
                    }

                    // Sent whenever the field is shown, even when it is empty.
                    response.put("text_input", content);
                }

                if (authChoices.isShown()) {
                    String tag = null;
                    for (int i = 0; i < authChoices.getChildCount(); i++) {
                        // Finds the checked radio by its id to read the tag, which selects the
                        // reply branch below.
                        if (authChoices.getChildAt(i).getId() == authChoices.getCheckedRadioButtonId()) {
                            tag = (String) authChoices.getChildAt(i).getTag();
                            break;
                        }
                    }

                    if (getString(R.string.creds_predefined).equals(tag)) {
                        authChoice = AuthMethod.thinAuthMethodPredefined;
                        // Sends the key at the spinner position, not the display text.
                        response.put("predefined", predefinedKeys.get(predefinedSpinner.getSelectedItemPosition()));
                    }
                    else if (getString(R.string.creds_specific_user).equals(tag)) {
                        // Username and password are only included while their fields are visible
                        // for the chosen method.
                        authChoice = (AuthMethod) specificMethods.keySet().toArray()[specificSpinner.getSelectedItemPosition()];
                        if (usernameEdit.isShown())
                            response.put("username", usernameEdit.getText().toString());
                        if (passwordEdit.isShown())
                            response.put("password", passwordEdit.getText().toString());
                    }
                    else {
                        // Any other tag belongs to a top-level option, whose key is sent as
                        // "top_level".
                        authChoice = AuthMethod.thinAuthMethodTopLevel;
                        response.put("top_level", tag);
                    }

                    // The reply carries the chosen method's value together with the encoded answer
                    // map.
                    responder.respondCredentials(promptContext, authChoice.getValue(), StringCodec.encodeMap(response));
                } else {
                    // No choices were shown, so OK is treated as a cancel with method 0.
                    response.put("cancel", "1");
                    responder.respondCredentials(promptContext, 0, StringCodec.encodeMap(response));
                }
            }
        });

        builder.setPositiveButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PropertyMap response = new PropertyMap();
                response.put("cancel", "1");
                // Sends the same cancel reply as onCancel.
                responder.respondCredentials(promptContext, 0, StringCodec.encodeMap(response));
            }
        });

        builder.setView(layout);
        // Lets the back key cancel the dialog, which leads to onCancel.
        setCancelable(true);
        return builder.create();
    }
}
