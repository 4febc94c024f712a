/*
 * Runs the sign-in screen: it validates the form and runs a LoginAttempt through LoginUser. On
 * success it stores the credentials in RobotClient and hands control to the hosting activity.
 * Saved credentials in the "RobotMobile" preferences switch on auto-login, which fills the form
 * and calls login() as soon as the view exists. login() and the result callback share
 * `_loginInProgress` and the sign-in button's enabled state to block a second attempt while one is
 * running. The screen is locked to portrait only while the fragment is resumed.
 */
package de.sollario.robot.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.sollario.robot.R;
import de.sollario.robot.classes.LoginAttempt;
import de.sollario.robot.classes.LoginUser;
import de.sollario.robot.classes.RobotFragment;
import de.sollario.robot.client.RobotClient;
import de.sollario.robot.client.RobotClientException;
import de.sollario.robot.client.RobotClientLogin;
import de.sollario.robot.interfaces.INavigationDrawer;
import de.sollario.robot.interfaces.IOnLoginSuccessfulListener;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via username/password.
 */
public class LoginFragment extends RobotFragment {

    /**
     * Usernames not starting with this text trigger a one-time hint while typing; login() does not
     * check it.
     */
    private static final String USERNAME_PREFIX = "#ws";
    private final boolean _disableUsernameChecking = false;

    private EditText _editTextUsername;
    private EditText _editTextPassword;
    private View _viewLoginForm;
    private Button _signInButton;

    private LoginUser _loginUser = null;

    private SharedPreferences _sharedPreferences;

    /**
     * True when a username was saved earlier. It makes onCreate show the loader and onCreateView
     * call login() right away.
     */
    private boolean _isAutoLogin = false;

    /**
     * Keeps the prefix hint to one toast per input; it is cleared when the field becomes empty.
     */
    private boolean _usernameMessageDisplayed = false;

    private boolean _loginInProgress = false;

    /**
     * Time of the last accepted sign-in click, in elapsedRealtime milliseconds, used for the
     * one-second gate below.
     */
    private long _lastTimeClicked = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        _sharedPreferences = activity.getSharedPreferences("RobotMobile", Context.MODE_PRIVATE);

        // Only the username key is checked; a missing password still counts as auto-login and then
        // fails the empty-password check in login().
        _isAutoLogin = _sharedPreferences.getString("username", null) != null;

        if (_isAutoLogin) {
            showLoader(true, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login, container, false);

        Activity activity = getActivity();
        if (activity instanceof INavigationDrawer) {
            INavigationDrawer iNavigationDrawer = (INavigationDrawer) activity;
            iNavigationDrawer.hideNavigationDrawer();
        }

        _editTextUsername = view.findViewById(R.id.username);
        _editTextPassword = view.findViewById(R.id.password);
        _signInButton = view.findViewById(R.id.sign_in_button);

        if (_isAutoLogin) {
            _editTextUsername.setText(_sharedPreferences.getString("username", ""));
            _editTextPassword.setText(_sharedPreferences.getString("password", ""));

            ((CheckBox) view.findViewById(R.id.checkBoxRemember)).setChecked(true);
        }

        _editTextUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() == 0) {
                    _usernameMessageDisplayed = false;
                }

                // count >= before holds when characters are added or replaced and fails on pure
                // deletions. Typing "a" shows the hint once, while deleting back to an empty field
                // resets the flag so the hint can show again.
                if (count >= before && s.length() != 0 && !s.toString().startsWith(USERNAME_PREFIX)) {
                    if (!_usernameMessageDisplayed) {
                        toast(R.string.login_prefix);
                        _usernameMessageDisplayed = true;
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        _editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's login action or a hardware enter (IME_NULL) submits the form
                // directly; this path skips the one-second click gate but not the in-progress
                // guard in login().
                if (id == getResources().getInteger(R.integer.ime_login) || id == EditorInfo.IME_NULL) {
                    LoginFragment.this.login();
                    return true;
                }
                return false;
            }
        });

        _signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                v.setEnabled(false);

                // A click less than 1000 ms after the last accepted one re-enables the button and
                // is dropped. An accepted click leaves it disabled for login() to manage.
                if (SystemClock.elapsedRealtime() - _lastTimeClicked < 1000) { // prevent rage click
                    v.setEnabled(true);
                    return;
                }

                _lastTimeClicked = SystemClock.elapsedRealtime();

                login();
            }
        });

        _viewLoginForm = view.findViewById(R.id.login_form);

        // Auto-login starts as soon as the fields are filled, so the loader shown in onCreate
        // stays up; otherwise it is hidden here.
        if (_isAutoLogin) {
            login();
        } else {
            showLoader(false);
        }

        Objects.requireNonNull(getActivity()).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        hideKeyboardOnTap(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        /* set orientation to portrait only */
        Activity activity = getActivity();
        if (activity != null) {
            // Portrait is forced only while this screen is in the foreground; onPause hands
            // orientation back to the sensor.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        /* set orientation to auto */
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     */
    private void login() {

        // Drops calls made while an attempt is running, including ones from the keyboard action;
        // the flag is cleared on validation failure and in both result branches.
        if (_loginInProgress) {
            return;
        }

        _signInButton.setEnabled(false);

        /* disable double-clicks */
        _loginInProgress = true;

        showLoader(true);

        // Reset errors.
        _loginUser = null;
        _editTextUsername.setError(null);
        _editTextPassword.setError(null);

        // Store values at the time of the login attempt.
        final String username = _editTextUsername.getText().toString();
        final String password = _editTextPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            _editTextPassword.setError(getString(R.string.error_invalid_password));
            focusView = _editTextPassword;
            cancel = true;
        }

        // Check for a valid username.
        if (TextUtils.isEmpty(username)) {
            _editTextUsername.setError(getString(R.string.error_field_required));
            focusView = _editTextUsername;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.

            showLoader(false);

            /* set flags for double-click prevention */
            _loginInProgress = false;
            _signInButton.setEnabled(true);

            // focusView is always set when cancel is true, because both checks set the two
            // together.
            focusView.requestFocus();
        } else {
            // Kick off a background task to perform the user login attempt.

            _loginUser = new LoginUser(new LoginAttempt(username, password) {

                @Override
                public void finished(RobotClientLogin robotClientLogin) {
                    _loginUser = null;

                    if (robotClientLogin.isLoginSuccessful()) {

                        // Credentials are saved only after a successful login and only when the
                        // remember box is ticked; onCreate reads them back for the next
                        // auto-login.
                        if (((CheckBox) _viewLoginForm.findViewById(R.id.checkBoxRemember)).isChecked()) { // if checkbox is checked, remember username and password
                            Activity activity = getActivity();
                            if (activity != null) {
                                SharedPreferences.Editor editor = activity.getSharedPreferences("RobotMobile", Context.MODE_PRIVATE).edit();

                                editor.putString("username", username);
                                editor.putString("password", password);

                                editor.apply();
                            }
                        }

                        // Later RobotClient calls depend on these credentials, so they are set
                        // before the activity is told about the login.
                        RobotClient.getInstance().setCredentials(username, password);

                        /* set flags for double-click prevention */
                        _loginInProgress = false;
                        _signInButton.setEnabled(true);

                        Activity activity = getActivity();
                        // The activity can be gone by the time the result arrives; the credentials
                        // are already set, but no navigation can happen.
                        if (activity == null) {

                            toast(R.string.login_failed_unknown);

                        } else {

                            // The hosting activity must implement IOnLoginSuccessfulListener, or
                            // this cast throws ClassCastException.
                            IOnLoginSuccessfulListener onLoginSuccessfulListener = (IOnLoginSuccessfulListener) activity;

                            onLoginSuccessfulListener.onLoginSuccessful();
                        }
                    } else {

                        showLoader(false);

                        /* check reason of exception */
                        RobotClientException robotClientException = robotClientLogin.getRobotClientException();

                        // With no exception the server turned the credentials down, shown as a
                        // wrong password. An exception without JSON counts as a network failure.
                        // Otherwise the "code" field of the "error" object picks the message.
                        if (robotClientException == null) {
                            _editTextPassword.setError(getString(R.string.error_incorrect_password));
                            _editTextPassword.requestFocus();
                        } else {

                            JSONObject json = robotClientException.getJson();

                            if (json == null) {
                                toast(R.string.login_failed_network);
                            } else {
                                try {
                                    JSONObject errorJSONObject = json.getJSONObject("error");

                                    // Error codes are compared with the text of string resources,
                                    // so those resources must match the server's codes exactly.
                                    if (errorJSONObject.getString("code").equals(getString(R.string.maintenance))) {
                                        toast(R.string.login_failed_due_to_maintenance);
                                    } else {
                                        if (errorJSONObject.getString("code").equals(getString(R.string.unauthorized))) {
                                            toast(R.string.login_failed_due_to_invalid_credentials);
                                        } else {
                                            toast(R.string.login_failed_due_to_internal_error);
                                        }
                                    }
                                } catch (JSONException jsonException) {
                                    // A body without an "error" object or a "code" string falls
                                    // back to the same message as an unknown code.
                                    toast(R.string.login_failed_due_to_internal_error);
                                }
                            }
                        }

                        /* set flags for double-click prevention */
                        _loginInProgress = false;
                        _signInButton.setEnabled(true);
                    }
                }

                @Override
                public void cancel() {
                    // A cancelled attempt only drops the reference; the in-progress flag and
                    // button state are not reset here.
                    _loginUser = null;
                }
            });

            _loginUser.execute();
        }
    }
}
