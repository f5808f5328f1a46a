/*
 * Sign-in screen that lets the user log in with Facebook or continue as a guest, and reports which
 * one through its activity result. It first pings the server in the background and keeps the
 * Facebook button disabled unless the ping answers SEND_OK. A Facebook login, whose result arrives
 * through onActivityResult and the callback manager, validates the stored user uuid with the new
 * token and finishes with FACEBOOK_SIGNIN. The guest path validates with no token and finishes
 * with GUEST_SIGNIN, and pressing back finishes with RESULT_OK.
 */
package com.zaldefen.livewall.client.signin;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.LudusAbstractActivity;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.analytics.GAHelper;
import com.zaldefen.livewall.client.dialogs.TransparentProgressDialog;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.util.ArrayList;
import java.util.List;

public class FBSignInActivity extends LudusAbstractActivity {

    /**
     * Request code that callers pass to startActivityForResult when they open this screen.
     */
    public static final int SIGNIN = 492;
    public static final String FROM = "from";
    public static final String FROM_WALL_MANAGEMENT = "wall_management";
    public static final String FROM_FRIENDS = "friends";
    /**
     * Boolean intent extra; when it is absent it defaults to true and the guest button is shown.
     */
    public static final String INCLUDE_GUEST = "include_guest";

    public static final int GUEST_SIGNIN = 0;
    public static final int FACEBOOK_SIGNIN = 1;

    private static final String TAG = "Livewall";

    private LoginButton loginButton;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.sign_in_switchboard);

        loginButton = (LoginButton) findViewById(R.id.login_button);
        // Stays disabled until the server ping succeeds, so no Facebook login can start while the
        // server is unreachable.
        loginButton.setEnabled(false);

        List<String> permissions = new ArrayList<String>();
        permissions.add("user_friends");
        loginButton.setReadPermissions(permissions);

        // The guest path is offered unless the caller needs a saved (Facebook) account.
        View guestButton = findViewById(R.id.guest_button);
        guestButton.setVisibility(getIntent().getBooleanExtra(INCLUDE_GUEST, true) ? View.VISIBLE : View.GONE);
        guestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickGuestLogin();
            }
        });

        final ProgressBar connectionTestPB = (ProgressBar) findViewById(R.id.connection_test);
        connectionTestPB.setIndeterminate(true);
        AsyncTask<Object, Object, Object> pingForTestAsync = new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object[] objects) {
                WallApplication appCtx = WallApplication.getAppContext();
                ServerProxy srv = appCtx.getServerProxy();
                // Any failure of the ping, an exception included, leaves s null, which
                // onPostExecute treats as no server.
                com.zaldefen.livewall.common.Status s = null;
                try {
                    s = srv.ping();
                } catch (Throwable th) {
                    // NOP
                }
                return s;
            }

            @Override
            protected void onPostExecute(Object statusO) {
                com.zaldefen.livewall.common.Status s = (com.zaldefen.livewall.common.Status) statusO;
                TextView text = (TextView) findViewById(R.id.below_login_text);
                // Only a status equal to SEND_OK enables login; null or any other status shows the
                // no-server text.
                if (s == null || !com.zaldefen.livewall.common.Status.SEND_OK.equals(statusO)) {
                    text.setText(Html.fromHtml(getString(R.string.no_server)));
                    loginButton.setEnabled(false);
                } else {
                    text.setText(Html.fromHtml(getString(R.string.connect_and_share)));
                    loginButton.setEnabled(true);
                }
                // The progress bar is hidden in both cases once the ping has answered.
                connectionTestPB.setVisibility(View.INVISIBLE);
                connectionTestPB.setIndeterminate(false);
            }
        };

        pingForTestAsync.execute();

        FacebookSdk.sdkInitialize(getApplicationContext());

        // This manager receives the login result forwarded from onActivityResult; without that
        // forwarding, none of the callbacks below would run.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        // With a null token nothing happens and the screen stays open.
                        if (accessToken != null) {
                            // Links the stored user uuid to the Facebook token, then closes the
                            // screen and reports FACEBOOK_SIGNIN.
                            WallApplication.validate(WallApplication.getAppContext().getUserInfo().getUuid(),
                                    accessToken.getToken());
                            FBSignInActivity.this.setResult(FACEBOOK_SIGNIN);
                            FBSignInActivity.this.finish();
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error show the same message, and the screen stays open so the
                        // user can try again.
                        showAlert();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        showAlert();
                    }

                    private void showAlert() {
                        new AlertDialog.Builder(FBSignInActivity.this)
                                .setTitle("Not signed in")
                                .setMessage("Unable to perform selected action because permissions were not granted.")
                                .setPositiveButton("Continue", null)
                                .show();
                    }
                });
    }

    @Override
    public void onStart() {

        super.onStart();

        // Paired with stopActivity in onStop, so analytics sees each visible period of this
        // screen.
        GAHelper.getInstance().startActivity(this);
    }

    @Override
    public void onStop() {

        super.onStop();

        GAHelper.getInstance().stopActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the login activity's result to the callback manager, which then calls onSuccess,
        // onCancel or onError above.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Validates the stored uuid with a null token off the main thread behind a progress dialog. It
     * then finishes with GUEST_SIGNIN whatever validate did, since its outcome is not checked.
     */
    private void onClickGuestLogin() {

        final TransparentProgressDialog progress = new TransparentProgressDialog(this);
        progress.show();

        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object[] params) {

                WallApplication.validate(WallApplication.getAppContext().getUserInfo().getUuid(), null);

                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                progress.dismiss();
                FBSignInActivity.this.setResult(GUEST_SIGNIN);
                FBSignInActivity.this.finish();
            }
        };

        task.execute();
    }

    @Override
    public void onBackPressed() {
        // Set before super, because the default back handling finishes the activity and the result
        // must already be in place.
        this.setResult(RESULT_OK);
        super.onBackPressed();
    }
}
