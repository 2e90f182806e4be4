/*
 * Lets the user obtain a session key for a chosen public site and lifetime, then copy the key or
 * URL or have the server prepare an email. Picking a site or an expiry calls applySelection, which
 * sends requestSessionKey; the reply arrives on sessionKeyReceived and goes through showKey, which
 * stores the key fields and refreshes the views. showKey resets both spinners, and the listeners
 * ignore those resets so a reply never triggers a new request. Key, URL, ttl, site position and
 * expiry seconds survive recreation through onSaveInstanceState and restoreState.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ButtonBarLayout;
import androidx.fragment.app.DialogFragment;

import app.session.model.ComputerEntry;
import app.session.model.ComputerList;
import app.session.model.SessionModel;
import app.session.model.TimeOptions;
import app.util.EmptyConstants;
import app.util.events.Lifecycle;
import app.util.events.Listener4;
import app.util.events.PairCallback;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.thinrep.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SessionKeyDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Holds the key and email subscriptions; onDestroy clears it.
     */
    private Lifecycle disposables = new Lifecycle();

    private Button copyKeyButton;
    private Button copyUrlButton;
    private Button emailButton;
    private Spinner expirySpinner;
    private Spinner siteSpinner;
    private View keyWrapper;
    private TextView instructionsText;
    private TextView keyValueText;
    private TextView siteValueText;
    private TextView urlValueText;

    /**
     * Last site and expiry sent to the server, read by the email request, the spinner checks and
     * onSaveInstanceState.
     */
    private ComputerEntry selectedSite;
    private TimeOptions.TimeOption selectedExpiry;

    /**
     * Starts empty and is sent back with each new request, so the first request carries an empty
     * key.
     */
    private String key = "";
    private String prettyKey = "";
    private String url = "";
    /**
     * Passed to populateExpiries, which treats it as seconds since the epoch for the spinner's
     * head item.
     */
    private int ttl = 0;

    private ExpiryAdapter expiryAdapter;
    private SiteAdapter siteAdapter;
    private RepActivity activity;

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("ugly_key", key);
        savedInstanceState.putString("pretty_key", prettyKey);
        savedInstanceState.putString("url", url);
        savedInstanceState.putInt("ttl", ttl);
        // ArrayAdapter.getPosition returns -1 for the placeholder site, which is not in the
        // adapter; restoreState relies on that value.
        savedInstanceState.putInt("public_site", siteAdapter.getPosition(selectedSite));
        savedInstanceState.putInt("expiry", selectedExpiry.seconds);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        activity = (RepActivity) getActivity();
        AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());

        // The layout holds both the content and the button bar, but the builder takes them
        // separately.
        LinearLayout root = (LinearLayout) dialog.inflate(R.layout.dialog_session_key);
        LinearLayout content = (LinearLayout) root.findViewById(R.id.session_key_content);
        ButtonBarLayout buttonBar = (ButtonBarLayout) root.findViewById(R.id.session_key_button_bar);

        // re-arrange views into their respective positions
        root.removeView(content);
        // A view that already has a parent cannot be added to another one, so both children are
        // detached from root first.
        root.removeView(buttonBar);
        dialog.setButtonBar(buttonBar);
        dialog.setView(content);

        // initialize title
        dialog.setTitle(getString(R.string.session_key_dialog_title));

        // make outside touch able to cancel
        dialog.setCanceledOnTouchOutside(true);

        // instructional message label
        instructionsText = (TextView) content.findViewById(R.id.session_key_message);

        SessionModel model = activity.getServer().getSessionModel();
        ComputerList sites = model.getPublicSites();
        TimeOptions ttls = model.getTtls();
        // When there are no public sites, a placeholder entry with an empty id and a default name
        // is used so that selectedSite is never null.
        ComputerEntry defaultSite =
                sites.getEntries().size() == 0
                        ? new ComputerEntry(EmptyConstants.EMPTY_WRAPPED, getString(R.string.session_key_dialog_default_site))
                        : sites.getEntries().iterator().next();

        // set key / email callbacks
        activity.getServer().getAccountRequests().sessionKeyReceived.subscribe(disposables, keyCallback);
        // Both subscriptions are made before applySelection further down sends the first request,
        // so the reply is not missed.
        activity.getServer().getAccountRequests().sessionKeyEmailReady.subscribe(disposables, emailCallback);

        // key, url and site value labels
        keyWrapper = content.findViewById(R.id.session_key_wrapper);
        keyValueText = (TextView) content.findViewById(R.id.session_key_item_key_value);
        urlValueText = (TextView) content.findViewById(R.id.session_key_item_url_value);
        siteValueText = (TextView) content.findViewById(R.id.session_key_item_site_value);

        // buttons
        copyKeyButton = buttonBar.findViewById(R.id.session_key_copy_key_button);
        copyKeyButton.setOnClickListener(this);
        copyUrlButton = buttonBar.findViewById(R.id.session_key_copy_url_button);
        copyUrlButton.setOnClickListener(this);
        emailButton = buttonBar.findViewById(R.id.session_key_email_button);
        emailButton.setOnClickListener(this);

        expirySpinner = (Spinner) content.findViewById(R.id.session_key_item_expiry_spinner);
        expiryAdapter = new ExpiryAdapter(getActivity(), ttls);
        expirySpinner.setAdapter(expiryAdapter);

        // adapter population
        siteSpinner = (Spinner) content.findViewById(R.id.session_key_item_site_spinner);
        siteAdapter = new SiteAdapter(getActivity(), sites);
        siteSpinner.setAdapter(siteAdapter);
        // The site spinner appears only when there is a choice; with zero or one site, a plain
        // label shows the name instead.
        if (sites.size() > 1) {
            siteSpinner.setVisibility(View.VISIBLE);
            siteValueText.setVisibility(View.GONE);
        } else {
            siteSpinner.setVisibility(View.GONE);
            siteValueText.setVisibility(View.VISIBLE);
        }

        // spinner listeners
        expirySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                // Position 0 is the head item showing the current key's expiry date. Picking it,
                // including the setSelection(0) in showKey, sends nothing.
                if (index == 0) {
                    return;
                }

                TimeOptions.TimeOption time = (TimeOptions.TimeOption) adapterView.getItemAtPosition(index);
                // A new lifetime is requested for the current site.
                applySelection(selectedSite, time);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        siteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
                // Choosing the current site again sends nothing. showKey re-selects
                // the current site, and this check keeps that re-selection from sending a request.
                if (siteSpinner.getItemAtPosition(index) == selectedSite) {
                    return;
                }

                ComputerEntry entry = (ComputerEntry) siteSpinner.getItemAtPosition(index);
                // A new site is requested with the current lifetime.
                applySelection(entry, selectedExpiry);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Reset before any of the three paths below, so a request sent from here carries no
        // earlier key.
        key = "";
        if (savedInstanceState != null) {
            // Set first because restoreState keeps it when the saved position is -1.
            selectedSite = defaultSite;
            restoreState(savedInstanceState);
        } else {
            Bundle args = getArguments();

            // if details were provided, assume they were current selections
            if (args != null) {
                // Arguments hold a key the caller already has, so it is only shown and no request
                // is sent.
                selectedSite = defaultSite;
                selectedExpiry = ttls.getSelected();
                showKey(
                        args.getString("ugly_key"),
                        args.getString("pretty_key"),
                        args.getString("url"),
                        args.getInt("ttl")
                );
            } else {
                // With neither saved state nor arguments, the first key is requested for the
                // default site and the preselected lifetime.
                applySelection(defaultSite, ttls.getSelected());
            }
        }

        return dialog.create();
    }

    public void restoreState(Bundle savedInstanceState) {
        // selectedSite is restored before showKey, which dereferences it. The placeholder site is
        // in no list (position -1): it stays as onCreateDialog set it.
        if (savedInstanceState.getInt("public_site") >= 0) {
            // The adapter holds the sites in getEntries order, so the saved index maps back to the
            // same entry.
            selectedSite = siteAdapter.getItem(savedInstanceState.getInt("public_site"));
        }
        // Only the lifetime's seconds are sent with a request, so its label is not kept.
        selectedExpiry = expiryAdapter.timeOptions.new TimeOption("", savedInstanceState.getInt("expiry"));
        showKey(
                savedInstanceState.getString("ugly_key"),
                savedInstanceState.getString("pretty_key"),
                savedInstanceState.getString("url"),
                savedInstanceState.getInt("ttl")
        );
    }

    @Override
    public void onClick(View view) {
        // One clipboard handle serves both copy buttons; the email branch does not use it.
        ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

        if (view == copyKeyButton) {
            // The formatted prettyKey goes to the clipboard, not the raw key.
            ClipData key = ClipData.newPlainText(getString(R.string.session_key_dialog_key), prettyKey);
            cm.setPrimaryClip(key);
            Toast.makeText(getActivity(), R.string.session_key_dialog_clipboard_session_key, Toast.LENGTH_SHORT).show();
        } else if (view == copyUrlButton) {
            ClipData rawUrl = ClipData.newPlainText(getString(R.string.session_key_dialog_url), url);
            cm.setPrimaryClip(rawUrl);
            Toast.makeText(getActivity(), R.string.session_key_dialog_clipboard_url, Toast.LENGTH_SHORT).show();
        } else if (view == emailButton) {
            // Both key forms go to the server along with the site id; the content comes back
            // through emailCallback.
            activity.getServer().getAccountRequests().requestKeyEmail(selectedSite.getId(), key, prettyKey);

            // disable email button until the email content arrives
            emailButton.setEnabled(false);
        }
    }

    /*
     * Callback handlers
     * */

    private Listener4<String, String, String, Integer> keyCallback = new Listener4<String, String, String, Integer>() {
        @Override
        public void onEvent(String key, String prettyKey, String url, Integer ttl) {
            showKey(key, prettyKey, url, ttl);
        }
    };

    private PairCallback<String, String> emailCallback = new PairCallback<String, String>() {
        @Override
        public void onPair(String subject, String text) {
            // The button is re-enabled on each reply, undoing the disable in onClick.
            if (emailButton != null) {
                emailButton.setEnabled(true);
            }
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // A send intent carrying the subject and text lets the user pick any app that handles
            // it.
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);

            getActivity().startActivity(Intent.createChooser(emailIntent,
                    getActivity().getString(R.string.session_key_dialog_specify_email)));
        }
    };

    private void applySelection(ComputerEntry site, TimeOptions.TimeOption expiresAfter) {
        // The request goes out first, and the selections are recorded at once rather than when the
        // reply comes.
        activity.getServer().getAccountRequests().requestSessionKey(site.getId(), expiresAfter.seconds, key);
        selectedSite = site;
        selectedExpiry = expiresAfter;
    }

    /**
     * After the reply, the spinners are reset: the expiry spinner goes to head item 0 and the site
     * spinner goes to selectedSite. For example, with sites [A, B] and B selected, setSelection(1)
     * fires the listener, which sees B equal to selectedSite and returns.
     */
    public void showKey(String key, String prettyKey, String url, Integer ttl) {
        this.key = key;
        this.prettyKey = prettyKey;
        this.url = url;
        this.ttl = ttl;

        // show key and copy button if key was supplied
        if (prettyKey.trim().length() != 0) {
            keyValueText.setText(prettyKey);
            keyWrapper.setVisibility(View.VISIBLE);
            copyKeyButton.setVisibility(View.VISIBLE);
            instructionsText.setText(R.string.session_key_dialog_instructions1);
        } else {
            keyWrapper.setVisibility(View.GONE);
            copyKeyButton.setVisibility(View.GONE);
            instructionsText.setText(R.string.session_key_dialog_instructions2);
        }

        urlValueText.setText(url);
        // The list is rebuilt from the new ttl, so the head item always shows the latest key's
        // expiry.
        expiryAdapter.populateExpiries(ttl);
        expirySpinner.setSelection(0);

        siteValueText.setText(selectedSite.getName());
        siteSpinner.setSelection(siteAdapter.getPosition(selectedSite));
    }

    /*
     * Expiry selector adapter. Contains a list of expiration times,
     * headed by the formatted expiry date of the current key.
     * */
    private class ExpiryAdapter extends ArrayAdapter<TimeOptions.TimeOption> {
        /**
         * Kept so restoreState can build a TimeOption, an inner class that needs an enclosing
         * TimeOptions instance.
         */
        TimeOptions timeOptions;

        ExpiryAdapter(Context context, TimeOptions ttls) {
            super(context, R.layout.spinner_item_sub);

            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            timeOptions = ttls;
            populateExpiries(timeOptions.getSelected().seconds);
        }

        /**
         * Clears the list and adds a head item labelled with selectedTime formatted as a date,
         * then the fixed options. So option i of getOptions sits at spinner position i + 1.
         */
        void populateExpiries(int selectedTime) {
            clear();
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, MMMM d, yyyy HH:mm");
            // The 1000L makes the product long; an int product would overflow for epoch seconds
            // above about 2.1 million.
            String date = sdf.format(new Date(selectedTime * 1000L));
            add(timeOptions.new TimeOption(date, selectedTime));

            for (TimeOptions.TimeOption time : timeOptions.getOptions()) {
                add(time);
            }
        }
    }

    /**
     * Lists the public sites in getEntries order, so the default first entry is at position 0.
     */
    private class SiteAdapter extends ArrayAdapter<ComputerEntry> {
        SiteAdapter(Context context, ComputerList computerList) {
            super(context, R.layout.spinner_item_sub);

            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            for (ComputerEntry entry : computerList.getEntries()) {
                add(entry);
            }
        }
    }
}
