/*
 * Sets up process-wide services when the app starts and holds state that activities share through
 * the Application object. onCreate installs an accept-all CookieManager as the default cookie
 * handler and reads push settings from an asset. It creates the GCM and Azure NotificationHub
 * clients only when a listen connection string is present, then configures the image loader, the
 * Analytics tracker, optional Countly and the RoboGuice log level. setPushTags later uses those
 * clients on a background thread, caching the GCM registration ID per app version in preferences
 * and mirroring it to a file on external storage so that a changed ID can be unregistered from the
 * hub. Login flags, the user name, the backend URL and the Analytics ID live in the
 * NH_BackendSettings.PREFS_NAME preferences, and logout depends on setMainActInstance having been
 * called first because it dereferences mainAct.
 */
package com.daltevel.cutout;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.daltevel.cutout.Requests.NH_Cache;
import com.daltevel.cutout.settings_utils.NH_BackendSettings;
import com.daltevel.cutout.settings_utils.NH_User;
import com.daltevel.cutout.settings_utils.NH_Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import ly.count.android.api.Countly;

import roboguice.util.temp.Ln;

/**
 * The wrapper class of the application.
 * The attributes and functions are available in all activities.
 */

public class NH_Application extends Application {
    public final static String TAG = "com.nebelhorn.daltevel.NH_Application";

    /**
     * Stays null until setMainActInstance runs; logout dereferences it without a check.
     */
    private MainActivity mainAct;
    /**
     * Null until setGA_Tracker finds a non-empty saved property ID, so getGA_Tracker callers can
     * receive null.
     */
    private Tracker ga_tracker = null;
    /**
     * Held only in memory, so it is false at every process start even when the saved
     * loggedInRequired preference is true.
     */
    private boolean isLoggedin = false;
    /**
     * Filled by getNotificationHubVariables. If the asset cannot be read, these three keep "". If
     * a key is missing, the sender and hub name become null, while the listen string falls back to
     * "".
     */
    private String SENDER_ID = "";
    private String NOTIFICATIONHUBNAME = "";
    private String LISTENACCESSCONNECTIONSTRING = "";
    /**
     * Static and shared across instances; both setTrackerID and setGA_Tracker overwrite it.
     */
    private static String GA_PROPERTY_ID = "";
    private static final String FILENAME_REG_ID = "RegistrationID.txt";

    /**
     * Both stay null unless onCreate saw a non-empty listen connection string, and setPushTags
     * does nothing while either one is null.
     */
    private GoogleCloudMessaging gcm = null;
    private NotificationHub hub = null;


    @Override
	public void onCreate() {
		super.onCreate();
        // Installed as the process-wide default so every HttpURLConnection shares this store. The
        // clearCookies, getCookies and setCookies methods rely on onCreate having assigned the
        // field.
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy( CookiePolicy.ACCEPT_ALL );
        CookieHandler.setDefault( cookieManager );

        // read the data from the azureconfig.properties file, set the PUSH values
        getNotificationHubVariables();

        // The listen string is never null here, because its getProperty call has a "" default. A
        // missing asset leaves it "", so push setup is skipped entirely.
        if ( ! LISTENACCESSCONNECTIONSTRING.equals( "" ) ) {
            // Routes incoming GCM messages to Azure_NotificationsHandler.
            NotificationsManager.handleNotifications(this, SENDER_ID, Azure_NotificationsHandler.class);
            gcm = GoogleCloudMessaging.getInstance(this);
            hub = new NotificationHub(NOTIFICATIONHUBNAME, LISTENACCESSCONNECTIONSTRING, this);
        }


		//ImageLoader - globale Optionen aktivieren/deaktivieren
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheInMemory( false )
		.cacheOnDisk( true )
		.build();
			
		// Images are cached on disk only, not in memory. The singleton has to be initialised here,
		// before any screen asks ImageLoader to display an image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder( getApplicationContext() )
			.defaultDisplayImageOptions( defaultOptions )
			.build();
		
		ImageLoader.getInstance().init( config );

		//GA mit der saved ID initialisieren
        setGA_Tracker();	// Google Analytics


        // Runs only when the static flag on MainActivity is set. The app key is the md5 of
        // NH_BackendSettings.OLD_PACKAGE_NAME, not of the current package name.
        if ( MainActivity.activate_Countly )
        {
        String packageName = NH_BackendSettings.OLD_PACKAGE_NAME;
        System.out.println("----------- set Countly.sharedInstance().init " + packageName + "--------------------------");
        Countly.sharedInstance().init(this, "http://stats.vendor.example", NH_Utils.md5(packageName) );
        }


        // check if debugging is activated to set our own log level
        int logLevel  = Log.VERBOSE;      // set Verbose log level on Debug versions
        // set Warn log level on release versions
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            // A release build has the FLAG_DEBUGGABLE bit clear, so the masked value is 0 and
            // logging drops to WARN; debuggable builds keep VERBOSE.
            logLevel = Log.WARN;
        }
        Ln.getConfig().setLoggingLevel(logLevel);

    }



    /**
     * Loads the properties from assets. On an IOException the fields keep their current values,
     * and the finally block closes the stream whether or not loading succeeded.
     */
    private void getNotificationHubVariables() {

        AssetManager assetManager = getAssets();
        InputStream inputStream = null;
        try
        {
            inputStream = assetManager.open("azureconfig.properties");
            Properties properties = new Properties();
            properties.load( inputStream );
            SENDER_ID = properties.getProperty( "gcmSender" );
            NOTIFICATIONHUBNAME = properties.getProperty( "NotificationHubName" );
            LISTENACCESSCONNECTIONSTRING = properties.getProperty( "App-ListenAccessSignature", "" );

            System.out.println("SENDER_ID: " + SENDER_ID );
            System.out.println("NOTIFICATIONHUBNAME: " + NOTIFICATIONHUBNAME );
            // the connection string holds the access key, so only its presence is logged
            System.out.println("LISTENACCESSCONNECTIONSTRING: " + ( LISTENACCESSCONNECTIONSTRING == null || LISTENACCESSCONNECTIONSTRING.isEmpty() ? "<not set>" : "<set>" ));
        }
        catch ( IOException e ) { e.printStackTrace(); }
        finally	{ if ( inputStream != null ) { try { inputStream.close(); } catch ( IOException e ) { e.printStackTrace(); } } }
    }



    /**
     * The GCM register and hub calls block on the network, which is why they run inside an
     * AsyncTask. Any exception ends the task early and is returned as its result.
     */
    public void setPushTags ( final Set <String> tagStringAzure ) {

        if ( gcm != null && hub != null ) {
            new AsyncTask<Object, Object, Object>() {
                @Override
                protected Object doInBackground(Object... params) {
                    // The ID last written to the external file, or "" when the file is missing or
                    // unreadable.
                    String backup_RegID = getBackupRegistrationID( getApplicationContext() );

                    // Returns "" when nothing is cached or the cached ID was saved under another
                    // versionCode. For example, an ID stored at version 12 and read at version 13
                    // gives "", which forces a new gcm.register.
                    String regid = getRegistrationId( getApplicationContext() );
                    System.out.println("----------- gcm.register(SENDER_ID) " + regid + "--------------------------");

                    if ( regid.isEmpty() ) {
                        try {
                            regid = gcm.register(SENDER_ID);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return e;
                        }
                        // Caches the new ID together with the current versionCode, so later calls
                        // reuse it until the next app update.
                        storeRegistrationId(getApplicationContext(), regid);
                        System.out.println("----------- NEW gcm.register(SENDER_ID) " + regid + "--------------------------");
                    }

                    // Example: the backup holds "A" and the current ID is "B", so "A" is
                    // unregistered from the hub and "B" is written as the new backup. When the
                    // backup is "", nothing is unregistered, but the backup is still written.
                    if ( ! regid.equals("") && ! regid.equals( backup_RegID ) ) {
                        if ( ! backup_RegID.equals("") ) {
                            Log.e( TAG, "register - unregister +++" + backup_RegID + "+++" );
                            try {
                                hub.unregisterAll( backup_RegID );
                            } catch (Exception e) {
                                Log.e( TAG, "Failed to unregister - " + e.getMessage());
                                // Returning here skips both the new backup write and the hub
                                // registration, so the next call compares against the old backup
                                // again and retries the unregister.
                                return e;
                            }
                        }
                        storeBackupRegistrationID( getApplicationContext(), regid );
                    }

                    try {
                        // Registers this device under every tag in the set; an empty set registers
                        // it with no tags.
                        hub.register(regid, tagStringAzure.toArray( new String[tagStringAzure.size()] ) );
                        Log.e( TAG, "register - " + tagStringAzure.toArray( new String[tagStringAzure.size()] ) );
                    } catch (Exception e) {
                        Log.e( TAG, "Failed to register - " + e.getMessage());
                        return e;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    // Runs whatever doInBackground returned, including a returned exception, so
                    // this message does not prove that registration succeeded.
                    Log.e( TAG, "Subscribed for categories: " + tagStringAzure.toString());
                }
            }.execute(null, null, null);
        }
    }



    /**
     * Saves the ID and updates the static field but leaves ga_tracker as it is; setGA_Tracker must
     * run to build a tracker for the new ID.
     */
    public void setTrackerID ( String trackerID ) {

        // globale Variable
        GA_PROPERTY_ID = trackerID;

        // save value to SharedPref
		SharedPreferences settings = getSharedPreferences( NH_BackendSettings.PREFS_NAME, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = settings.edit();
		editor.putString( "ga_property_id", trackerID );
		// commit writes synchronously on the calling thread.
		editor.commit();
		
	}
	
	
	
	/**
	 * An empty saved ID leaves ga_tracker unchanged. A non-empty ID creates a fresh tracker on
	 * every call.
	 */
	public void setGA_Tracker () {
		
		//get the saved GA-ID
		SharedPreferences settings = getSharedPreferences( NH_BackendSettings.PREFS_NAME, Context.MODE_PRIVATE );
		GA_PROPERTY_ID = settings.getString( "ga_property_id", "" );

        System.out.println("-----------GA_PROPERTY_ID---------------" + GA_PROPERTY_ID + "--------------------------");



		if ( !GA_PROPERTY_ID.equals( "" ) ) {
			//GA initialisieren
			GoogleAnalytics.getInstance( this ).getLogger().setLogLevel( 0 );
			// Analytics hits are queued locally and sent in batches every 20 seconds.
			GoogleAnalytics.getInstance( this ).setLocalDispatchPeriod( 20 );

			ga_tracker = GoogleAnalytics.getInstance( this ).newTracker( GA_PROPERTY_ID );
		}
	}	
	
	

	public Tracker  getGA_Tracker () {
		return ga_tracker;
	}
	
	

	private CookieManager cookieManager;
	
	public void clearCookies() {
        cookieManager.getCookieStore().removeAll();
    }

	/**
	 * Returns what the shared store currently holds, across all URIs.
	 */
	public List<HttpCookie> getCookies () {
		return cookieManager.getCookieStore().getCookies();
	}

	// set all the cookies back to the stored backend URI
	public void setCookies ( List<HttpCookie> cookieList  ) {
		// Every cookie is bound to the currently saved backend URL, not to the URI it originally
		// came from.
		URI urlUri = URI.create( getBackendUrl() );
		for (int counter = 0; counter < cookieList.size(); counter++) {
			cookieManager.getCookieStore().add(urlUri, cookieList.get(counter));
		}
	}
	
	
	
	/**
	 * Resets the saved backend URL and push IDs, clears the login flag and cookies, empties the
	 * request cache and the NH_Cache directory, then restarts MainActivity.
	 */
	public void logout() {
		if ( !"http://www.customer.example/".equals( "" ) ) {
			saveBackendUrlAndPushIds( "http://www.customer.example/", "" );
		}
		setLoggedOut();
        clearCookies();
        // This throws if setMainActInstance has not been called.
        mainAct.getSpiceManager().removeAllDataFromCache();
        MainActivity.deleteFiles(NH_Cache.getNHCache_Path(this));
        reloadApp();
	}	
	
	/**
	 * The activity is started from the application context, which is not an Activity, so
	 * FLAG_ACTIVITY_NEW_TASK is needed. CLEAR_TOP removes anything above an existing login screen.
	 */
	public void login() {

		Intent i = new Intent( "android.intent.action.MAIN" );
		i.setClass( getApplicationContext(), NH_Activity_Login.class );
        // setFlags replaces all flags, so it has to come before addFlags; swapping the two would
        // drop CLEAR_TOP.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getApplicationContext().startActivity( i );
	}	

	/**
	 * Same as login, but passes the URL to the login screen as the "url" extra.
	 */
	public void loginWithUrl( String url ) {

		Intent i = new Intent( "android.intent.action.MAIN" );
		i.setClass( getApplicationContext(), NH_Activity_Login.class );
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra( "url", url );
		getApplicationContext().startActivity( i );
	}

	
	
	/**
	 * Brings MainActivity to the front with everything above it cleared; logout uses this to
	 * restart the UI.
	 */
	public void reloadApp() {
		Intent i = new Intent( "android.intent.action.MAIN" );
		i.setClass( getApplicationContext(), MainActivity.class );
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getApplicationContext().startActivity( i );
	}


    public void loadChangeUrlView() {
        // just load the Change Url View, don't show the button
        loadChangeUrlView( false );
    }

	
	/**
	 * The flag reaches NH_Activity_ChangeBackendUrl as the "activeBackbutton" extra.
	 */
	public void loadChangeUrlView( boolean activeBackbutton ) {
		Intent i = new Intent( "android.intent.action.MAIN" );
		i.setClass( getApplicationContext(), NH_Activity_ChangeBackendUrl.class );
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		i.putExtra( "activeBackbutton", activeBackbutton );
		getApplicationContext().startActivity( i );
	}

	public void loadChangeUrlViewWithUrl( String url ) {
		Intent i = new Intent( "android.intent.action.MAIN" );
		i.setClass( getApplicationContext(), NH_Activity_ChangeBackendUrl.class );
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra( "url", url );
		getApplicationContext().startActivity( i );
	}	
	
	/**
	 * Sends the HOME intent, which moves the app to the background without finishing its
	 * activities.
	 */
	public void closeApp() {
        Intent setIntent = new Intent("android.intent.action.MAIN");
        setIntent.addCategory("android.intent.category.HOME");
        setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(setIntent);
    }	
	
	

	/**
	 * Updates both the in-memory flag and the persisted loggedInRequired preference.
	 */
	public void setLoggedIn () {
		isLoggedin = true;
		saveLoggedInRequiredBool( isLoggedin );
	}	
	
	public void setLoggedOut () {		
		isLoggedin = false;
		saveLoggedInRequiredBool( isLoggedin );
	}	
	
	public boolean getLoggedInStatus() {
		return isLoggedin;
	}	
	

	
	private void saveLoggedInRequiredBool ( boolean loggedIn ) {
		
		SharedPreferences settings = getSharedPreferences( NH_BackendSettings.PREFS_NAME, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("loggedInRequired", loggedIn );
		editor.commit();
	}	
	
	/**
	 * Returns false when nothing has been saved yet.
	 */
	public boolean getLoggedInRequiredBool () {
		
		SharedPreferences settings = getSharedPreferences( NH_BackendSettings.PREFS_NAME, Context.MODE_PRIVATE );
		return settings.getBoolean( "loggedInRequired", false );
	}

	/**
	 * Stores only the user name and deletes any password left under the "password" key.
	 */
	public void saveLoginData ( String username, String password ) {

		SharedPreferences settings = getSharedPreferences( NH_BackendSettings.PREFS_NAME, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = settings.edit();
		editor.putString( "username", username );
		// the login cookie keeps the session, so the password is not stored
		editor.remove( "password" );
		editor.commit();
	}

	/**
	 * Because saveLoginData removes the password key, the password here comes back as "" after
	 * that method has run.
	 */
	public NH_User getLoginData () {

		SharedPreferences settings = getSharedPreferences( NH_BackendSettings.PREFS_NAME, Context.MODE_PRIVATE );
		String username = settings.getString( "username", ""  );
		String password = settings.getString( "password", ""  );

		return new NH_User( username, password );
	}

    /**
     * Returns "" when no backend URL has been saved.
     */
    public String getBackendUrl () {

        SharedPreferences settings = getSharedPreferences( NH_BackendSettings.PREFS_NAME, Context.MODE_PRIVATE );
        return settings.getString( "backendUrl", "" );
    }

    /**
     * Both keys are written in one commit, so saving a URL also overwrites the stored push IDs.
     */
    public void saveBackendUrlAndPushIds(String backendUrl, String pushIds) {
        SharedPreferences settings = getSharedPreferences( NH_BackendSettings.PREFS_NAME, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = settings.edit();
		editor.putString( "backendUrl", backendUrl );
		editor.putString( "pushIDs", pushIds );
		editor.commit();
    }

	public void setMainActInstance(MainActivity mAct) {
		mainAct = mAct;
	}

	public MainActivity getMainActInstance() {
		return mainAct;
	}

    /**
     * Reads from a folder under public external storage named after the app_name string. Lines are
     * joined without separators. A missing file or a read error gives "".
     */
    private String getBackupRegistrationID( Context context ){
        File txtFile = new File(Environment.getExternalStoragePublicDirectory( "daltevel/" + context.getString( R.string.app_name ) ), FILENAME_REG_ID);

        StringBuilder text = new StringBuilder();

        FileInputStream fIn = null;
        String str = "";

        try {
            fIn = new FileInputStream(txtFile);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
            String aDataRow;
            while ((aDataRow = myReader.readLine()) != null) {
                text.append(aDataRow);
            }
            myReader.close();

            str = text.toString();
            fIn.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return str;
    }


    /**
     * mkdirs also returns false when the folder already exists, so the log line appears on every
     * call after the first. The file is overwritten with the ID's bytes.
     */
    private void storeBackupRegistrationID( Context context, String regID ) {

        // Create the directory for the file on external storage.
        File directory = new File(Environment.getExternalStoragePublicDirectory( "daltevel/" + context.getString( R.string.app_name ) ), "");
        if(!directory.mkdirs()) {
            Log.e(TAG, "Directory not created");
        }

        File myFile = new File(Environment.getExternalStoragePublicDirectory( "daltevel/" + context.getString( R.string.app_name ) ), FILENAME_REG_ID);
        try {

            FileOutputStream f = new FileOutputStream(myFile);
            f.write(regID.getBytes());
            f.close();
            Log.e(TAG, "register - storeBackupRegistrationID +++" + regID + "+++");
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Keys inside the preferences file returned by getGCMPreferences.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        // The version is saved next to the ID so that getRegistrationId can reject the ID after an
        // app update.
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    /**
     * A separate preferences file named after MainActivity's simple class name, kept apart from
     * NH_BackendSettings.PREFS_NAME.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // the registration ID is persisted in shared preferences
        return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    public static int getAppVersion(Context context) {
        // Looks up this app's own package, so NameNotFoundException is not expected; if it occurs,
        // it is rethrown unchecked.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

}
