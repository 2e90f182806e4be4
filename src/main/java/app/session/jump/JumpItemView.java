/*
 * Draws one jump item as a row with a name, a status, a platform or type icon and a jump button,
 * with a progress bar that takes the icon's place while a jump starts. A tap on the button
 * disables it, shows the progress bar and fires pinnedClients with the current item. A start
 * response whose jump id matches the item (listened for on version 0 or version 1 of the app's
 * jumpVersion) calls updateButtonState, which brings the icon back. setPinnedClient can bind the
 * view to another item later; the listeners read the client field when each event arrives, so they
 * always compare against the item bound now.
 */
package app.session.jump;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.thin.message.JumpStatField;
import app.query.OsDetector;
import app.session.model.JumpDetails;
import app.util.ByteArray;
import app.util.events.ValueNotifier;
import app.util.events.Lifecycle;
import app.util.events.Listener3;

import com.lantarex.android.rep.base.RepActivity;
import com.lantarex.thinrep.android.R;

@SuppressLint("ViewConstructor")
public class JumpItemView extends FrameLayout {


    private TextView computerNameText;
    private TextView statusText;
    private Button jumpButton;
    private ImageView platformIcon;
    private ProgressBar progressBar;

    /**
     * Replaced by each setPinnedClient call; the click handler and the response listeners read it
     * at event time, not at construction.
     */
    private JumpDetails client;


    /**
	 * JumpItemView constructor. Initializes views for the given activity.
	 *
	 * @param activity      The activity this view is attached to.
	 * @param lifecycle     The lifecycle the view's listeners are bound to.
	 * @param pinnedClient  The jump item to be shown.
     * @param pinnedClients Tracker notified when the jump button is clicked.
     */
	public JumpItemView(final RepActivity activity, Lifecycle lifecycle, JumpDetails pinnedClient, final ValueNotifier<JumpDetails> pinnedClients) {
		// The layout is inflated into this FrameLayout (attach true) before the findViewById
		// calls, which would otherwise return null.
		super(activity);
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.jump_item_list_item, this, true);

        platformIcon = (ImageView) findViewById(R.id.jump_item_list_item_platform_icon);
        computerNameText = (TextView) findViewById(R.id.jump_item_list_item_computer_name);
        statusText = (TextView) findViewById(R.id.jump_item_list_item_status);
		jumpButton = (Button)findViewById(R.id.jump_item_list_item_jump_button);
		progressBar = (ProgressBar) findViewById(R.id.jump_item_list_item_jump_progressbar);

		// View initializers
		jumpButton.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
            // Does the same as showProgress; the button stays disabled until updateButtonState
            // runs again.
            jumpButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            platformIcon.setVisibility(View.INVISIBLE);
            pinnedClients.fire(client);
        }});

        // Picks the response stream by the app's jump version. For any value other than 0 or 1
        // nothing is subscribed, so only an outside call to updateButtonState or setPinnedClient
        // restores the button.
        int listenerVersion = activity.getServer().getApp().jumpVersion.getValue();
        switch(listenerVersion) {
            case 0:
                activity.getServer().getAccountRequests().jumpStartV0Response.subscribe(lifecycle, new Listener3<ByteArray, String, Boolean>() {
                    @Override
                    public void onEvent(ByteArray jumpId, String error, Boolean hasAlternateTool) {
                        // Every view receives every start response; only the one whose item has
                        // the same jump id updates itself.
                        if (jumpId.equals(client.getJumpId())) {
                            updateButtonState();
                        }
                    }
                });
                break;
            case 1:
                activity.getServer().getAccountRequests().jumpStartV1Response.subscribe(lifecycle, new Listener3<ByteArray, Boolean, String>() {
                    @Override
                    public void onEvent(ByteArray jumpId, Boolean succeeded, String error) {
                        if (jumpId.equals(client.getJumpId())) {
                            updateButtonState();
                        }
                    }
                });
                break;
        }

        // Called last because it writes to the views found above.
        setPinnedClient(pinnedClient);
	}

	/**
	 * Shows the jump button only if this view is expanded and the jump can be started.
	 *
	 * @param visible True if this view is expanded, false otherwise.
	 */
	public void setButtonsVisibility(boolean visible) {
		// Visibility alone cannot show the button: the item must also allow a start, and otherwise
		// the button is GONE and takes no space.
		int visibility = visible && client.isStartPossible() ? View.VISIBLE : View.GONE;
		jumpButton.setVisibility(visibility);
	}

	/**
	 * Sets the jump item for this view and updates the corresponding views.
	 *
	 * @param pinnedClient The jump item.
	 */
    public void setPinnedClient(JumpDetails pinnedClient) {
        client = pinnedClient;
        // The name property is preferred; only a null name falls back to the computer name, so an
        // empty name is still shown.
        if (pinnedClient.getProperty(JumpStatField.thinJumpStatName) != null) {
            computerNameText.setText(pinnedClient.getProperty(JumpStatField.thinJumpStatName));
        } else {
            computerNameText.setText(pinnedClient.getProperty(JumpStatField.thinJumpStatComputerName));
        }
        statusText.setText(pinnedClient.getProperty(JumpStatField.thinJumpStatStatus));

        // Update platform icon with the given OS
        updatePlatformIcon();
        // Also resets any progress state left over from the previous item bound to this view.
        updateButtonState();
    }

	/**
	 * Updates the icon for this view to show the icon for the jump type or the computer's platform.
	 */
	private void updatePlatformIcon() {
		// Known jump types choose the icon first; the OS string is consulted only when the type
		// matches none of them.
		String os = client.getOsType();
        String jumpType = client.getType();

        if ("remote_rdp".equals(jumpType)) {
            platformIcon.setImageResource(R.drawable.ic_jump_rdp);
        } else if("remote_push".equals(jumpType)) {
            platformIcon.setImageResource(R.drawable.ic_jump_remote);
        } else if("shell_jump".equals(jumpType)) {
            platformIcon.setImageResource(R.drawable.ic_jump_shell);
        } else if("remote_vnc".equals(jumpType)) {
            platformIcon.setImageResource(R.drawable.ic_jump_vnc);
        } else if("web".equals(jumpType)) {
            platformIcon.setImageResource(R.drawable.ic_jump_web);
        } else {
            // Other platform codes leave the icon unchanged
            switch (OsDetector.detectOs(os)) {
                // Codes from OsDetector.detectOs choose the icon; two codes share one icon, and
                // any code not listed leaves the previous icon in place.
                case 1:
                    platformIcon.setImageResource(R.drawable.ic_jump_windows);
                    break;
                case 3:
                case 6:
                    platformIcon.setImageResource(R.drawable.ic_jump_apple);
                    break;
                case 2:
                    platformIcon.setImageResource(R.drawable.ic_jump_linux);
                    break;
                case 5:
                    platformIcon.setImageResource(R.drawable.ic_jump_android);
                    break;
                case 7:
                    platformIcon.setImageResource(R.drawable.ic_help_black_24dp);
                    break;
            }
        }
	}

    public void updateButtonState() {
        jumpButton.setEnabled(client.isStartPossible());
        // Setting saturation 0 turns the icon grey to show that a start is not possible; a
        // possible start clears the filter so the icon is in colour again.
        if (!client.isStartPossible()) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            platformIcon.setColorFilter(filter);
        } else {
            platformIcon.clearColorFilter();
        }
        // Puts back what the click handler changed: the progress bar is hidden and the icon shown
        // again.
        progressBar.setVisibility(View.INVISIBLE);
        platformIcon.setVisibility(View.VISIBLE);
    }

    /**
     * For callers outside this view, this produces the same state as a tap on the jump button,
     * without firing pinnedClients.
     */
    public void showProgress() {
        jumpButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        platformIcon.setVisibility(View.INVISIBLE);
    }
}
