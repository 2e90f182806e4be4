/*
 * Checks a server host typed into an input field by running an asynchronous query and showing the
 * outcome beside the field. Each text change, refresh tap or connectivity-loss broadcast goes
 * through startQuery, which cancels the previous query, validates the text with parseHost and asks
 * the subclass to create and start a task. The subclass later reports through
 * setQueryResultSucceeded or setQueryResultFailed. Those methods set lastResponse or lastError,
 * tint the trailing icon, set or clear the field's error, hide the progress bar and pass the
 * response, or null, to the listener. The last result survives saved state as strings, and the
 * caller must register the receiver returned by getConnectionChangedBroadcastReceiver itself.
 */
package com.lantarex.android.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.appliance.ApplianceException;
import app.appliance.ErrorCode;
import app.conference.settings.ServerSettings;
import app.query.AsyncQuery;
import app.util.Logger;
import app.util.SimpleTextWatcher;

import com.lantarex.android.ui.ColorIds;
import com.lantarex.android.ui.LayoutIds;
import com.lantarex.android.ui.ResId;
import com.lantarex.android.ui.StringIds;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class HostCheckerView<QueryResponse extends ServerSettings> extends LinearLayout {
    private ImageView refreshButton;
    private ProgressBar progressBar;
    private Drawable trailingIcon;
    private TextInputLayout inputLayout;
    private TextInputEditText editText;

    /**
     * At most one of these is non-null: each result setter clears the other, and resetState clears
     * both.
     */
    private QueryResponse lastResponse;
    private ApplianceException lastError;
    /**
     * Holds the most recently started query until cancelQuery cancels and drops it.
     */
    private AsyncQuery<QueryResponse> queryTask;
    private HostCheckerListener<QueryResponse> listener;

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Only the presence of the no-connectivity extra is checked, not its value; the
                // current text is then checked again.
                if (intent.hasExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
                    Logger.debug(this, "Connectivity loss.");
                    startQuery(getText(), 1500);
                }
            }
        }
    };

    public HostCheckerView(Context context) {
        super(context);
        initViews();
    }

    public HostCheckerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public HostCheckerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public BroadcastReceiver getConnectionChangedBroadcastReceiver() {
        return connectivityReceiver;
    }

    public QueryResponse getLastQueryResponse() {
        return lastResponse;
    }

    public String getText() {
        return editText.getText().toString();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Any state other than the Bundle built by onSaveInstanceState goes to the superclass
        // unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            String lastResponse = bundle.getString("lastResponse");
            String lastError = bundle.getString("lastError");
            state = bundle.getParcelable("super");

            // A saved response wins over a saved error. Both go through the normal result setters,
            // so the listener is notified as it is after a live query.
            if (lastResponse != null) {
                setQueryResultSucceeded(parseResponse(lastResponse));
            } else if (lastError != null) {
                setQueryResultFailed(new ApplianceException(lastError));
            }
        }

        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();

        Parcelable state = super.onSaveInstanceState();
        bundle.putParcelable("super", state);

        if (lastResponse != null) {
            // The subclass's parseResponse must accept this encoding for restore to work.
            bundle.putString("lastResponse", lastResponse.toEncodedString());
        }

        if (lastError != null) {
            // Only the message is kept; a restored error is rebuilt from this text.
            bundle.putString("lastError", lastError.getLocalizedMessage());
        }

        // Saving state cancels any pending check. Because only results are saved, an unfinished
        // check is not resumed on restore; its progress gives way to the refresh button.
        if (queryTask != null) {
            cancelQuery();
            progressBar.setVisibility(View.GONE);
            refreshButton.setVisibility(View.VISIBLE);
        }

        return bundle;
    }

    /**
     * Shows the message without touching lastError or lastResponse.
     */
    public void setErrorText(int resId) {
        inputLayout.setError(getContext().getString(resId));
    }

    public void setLoginHostCheckerListener(HostCheckerListener<QueryResponse> listener) {
        this.listener = listener;
    }

    protected void setQueryResultFailed(ApplianceException error) {
        // Clearing lastResponse means the listener receives null for a failure.
        lastResponse = null;
        lastError = error;
        refreshButton.setVisibility(View.VISIBLE);
        trailingIcon.setColorFilter(getResources().getColor(ColorIds.error), PorterDuff.Mode.SRC_IN);
        inputLayout.setError(error.getLocalizedMessage());
        onQueryFinished();
    }

    protected void setQueryResultSucceeded(QueryResponse results) {
        lastResponse = results;
        lastError = null;
        refreshButton.setVisibility(View.VISIBLE);
        trailingIcon.setColorFilter(getResources().getColor(ColorIds.success), PorterDuff.Mode.SRC_IN);
        inputLayout.setError(null);
        onQueryFinished();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setTextEnabled(Boolean enabled) {
        editText.setEnabled(enabled);
    }

    /* begin private methods */

    private void cancelQuery() {
        if (queryTask != null) {
            queryTask.cancel(true);
            queryTask = null;
        }
    }

    private void resetState() {
        cancelQuery();
        lastError = null;
        lastResponse = null;
    }

    private void showEmptyState() {
        resetState();
        // INVISIBLE rather than GONE keeps the button's space in the layout, so the field does not
        // shift.
        refreshButton.setVisibility(View.INVISIBLE);
        // Grey marks an empty field, as distinct from the success and error tints.
        trailingIcon.setColorFilter(getResources().getColor(ColorIds.grey_med), PorterDuff.Mode.SRC_IN);
        inputLayout.setError(null);
        onQueryFinished();
    }

    private void onQueryFinished() {
        progressBar.setVisibility(View.GONE);
        if (listener != null) {
            listener.onQueryResult(lastResponse);
        }
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(LayoutIds.login_host_checker_view, this, true);

        inputLayout = findViewById(ResId.login_host_checker_edit_layout);
        editText = findViewById(ResId.login_host_checker_edit_text);
        progressBar = findViewById(ResId.login_host_checker_progress_bar);
        refreshButton = findViewById(ResId.login_host_checker_refresh_button);
        // Index 2 of getCompoundDrawables is the right-hand drawable, so the layout must give the
        // edit text one there; every state change tints it.
        trailingIcon = editText.getCompoundDrawables()[2];

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                // Each keystroke restarts the check. Typing "abc" starts three queries, and each
                // of the first two is cancelled by the next startQuery.
                if (s.length() > 0) {
                    startQuery(s.toString(), 1500);
                } else {
                    showEmptyState();
                }
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden at once; startQuery hides it again and shows the progress bar once the
                // text passes validation.
                refreshButton.setVisibility(View.INVISIBLE);
                startQuery(getText(), 1500);
            }
        });
    }

    private void startQuery(String hostAndPort, int delay) {
        // Runs before validation, so an invalid entry never leaves an older result or query
        // behind.
        resetState();
        if (hostAndPort.length() == 0) {
            showEmptyState();
            return;
        }

        HostPort hp = parseHost(hostAndPort);
        if (hp == null) {
            // parseHost has already shown the error for a typed scheme
            if (lastError == null) {
                setQueryResultFailed(new ApplianceException(ErrorCode.INVALID_HOST));
            }
            return;
        }

        if (listener != null) {
            listener.onQueryStarted();
        }

        refreshButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The task gets the raw text; hp serves only to validate it.
        queryTask = createQueryTask(getContext(), hostAndPort, delay);
    }

    /* end private methods */

    public HostPort parseHost(String hostAndPort) {
        try {
            URL url = new URL(hostAndPort);
            setQueryResultFailed(new ApplianceException(ErrorCode.NO_PROTOCOL_HANDLERS));
            return null;
        } catch (MalformedURLException e) {
        }

        try {
            // Text without a scheme, e.g. "conf.example:8443", fails the first parse on its
            // unknown protocol and is retried here with https prepended.
            return new HostPort("https://" + hostAndPort);
        } catch (IllegalArgumentException e) {
            // A parse failure or an out-of-range port ends here as null, which startQuery turns
            // into INVALID_HOST.
            return null;
        }
    }

    protected abstract AsyncQuery<QueryResponse> createQueryTask(Context context, String hostAndPort, int delay);

    protected abstract QueryResponse parseResponse(String str);

    /* begin inner classes */


    public class HostPort {
        public final String host;
        public final int port;

        /**
         * The port error message comes from the enclosing view's resources, so this constructor
         * needs a view instance.
         */
        public HostPort(String baseUrl) {
            URL url = null;
            try {
                url = new URL(baseUrl);
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException();
            }
            host = url.getHost();
            int port = url.getPort();
            if (port == -1) {
                this.port = 443;
            } else if (port > 65535) {
                throw new IllegalArgumentException(getResources().getString(StringIds.invalid_port));
            } else {
                this.port = port;
            }
        }
    }

    /* end inner classes */
}
