/*
 * Shows a login screen and posts the entered credentials as a form to a backend URL through a
 * RoboSpice SpiceManager. It treats the login as successful when a cookie held by the application
 * contains the URL-encoded username. The target URL comes from the "url" intent extra, or from the
 * application's stored backend URL when that extra is empty. On a response the listener does one
 * of three things: it repeats the login against a redirect URL read from a JSON body, or it saves
 * the login and reloads the app, or it shows the page's #login_error text in a dialog. Labels are
 * refreshed in onResume from a cached settings file, and requests run only between the manager's
 * start in onStart and its stop in onStop.
 */
package com.daltevel.cutout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltevel.cutout.Requests.NH_Cache;
import com.daltevel.cutout.Requests.NH_LoginRequest;
import com.daltevel.cutout.Requests.NH_SettingsRequest;
import com.daltevel.cutout.Results.NH_LoginResult;
import com.daltevel.cutout.Results.NH_SettingsResult;
import com.daltevel.cutout.Results.NH_language;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_JsonSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestStatus;
import com.octo.android.robospice.request.listener.SpiceServiceListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.List;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

public class NH_Activity_Login extends Activity {

    private EditText editText_username;
    private EditText  editText_password;
    private Button button_login;
    private TextView textView_title;
    /**
     * Shown by each login call and dismissed by either listener callback; it is reassigned on
     * every call, including the repeated login after a redirect.
     */
    ProgressDialog progressDialog;

    /**
     * Set by the three-argument login so the listener can reuse the credentials for the cookie
     * check, the repeated login and saveLoginData.
     */
    private String username;
    private String password;

    /**
     * Empty means the application's backend URL is used. Each login call overwrites it, so after a
     * redirect login it holds the redirect URL, and that is the value saved as the backend URL.
     */
    private String url = "";

    private Context context;

    /**
     * Bound to NH_JsonSpiceService; requests given to it are processed only after start(this) in
     * onStart.
     */
    protected SpiceManager spiceManager = new SpiceManager(NH_JsonSpiceService.class);

    // language labels
    private NH_language lang = new NH_language();

    /**
     * Binds the views and reads the optional "url" extra, which defaults to "" both when the extra
     * is absent and when there are no extras at all.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(getClass().getName(), "NH_Activity_Login - onCreate");

        setContentView(R.layout.activity_login);
        context = this;

        textView_title = (TextView) findViewById(R.id.textView_title);

        editText_username = (EditText) findViewById(R.id.editText_username);
        editText_password = (EditText)findViewById(R.id.editText_password);
        button_login = (Button) findViewById(R.id.button_login);

        editText_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                boolean handled = false;

                // Only the GO action triggers a login; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login(getUsernameInputField(), getPasswordInputField());
                    handled = true;
                }
                return handled;
            }
        });

        Bundle bundle = getIntent().getExtras();

        if (bundle!= null) {
            url = bundle.getString("url" ,"");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(getClass().getName(), "NH_Activity_Login - onStart");
        // The manager must be started before login can queue a request; initSpiceManager then
        // attaches the service listener.
        spiceManager.start(this);
        initSpiceManager();

    }

    @Override
    protected void onStop() {
        Log.e(getClass().getName(), "NH_Activity_Login - onStop");
        // Cancelling pending requests here keeps LoginRequestListener callbacks from arriving
        // after the activity has stopped.
        spiceManager.cancelAllRequests();
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        // hide keyboard
        InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the username field's window token, which closes the keyboard whichever field has
        // focus, since both fields share one window.
        mgr.hideSoftInputFromWindow(editText_username.getWindowToken(), 0);

    }

    /**
     * Rereads the cached settings file on every resume. If the file is missing or cannot be
     * parsed, the labels keep their previous values, which are the NH_language defaults until a
     * read succeeds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(getClass().getName(), "MainActivity - onResume");

        // restore language labels from cache-file
        ObjectMapper obj_mapper = new ObjectMapper();

        File input_file = NH_SettingsRequest.getNHCacheFile(getApplicationContext());
        if (input_file.exists()) {

            try {
                NH_SettingsResult settingsResults = obj_mapper.readValue(input_file, NH_SettingsResult.class);
                lang = settingsResults.settings.lang_array;
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        // set language labels

        textView_title.setText( lang.welcomeTo );

        editText_username.setHint( lang.username );
        editText_password.setHint( lang.password );

        button_login.setText( lang.login );

    }

    // user-login

    private String getUsernameInputField() {

        // The username is trimmed but the password is not, so spaces in a password are sent as
        // typed.
        return editText_username.getText().toString().trim();
    }

    private  String getPasswordInputField() {
        return editText_password.getText().toString();
    }

    /**
     * Has the public (View) signature used for onClick handlers, and acts only when the view is
     * the login button.
     */
    public void button_pressed(View v) {

        if (v.getId() == R.id.button_login) {

            login(getUsernameInputField(), getPasswordInputField());
            return;
        }
    }

    public void login(String username, String password) {
        // An empty stored url falls back to the application's backend URL; a url passed in from
        // the intent wins.
        login(username, password, url.equals("") ? ((NH_Application) getApplication()).getBackendUrl() : url);
    }

    public void login(String username, String password, String url) {

        // An empty username does nothing at all: no dialog and no request. Because input is
        // trimmed, an all-space username counts as empty; an empty password is still sent.
        if (!username.equals("")) {

            // Indeterminate progress dialog with an empty title and message.
            progressDialog = ProgressDialog.show(this, "", "", true);

            this.url = url;
            this.username = username;
            this.password = password;

            MultiValueMap<String, String> body_params = new LinkedMultiValueMap<String, String>();
            body_params.set("log", username);
            body_params.set("pwd", password);
            // A fixed submit-button value is posted together with the "log" and "pwd" credential
            // fields.
            body_params.set("wp-submit", "Anmelden");

            NH_LoginRequest request = new NH_LoginRequest(url, body_params);
            // A cached response for the same key that is younger than the LOGIN cache duration is
            // returned without any network call; otherwise the form is posted.
            spiceManager.getFromCacheAndLoadFromNetworkIfExpired(request, request.createCacheKey(), NH_BackendSettings.LOGIN.cacheDuration(), new LoginRequestListener());

        }
    }

    private final class LoginRequestListener implements RequestListener<String> {

        /**
         * A failed request only dismisses the progress dialog; the user sees no message.
         */
        @Override
        public void onRequestFailure(SpiceException e) {
            Log.e(getClass().getName(), "onRequestFailure");

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        @Override
        public void onRequestSuccess(String results) {
            Log.e(getClass().getName(), "onRequestSuccess");

            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // A null body ends handling once the dialog is closed.
            if(results != null){
                Log.e(getClass().getName(), "onRequestSuccess " + results);

                Boolean isLoggedIn = false;
                String loginUserName = username;

                // try to encode username
                try {
                    // The name is encoded to match its form inside cookie values, for example "a
                    // b" becomes "a+b" and "x@y" becomes "x%40y". If encoding throws, the raw
                    // username is compared instead.
                    loginUserName = URLEncoder.encode(username, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                //check if successfully logged in with cookie
                List<HttpCookie> cookieList = ((NH_Application) getApplication()).getCookies();

                // check if cookie exist (username inside is needed as criteria) meaning the person was logged in
                Log.e(getClass().getName(),"iiiiiiiiiiiiiiiiiiiiiiiiiiiiii---cookie username-> " + username);
                Log.e(getClass().getName(),"iiiiiiiiiiiiiiiiiiiiiiiiiiiiii---cookieList-> " + cookieList.size());

                // A substring match on any one cookie's value is enough to count as logged in; the
                // loop stops at the first match.
                for(int i = 0; i < cookieList.size(); i++){
                    if(cookieList.get(i).getValue().contains(loginUserName)){
                        Log.e(getClass().getName(),"iiiiiiiiiiiiiiiiiiiiiiiiiiiiii---cookie-> " + cookieList.get(i).getName());

                        isLoggedIn = true;
                        break;
                    }
                }

                // check if login was successful
                if(isLoggedIn){

                    Log.e(getClass().getName(),"iiiiiiiiiiiiiiiiiiiiiiiiiiiiii---isLoggedIn");

                    // check if there is json inside result (proof for double login)
                    ObjectMapper obj_mapper = new ObjectMapper();
                    NH_LoginResult loginResults = null;
                    boolean doubleLoginJson = false;

                    try {
                        // Parsing succeeds only when the body is JSON that maps to NH_LoginResult;
                        // an HTML page throws, and the flag stays false.
                        loginResults = obj_mapper.readValue(results, NH_LoginResult.class);
                        Log.e(getClass().getName(),"iiiiiiiiiiiiiiiiiiiiiiiiiiiiii---loginResults-> " + loginResults);
                        doubleLoginJson = true;

                    } catch (JsonGenerationException e) {
                        e.printStackTrace();
                    } catch (JsonMappingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // result is json, double-login needed
                    if(doubleLoginJson){

                        Log.e(getClass().getName(),"iiiiiiiiiiiiiiiiiiiiiiiiiiiiii---doubleLoginJson");

                        // clear cookies (from app)
                        ((NH_Application) getApplication()).clearCookies();

                        // -> login again with redirect-url
                        login(username, password, loginResults.login.url);
                    }else {
                        Log.e(getClass().getName(),"iiiiiiiiiiiiiiiiiiiiiiiiiiiiii---login granted");

                        // -> successfully logged in ..

                        // save loggedIn state
                        ((NH_Application) getApplication()).setLoggedIn();

                        // save login data
                        ((NH_Application) getApplication()).saveLoginData(username, password);

                        // save backend data
                        ((NH_Application) getApplication()).saveBackendUrlAndPushIds(url, "");

                        spiceManager.removeAllDataFromCache();

                        // delete cache
                        MainActivity.deleteFiles(NH_Cache.getNHCache_Path(context));

                        // reload application
                        ((NH_Application) getApplication()).reloadApp();

                    }

                }else{
                    // login was not successful .. so get login error message

                    Document doc = Jsoup.parse(results);
                    // Selects the element with id login_error; when none exists, text() is empty
                    // and the dialog shows no message.
                    Elements element = doc.select("#login_error");

                    // display dialog message
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    // Because the dialog cannot be cancelled, it closes only through the OK
                    // button.
                    alertDialogBuilder.setMessage( element.text() )
                            .setCancelable(false)
                            .setPositiveButton( getString(R.string.daltevel_server_error_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // reload backend url view
                                    if(NH_BackendSettings.PACKAGE_NAME.equals("com.daltevel.blappstaappcheck")){
                                        ((NH_Application) getApplication()).loadChangeUrlViewWithUrl(url);
                                    }
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Adds a service listener that reports request events to hideProgress with the number of
     * requests still expected to be pending.
     */
    private void initSpiceManager() {
        spiceManager.addSpiceServiceListener(new SpiceServiceListener() {

            @Override
            public void onRequestProgressUpdated(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {

                if (requestProcessingContext.getRequestProgress().getStatus() == RequestStatus.LOADING_FROM_NETWORK) {

                } else if (requestProcessingContext.getRequestProgress().getStatus() == RequestStatus.COMPLETE) {
                    // A request reporting COMPLETE is still counted as pending, so here the
                    // threshold is 1; the terminal callbacks below pass 0.
                    hideProgress(1);
                }
            }

            @Override
            public void onServiceStopped() {
                hideProgress(0);
            }

            @Override
            public void onRequestSucceeded(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {
                hideProgress(0);
            }

            @Override
            public void onRequestProcessed(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {
                hideProgress(0);
            }

            @Override
            public void onRequestNotFound(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {
                hideProgress(0);
            }

            @Override
            public void onRequestFailed(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {
                hideProgress(0);
            }

            @Override
            public void onRequestCancelled(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {
                hideProgress(0);
            }

            @Override
            public void onRequestAggregated(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {

            }

            @Override
            public void onRequestAdded(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext) {

            }

            private void hideProgress(int expected_pending_requests) {
                if (spiceManager.getPendingRequestCount() <= expected_pending_requests) {

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Log.e(getClass().getName(), "onBackPressed");

        // The stored url becomes non-empty once login has been tried with a non-empty username, so
        // only before such an attempt, when there is also no "url" extra, does back close the
        // whole app; otherwise it simply finishes this screen.
        if(url.equals("")){
            ((NH_Application) getApplicationContext()).closeApp();
        }else{
            super.onBackPressed();
        }
    }

}
