/*
 * Drives a two-stage login form. The host checker view queries a server, onQueryResult fills the
 * mechanism spinner from the returned ServerConfig, and updateFormState shows the inputs that
 * match the selected mechanism. A submit click then builds an Endpoint (code or password) or opens
 * a SAML web view, and showAuthenticatingAndLogin hands the Endpoint to app.connect. The outcome
 * arrives through the server source subscribed in onStateReady, which dismisses the progress
 * dialog and then opens the logged-in screen, shows an error, or raises a challenge prompt whose
 * answer reconnects with an ExtendedLogin. Shared state is selectedMech, the last query response
 * held by hostChecker, and preferences holding the saved host, username, last mechanism and
 * per-account hashes.
 */
package app.rep.login;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import app.conference.settings.ServerConfig;
import app.appliance.Endpoint;
import app.appliance.ConnectionOptions;
import app.prompt.ErrorInfo;
import app.prompt.ValueError;
import app.session.model.TextPair;
import app.util.InputUtils;
import app.util.Logger;
import app.util.PrefUtils;
import app.util.SimpleTextWatcher;
import app.util.events.Lifecycle;
import app.util.events.Schedulers;
import app.util.events.ValueCallback;

import com.lantarex.android.rep.backend.login.BaseLogin;
import com.lantarex.android.rep.backend.login.CodeLogin;
import com.lantarex.android.rep.backend.login.ExtendedLogin;
import com.lantarex.android.rep.backend.login.TenantLogin;
import com.lantarex.android.rep.base.RepBackend;
import com.lantarex.android.rep.base.RepController;
import com.lantarex.android.rep.ui.activities.RepLoginActivity;
import com.lantarex.android.ui.base.BaseLoginFragment;
import com.lantarex.android.ui.dialog.AlertDialogBuilder;
import com.lantarex.android.ui.dialog.ProgressDialogFragment;
import com.lantarex.android.ui.login.HostCheckerView;
import com.lantarex.android.ui.login.HostCheckerView.HostPort;
import com.lantarex.android.ui.login.MechListLoginHostCheckerView;
import com.lantarex.thinrep.android.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LoginFormFragment 
	extends BaseLoginFragment<RepController, RepLoginActivity, ServerConfig>
	implements View.OnClickListener {

	private LinearLayout optionInputLayout;
	private Spinner authSpinner;
	private LinearLayout userPassLayout;
	private EditText usernameEdit;
	private EditText passwordEdit;

	private EditText inviteKeyEdit;
	
	private CheckBox rememberCheckBox;

	private Button submitButton;
	
	/**
	 * Pairs a mechanism key from the server with its display label. The spinner shows toString,
	 * which is the label. Equality compares only mechName, so ArrayAdapter.getPosition finds an
	 * entry even when given a different instance with the same key.
	 */
	private class AuthMech {
		public String mechName;
		public String mechLabel;

		public AuthMech(String mechName, String mechLabel) {
			this.mechName = mechName;
			this.mechLabel = mechLabel;
		}
		
		public boolean isInvitee() {
			return mechName.equals("invitee");
		}

		public boolean isPassword() {
			return mechName.equals("password");
		}

		public boolean isSaml() {
			return mechName.equals("saml");
		}

		@Override
		public boolean equals(Object obj) {
			if (obj instanceof AuthMech)
				return mechName.equals(((AuthMech) obj).mechName);
			return false;
		}

		@Override
		public String toString() {
			return mechLabel;
		}
	}

	private ArrayAdapter<AuthMech> mechAdapter;
	/**
	 * Refilled with the three known mechanisms each time the view is created. Lookups use
	 * server-supplied or saved keys, and an unknown key yields null.
	 */
	private Map<String, AuthMech> mechByName = new HashMap<String, AuthMech>();

	/**
	 * Null until a query result or a spinner selection sets it. It is kept across queries, so an
	 * earlier choice survives when the new server also offers it.
	 */
	private AuthMech selectedMech;

	private MechListLoginHostCheckerView hostChecker;
	
	/**
	 * Set once saved credentials have been refilled and carried through onSaveInstanceState, so
	 * the refill runs at most once per form.
	 */
	private boolean credsFilled = false;
	
	/**
	 * Re-evaluates the submit button on every edit of the username, password and invite key
	 * fields.
	 */
	private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			refreshSubmitButton(true);
		}
	};

	/**
	 * Returns true when the form cannot be submitted. Credentials count as missing when no
	 * mechanism is selected or the mechanism is unknown. Password needs both fields, invitee needs
	 * a key, and SAML needs nothing. The product check runs only when updateButton is true, so a
	 * call with false reports credentials alone and leaves the button for the caller to set.
	 */
	private boolean refreshSubmitButton(boolean updateButton) {

		//check credentials
		boolean credentialsMissing = false;
		if (selectedMech != null) {
			if (selectedMech.isPassword()) {
				credentialsMissing = passwordEdit.getText().length() == 0 || usernameEdit.getText().length() == 0;
			}else if (selectedMech.isInvitee()){
				credentialsMissing = inviteKeyEdit.getText().length() == 0;
			}else if (selectedMech.isSaml()){
				credentialsMissing = false;
			}else {
				credentialsMissing = true;
			}
		} else {
			credentialsMissing = true;
		}
		
		//check product
		boolean versionCheckFail = false;
		if (updateButton) {
			// With no response yet this check passes; a product that isNotBpam rejects disables
			// submit.
			versionCheckFail = hostChecker.getLastQueryResponse() != null && !isNotBpam(hostChecker.getLastQueryResponse().getProduct());
		}
		
		//general error. fix these before enabling the button
		boolean permanentFail = credentialsMissing || versionCheckFail;
		
		if (updateButton) {
			submitButton.setEnabled(!permanentFail);
		}
		
		return permanentFail;
	}

	/**
	 * Runs after a spinner change so the visible inputs follow the new mechanism, using the last
	 * response kept by the host checker.
	 */
	private void refreshFromHostResponse() {
		updateFormState(hostChecker.getLastQueryResponse());
	}

	@Override
	public void onClick(View v) {
		
		// Relies on a successful query, since the submit button becomes visible only after a
		// non-null result.
		String company = hostChecker.getLastQueryResponse().getCompany();
		String hostName = hostChecker.getText();
		HostPort host = hostChecker.parseHost(hostName);
		Endpoint endpoint = null;

		InputUtils.hideKeyboard(activity.getCurrentFocus());

		if (selectedMech.isInvitee()) {
			String code = inviteKeyEdit.getText().toString();
			endpoint = new CodeLogin(host.host, host.port, company, code);
		} else if (selectedMech.isPassword()) {
			String username = usernameEdit.getText().toString();
			String password = passwordEdit.getText().toString();
			
			// Carries any hash stored by an earlier successful login for this host and username,
			// looked up under the key from computeHmac.
			endpoint = new BaseLogin(host.host, host.port, company, username, password, getStoredHash(host.host, username));

			Account saved = findSavedAccount(username);
			AccountManager accountManager = AccountManager.get(activity);

			// isShown is false when the checkbox is hidden because the server disabled caching, so
			// remembering needs the box both visible and checked. Otherwise the saved username is
			// cleared and any matching account is removed.
			if (rememberCheckBox.isShown() && rememberCheckBox.isChecked()) {
				PrefUtils.putBoolean("B_rep_saved_login", true);
				PrefUtils.putString("S_rep_saved_username", username);

				// A new account is created holding the password, while an existing one only has
				// its password replaced, so each username keeps a single account.
				if (saved == null) {
					Account account = new Account(username, "lantarex-rep");
					accountManager.addAccountExplicitly(account, password, null);
				} else {
					accountManager.setPassword(saved, password);
				}
			} else {
				PrefUtils.putBoolean("B_rep_saved_login", false);
				PrefUtils.putString("S_rep_saved_username", "");

				if (saved != null)
					accountManager.removeAccount(saved, null, null);
			}
		} else if (selectedMech.isSaml()) {
			// SAML builds no Endpoint here. The host text goes to SamlLoginFragment as its url
			// argument, and the early return skips saving the last mechanism.
			Bundle args = new Bundle();
			args.putString("url", hostName);
			SamlLoginFragment loginWebViewFragment = new SamlLoginFragment();
			loginWebViewFragment.setArguments(args);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.login_fragment_container, loginWebViewFragment, "login_web_view");
			ft.commit();
			return;
		} else {
			return;
		}

		//Store last login auth mech
		PrefUtils.putString("S_rep_last_login_auth_mech", selectedMech.mechName);

		// Only code and password logins reach this point, after their mechanism has been saved for
		// the next query to preselect.
		showAuthenticatingAndLogin(endpoint);
	}

	@Override
	protected HostCheckerView getHostChecker() {
		return hostChecker;
	}

	/**
	 * Checks the box, restores the saved username, and when its account is found restores the
	 * stored password too. The one-shot intent extra then triggers submit through callOnClick. The
	 * extra is removed first, so a later run of this method will not log in again.
	 */
	public void autoFillSavedCredentials() {
		rememberCheckBox.setChecked(true);

		String username = PrefUtils.getString("S_rep_saved_username");
		usernameEdit.setText(username);

		Account saved = findSavedAccount(username);

		if (saved != null) {
			AccountManager accountManager = AccountManager.get(activity);
			if (accountManager != null) {
				String savedPassword = accountManager.getPassword(saved);
				passwordEdit.setText(savedPassword);

				//Auto login if auto login intent extra exists
				if (getActivity().getIntent().hasExtra("brcs_login")) {
					getActivity().getIntent().removeExtra("brcs_login");
					submitButton.callOnClick();
				}
			}
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.login_form_rep;
	}

	@Override
	protected String getVersionText() {
		return "2.2.16-bfc6310b";
	}

	/**
	 * True for every product string except the one literal it compares against.
	 */
	private boolean isNotBpam(String product) {
		return !product.equals("bpam");
	}

	/**
	 * Returns null without GET_ACCOUNTS permission, so callers then neither refill nor update an
	 * account. Otherwise it returns the first account of the saved type whose name equals
	 * username, or null.
	 */
	private Account findSavedAccount(String username) {
		Account saved = null;

		if(androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED)
			return null;

		AccountManager am = AccountManager.get(activity);
		Account[] accts = am.getAccountsByType("lantarex-rep");

		for (Account a : accts) {
			if (a != null && a.name != null && a.type != null) {
				if (a.name.equals(username)) {
					saved = a;
					break;
				}
			}
		}
		return saved;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the refill flag across recreation so a restored form does not refill over the
		// user's edits.
		outState.putBoolean("filled", credsFilled);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			credsFilled = savedInstanceState.getBoolean("filled");
		}
		Intent intent = activity.getIntent();
		
		// Show a logout message when appropriate
		if (intent.hasExtra("com.lantarex.thinrep.android.EXTRA_LOGOUT_MESSAGE") && getFragmentManager().findFragmentByTag("active_dialog") == null) {
			Bundle args = new Bundle();
			args.putString("message", intent.getStringExtra("com.lantarex.thinrep.android.EXTRA_LOGOUT_MESSAGE"));
			ErrorDialogFragment dialog = new ErrorDialogFragment();
			dialog.setArguments(args);
			dialog.show(getFragmentManager(), "active_dialog");
			// Removing the extra, together with the active_dialog tag check, stops the message
			// from showing again after recreation.
			intent.removeExtra("com.lantarex.thinrep.android.EXTRA_LOGOUT_MESSAGE");
		}
	}

	@Override
	public void onQueryStarted() {
		// Locks the form while the host query is in flight; updateFormState re-enables the inputs
		// when a result arrives.
		submitButton.setEnabled(false);
		authSpinner.setEnabled(false);
		usernameEdit.setEnabled(false);
		passwordEdit.setEnabled(false);
		inviteKeyEdit.setEnabled(false);
	}

	/**
	 * Logs the URI with its query cleared, because the query is used as the invite code.
	 * Uri.getPort returns -1 when no port is given, so the port defaults to 443. For example, a
	 * URI with host h1 and no port connects to h1:443 with the whole query string as the code.
	 */
	private void autoLoginFromUri(String company) {
		Uri uri = activity.getLaunchUri();
		Logger.info(this, "Automatically logging in using URI " + uri.buildUpon().clearQuery().build().toString());
		selectedMech = mechByName.get("invitee");
		String host = uri.getHost();
		int port = uri.getPort() > 0 ? uri.getPort() : 443;
		String code = uri.getQuery();
		showAuthenticatingAndLogin(new CodeLogin(host, port, company, code));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		submitButton = (Button) view.findViewById(R.id.login_submit);
		submitButton.setOnClickListener(this);
		// Hidden until a query succeeds; onQueryResult makes it visible.
		submitButton.setVisibility(View.GONE);

		hostChecker = (MechListLoginHostCheckerView) view.findViewById(R.id.login_host_checker);

		optionInputLayout = (LinearLayout) view.findViewById(R.id.login_option_input);
		authSpinner = (Spinner) view.findViewById(R.id.login_option_spinner);

		// The keys must match the names the AuthMech predicates compare against, and the labels
		// come from string resources.
		mechByName.put("password", new AuthMech("password", getString( R.string.username_password)));
		mechByName.put("saml", new AuthMech("saml", getString( R.string.saml)));
		mechByName.put("invitee", new AuthMech("invitee", getString( R.string.invite_key)));

		mechAdapter = new ArrayAdapter<AuthMech>(activity, android.R.layout.simple_spinner_item);
		mechAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		authSpinner.setAdapter(mechAdapter);

		authSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Selecting an item updates the shared selection before the form state is
				// recomputed.
				selectedMech = (AuthMech) mechAdapter.getItem(arg2);
				refreshFromHostResponse();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		userPassLayout = (LinearLayout) view.findViewById(R.id.login_user_pass_input);
		usernameEdit = (EditText) view.findViewById(R.id.login_user_edit_text);
		passwordEdit = (EditText) view.findViewById(R.id.login_pass_edit_text);

		inviteKeyEdit = (EditText) view.findViewById(R.id.login_invite_key_edit);
		
		usernameEdit.addTextChangedListener(textWatcher);

		passwordEdit.addTextChangedListener(textWatcher);
		
		inviteKeyEdit.addTextChangedListener(textWatcher);

		rememberCheckBox = (CheckBox) view.findViewById(R.id.login_remember_creds_checkbox);
		
		// Force everything but the site text box into the not-visible state
		optionInputLayout.setVisibility(View.GONE);
		userPassLayout.setVisibility(View.GONE);
		inviteKeyEdit.setVisibility(View.GONE);
		rememberCheckBox.setVisibility(View.GONE);

		return view;
	}

	/**
	 * Builds a TenantLogin from the host text and the company in the last query response, which
	 * must be non-null when this is called.
	 */
	public void loginWithToken(String token) {
		String company = hostChecker.getLastQueryResponse().getCompany();
		String hostName = hostChecker.getText();
		HostPort host = hostChecker.parseHost(hostName);
		Endpoint endpoint = new TenantLogin(host.host, host.port, company, token);

		showAuthenticatingAndLogin(endpoint);
	}

	private String getStoredHash(String server, String username) {
		return PrefUtils.getString(computeHmac(server, username));
	}

	/**
	 * Stage one is the server query. It fails on no result, on the product isNotBpam rejects, or
	 * on no usable mechanism. When it passes, the inputs are re-enabled and only the fields for
	 * the selected mechanism are shown; the remember box appears only for password when the server
	 * enables caching.
	 */
	private void updateFormState(ServerConfig result) {
		boolean success = result != null;
		boolean stage1Fail;
		
		if (success) {	
			stage1Fail = !isNotBpam(result.getProduct());
			
			//enable stage 2 controls
			authSpinner.setEnabled(true);
			usernameEdit.setEnabled(true);
			passwordEdit.setEnabled(true);
			
			inviteKeyEdit.setEnabled(true);
			
			if (selectedMech != null) {
				if (selectedMech.isPassword()) {
					if (!result.isCacheEnabled()) {
						rememberCheckBox.setVisibility(View.GONE);
					} else {
						rememberCheckBox.setVisibility(View.VISIBLE);
					}
					userPassLayout.setVisibility(View.VISIBLE);
					inviteKeyEdit.setVisibility(View.GONE);
				}else if (selectedMech.isInvitee()) {
					rememberCheckBox.setVisibility(View.GONE);
					userPassLayout.setVisibility(View.GONE);
					inviteKeyEdit.setVisibility(View.VISIBLE);
				}else if (selectedMech.isSaml()){
					rememberCheckBox.setVisibility(View.GONE);
					userPassLayout.setVisibility(View.GONE);
					inviteKeyEdit.setVisibility(View.GONE);
				}else {
					stage1Fail = true;
				}
			} else {
				userPassLayout.setVisibility(View.GONE);
				inviteKeyEdit.setVisibility(View.GONE);
				stage1Fail = true;
			}

		} else {
			//off to a bad start
			stage1Fail = true;
			userPassLayout.setVisibility(View.GONE);
			inviteKeyEdit.setVisibility(View.GONE);
		}

		//propagate value
		boolean submitFail = refreshSubmitButton(false) | stage1Fail;
		// Combines stage one with the credentials-only check. For example, with password selected,
		// an accepted product, a username typed and an empty password, stage1Fail is false,
		// credentials are missing, and submit stays disabled.
		submitButton.setEnabled(!submitFail);
	}

	@Override
	protected void onRestrictionsRead(Bundle args, boolean firstCheck) {
		super.onRestrictionsRead(args, firstCheck);

		boolean urlLocked = args.getBoolean("URLLocked");
		String applianceUrlLock = args.getString("ApplianceURL", null);

		if (firstCheck) {
			Intent intent = activity.getIntent();

			if("com.lantarex.thinrep.android.AUTO_FILL_SITE".equals(intent.getAction())){
				hostChecker.setText(intent.getStringExtra("auto_fill_site"));
				intent.removeExtra("auto_fill_site");
			}else {
				Uri data = activity.getLaunchUri();
				if (applianceUrlLock != null && urlLocked && data != null && data.getHost() != null && !applianceUrlLock.equals(data.getHost())) {
					data = null;
					activity.setLaunchUri(null);	
					showErrorDialog(getString( R.string.msg_appliance_url_locked), true);
				}
				if (data != null) {
					hostChecker.setText(data.getAuthority());
					// Clears the intent data once its authority has been copied into the host
					// field.
					intent.setData(null);
				} else {
					hostChecker.setText(PrefUtils.getString("S_rep_saved_hostname"));
				}
			}
		}

		if (applianceUrlLock != null) {
			hostChecker.setText(applianceUrlLock);
		}

		hostChecker.setTextEnabled(!urlLocked);
	}

	@Override
	public void onQueryResult(ServerConfig result) {
		boolean success = result != null;

		mechAdapter.clear();

		if (success) {
			// A rejected product shows an error and offers the other console, but processing
			// continues.
			if (isNotBpam(result.getProduct())) {
				//fine
			} else {
				//wrong rep
				hostChecker.setErrorText(R.string.error_product_match);
				(new OtherConsoleDialog()).show(getFragmentManager(), "active_dialog");
			}
			
			Uri uri = activity.getLaunchUri();
			// A launch URI bypasses the form and logs in with an invite code. The return also
			// skips making submit visible and updating the form.
			if (uri != null) {
				autoLoginFromUri(result.getCompany());
				return;
			}

			//list auth
			if (result.hasPasswordMech()) {
				// Options appear in a fixed order (password, invitee, saml), so index 0 is the
				// first of these the server supports.
				mechAdapter.add(mechByName.get("password"));
			}
			if (result.hasInviteeMech()) {
				mechAdapter.add(mechByName.get("invitee"));
			}
			if(result.hasSamlMech()){
				mechAdapter.add(mechByName.get("saml"));
			}

			// set default mech to use when launching rep
			if (result.getDefaultMech() != null && !result.getDefaultMech().equals(PrefUtils.getString("S_rep_default_login_auth_mech"))) {
				// A server default is recorded only when it differs from the stored one, and it
				// never replaces a mechanism already selected.
				String defaultMechStr = result.getDefaultMech();
				PrefUtils.putString("S_rep_default_login_auth_mech", defaultMechStr);
				// default mech if we have no previous selected mech
				if(selectedMech == null)
					selectedMech = mechByName.get(defaultMechStr);
			}

			// set selected mech if we have one stored
			if (selectedMech == null) {
				// Falls back to the mechanism last used to submit, when one was saved.
				String selectedMechStr = PrefUtils.getString("S_rep_last_login_auth_mech");
				if (!selectedMechStr.isEmpty()) {
					// default to last selected mech
					selectedMech = mechByName.get(selectedMechStr);
				}
			}

			if (!mechAdapter.isEmpty()) {
				// A selection the new server does not offer gives position -1, so the first listed
				// mechanism replaces it. The spinner row is shown only when there is more than one
				// choice.
				int prevPosition = -1;
				if (selectedMech != null) {
					prevPosition = mechAdapter.getPosition(selectedMech);
				}
				if (prevPosition != -1) {
					authSpinner.setSelection(prevPosition);
				} else {
					// change property to option at index 0
					selectedMech = mechAdapter.getItem(0);
					authSpinner.setSelection(0);
				}

				if (mechAdapter.getCount() > 1)
				{
					optionInputLayout.setVisibility(View.VISIBLE);
				} else {
					optionInputLayout.setVisibility(View.GONE);
				}
			} else {
				optionInputLayout.setVisibility(View.GONE);
			}
		} else {
			rememberCheckBox.setVisibility(View.GONE);
		}
		
		submitButton.setVisibility(success ? View.VISIBLE : View.GONE);

		updateFormState(result);

		// Refill credentials
		if (success && !credsFilled && rememberCheckBox.isShown() && PrefUtils.getBoolean("B_rep_saved_login") && PrefUtils.getString("S_rep_saved_username").length() > 0) {
			// Marked before the permission check, so a denied request does not prompt again on
			// later queries.
			credsFilled = true;
			if(androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED){
				autoFillSavedCredentials();
			}else{
				// Without permission, asks for GET_ACCOUNTS with request code 0 instead of
				// filling.
				ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.GET_ACCOUNTS }, 0);
			}
		}
	}

	/**
	 * Stores the returned detail under a key derived from host and username, so getStoredHash
	 * finds it on the next password login to the same host.
	 */
	private void storeHash(String server, String username, String hash) {
		PrefUtils.putString(computeHmac(server, username), hash);
	}

	/**
	 * Derives the preference key as HMAC-SHA1 of "server-username", encoded as Base64 with default
	 * flags, which appends a line break. For server h1 and username u1 the input is "h1-u1". If
	 * the Mac cannot be set up, the key falls back to plain Base64 of that input, which is still
	 * deterministic, so storing and lookup agree.
	 */
	private String computeHmac(String server, String username) {
		String stringToEncode = server + "-" + username;
		String resultStr;

		try {
			String keyStr = "HMAC_KEY_PLACEHOLDER";

			SecretKeySpec key = new SecretKeySpec((keyStr).getBytes(), "HmacSHA1");
			Mac mac = Mac.getInstance(key.getAlgorithm());
			mac.init(key);

			byte[] rawHmac = mac.doFinal(stringToEncode.getBytes());
			byte[] hexBytes = Base64.encode(rawHmac, 0);
			resultStr = new String(hexBytes);
		} catch (Exception e) {
			Logger.warning(this, e.getMessage());
			resultStr = new String(Base64.encode(stringToEncode.getBytes(), 0));
		}

		return resultStr;
	}

	/**
	 * Passes everything the ExtendedLogin retry needs through dialog arguments: the typed
	 * credentials, the host text, the company, and the error session as challenge id. The dialog
	 * can then rebuild the login without reading this fragment's fields.
	 */
	private void showChallengePrompt(ValueError error) {
		Bundle dialogArgs = new Bundle();
		dialogArgs.putString("prompt", error.text);
		dialogArgs.putString("host", hostChecker.getText());
		dialogArgs.putString("username",  usernameEdit.getText().toString());
		dialogArgs.putString("password", passwordEdit.getText().toString());
		dialogArgs.putString("challenge_id", error.session.toString());
		dialogArgs.putString("company", hostChecker.getLastQueryResponse().getCompany());

		PasswordPromptDialog dialog = new PasswordPromptDialog();
		dialog.setArguments(dialogArgs);
		dialog.show(getFragmentManager(), "active_dialog");
	}

	/**
	 * The progress dialog cannot be cancelled and is tagged so the auth result callback can find
	 * and dismiss it. The result of app.connect arrives through the subscription made in
	 * onStateReady.
	 */
	private void showAuthenticatingAndLogin(Endpoint endpoint) {
		DialogFragment progDialog = new ProgressDialogFragment().setMessage(getString( R.string.authenticating));
		progDialog.setCancelable(false) ;
		progDialog.show(getFragmentManager(), "authenticating_dialog");

		app.connect(endpoint);
	}

	@Override
	protected void onStateReady(Lifecycle lifecycle) {
		((RepController) app).getServerSource().subscribe(lifecycle, new ValueCallback<RepBackend>() {
			@Override
			public void onValue(RepBackend backend) {
				DialogFragment progDialog = (DialogFragment) LoginFormFragment.this.getFragmentManager().findFragmentByTag("authenticating_dialog");
				if (progDialog != null) {
					progDialog.dismiss();
				}

				ConnectionOptions result = backend.getAuthResult();
				if (result instanceof ErrorInfo) {
					if (!result.succeeded) {
						if (((ErrorInfo) result).flag) {
							showChallengePrompt((ValueError) result);
						} else {
							showErrorDialog(result.message, true);
						}
					} else {
						PrefUtils.putString("S_rep_saved_hostname", hostChecker.getText());
						if (selectedMech.isPassword()) {
							storeHash(hostChecker.parseHost(hostChecker.getText()).host, usernameEdit.getText().toString(), ((ErrorInfo) result).detail);
							((RepLoginActivity) activity).openLoggedIn();
						} else if (!selectedMech.isInvitee()) {
							((RepLoginActivity) activity).openLoggedIn();
						}
					}
				} else {
					showErrorDialog(result.message, true);
				}
			}
		}, Schedulers.mainThread());
	}

	/**
	 * Asks for the challenge response. OK wraps the challenge id and the answer in a TextPair and
	 * reconnects with the original username and password.
	 */
	public static class PasswordPromptDialog extends DialogFragment {

		private RepLoginActivity activity;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			activity = (RepLoginActivity) getActivity();
			final Bundle args = getArguments();
			AlertDialogBuilder builder = new AlertDialogBuilder(activity);

			// Back presses and outside touches cannot close it; only the buttons can.
			setCancelable(false);

			LinearLayout layout = (LinearLayout) builder.inflate(R.layout.dialog_password_input);

			final TextInputLayout passwordEditLayout = (TextInputLayout) layout.findViewById(R.id.password_input_layout);
			final EditText passwordEdit = (EditText) layout.findViewById(R.id.password_edit);

			// Clears the floating hint and its animation so only the dialog message prompts the
			// user.
			passwordEditLayout.setHint(null);
			passwordEditLayout.setHintAnimationEnabled(false);

			builder.setTitle(R.string.company);
			builder.setMessage(args.getString("prompt"));
			builder.setView(layout);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TextPair answer = new TextPair();
					answer.title = args.getString("challenge_id");
					answer.description = passwordEdit.getText().toString();
					String company = args.getString("company");
					// Looks up the login fragment through the activity at click time, so it uses
					// whichever instance is current.
					HostPort host = ((LoginFormFragment) activity.getLoginFragment()).hostChecker.parseHost(args.getString("host"));
					ExtendedLogin endpoint = new ExtendedLogin(host.host, host.port, company, args.getString("username"), args.getString("password"), answer);
					((LoginFormFragment) activity.getLoginFragment()).showAuthenticatingAndLogin(endpoint);
				}
			});
			builder.setNegativeButton(R.string.cancel, null);

			return builder.create();
		}
	}

	/**
	 * Shown when the server reports the product isNotBpam rejects. If the other console package is
	 * installed, Yes launches it with the host text in the auto_fill_site extra. Otherwise Yes
	 * opens its store listing, trying the market scheme first and falling back to the web store
	 * page when no activity handles it.
	 */
	public static class OtherConsoleDialog extends DialogFragment {
		
		private RepLoginActivity activity;
	
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			activity = (RepLoginActivity) getActivity();
			AlertDialogBuilder builder = new AlertDialogBuilder(activity);
	
			final PackageManager packageManager = activity.getPackageManager();
			try {
				// getPackageInfo throws NameNotFoundException when the package is absent, which
				// selects the download branch.
				packageManager.getPackageInfo("com.lantarex.thinacc.android", PackageManager.GET_ACTIVITIES);
	
				builder.setMessage(R.string.ask_other_console_open);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent launchIntent = packageManager.getLaunchIntentForPackage("com.lantarex.thinacc.android");
						launchIntent.putExtra("auto_fill_site", ((LoginFormFragment)(activity.getLoginFragment())).hostChecker.getText());
						startActivity(launchIntent);
						
					}
				});
			} catch (PackageManager.NameNotFoundException e) {
				builder.setMessage(R.string.ask_other_console_download);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.lantarex.thinacc.android")));
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lantarex.thinacc.android")));
						}
					}
				});
			}
	
			builder.setNegativeButton(R.string.no, null);
	
			return builder.create();
		}
	}
}
