/*
 * Sets up process-wide services at startup and hands them out to the rest of the app. onCreate
 * stores the application context in a static field, opens the database, loads the truststore and
 * starts the Facebook SDK. If no user id has been saved, it queues an anonymous sign-in. validate
 * queues a SignInJob with UserInfoJob depending on it; UserInfoJob passes the sign-in result to
 * setUserInfo, which updates the active wall's owner and saves the user to private
 * SharedPreferences. Four proxy facades are built lazily under the instance lock, and Status
 * gathers GCM counters and received messages for debug dumps.
 */
package com.zaldefen.livewall.client;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.analytics.GAHelper;
import com.zaldefen.livewall.client.connect.AbstractProxyFacade;
import com.zaldefen.livewall.client.connect.PublicProxyFacade;
import com.zaldefen.livewall.client.connect.ServerProxyFacade;
import com.zaldefen.livewall.client.connect.StorageProxyFacade;
import com.zaldefen.livewall.client.content.ApngHandlerContentProvider;
import com.zaldefen.livewall.client.content.CPF;
import com.zaldefen.livewall.client.content.CPFUtils;
import com.zaldefen.livewall.client.content.CachingContentProvider;
import com.zaldefen.livewall.client.db.DatabaseFactory;
import com.zaldefen.livewall.client.dialogs.FriendsListActivity;
import com.zaldefen.livewall.client.gcm.GCMIntentService;
import com.zaldefen.livewall.client.graphics.LocalWall;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.jobs.Job;
import com.zaldefen.livewall.client.jobs.Queue;
import com.zaldefen.livewall.client.jobs.SignInJob;
import com.zaldefen.livewall.client.signin.FBSignIn;
import com.zaldefen.livewall.client.signin.FBSignInActivity;
import com.zaldefen.livewall.client.signin.SignInProxyFacade;
import com.zaldefen.livewall.client.storage.StorageService;
import com.zaldefen.livewall.common.AuthInfo;
import com.zaldefen.livewall.common.Message;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.connect.server.PublicProxy;
import com.zaldefen.livewall.connect.server.ServerProxy;
import com.zaldefen.livewall.connect.server.SignInProxy;
import com.zaldefen.livewall.connect.server.StorageProxy;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * Livewall Application singleton providing:
 * <ul>
 * <li/>Getting application status
 * <li/>Getting queue
 * <li/>Single execution jobs
 * </ul>
 */
public class WallApplication extends Application {

	/**
	 * Set in onCreate and cast back by getAppContext, so static callers such as validate only work
	 * after onCreate has run.
	 */
	private static Context context;
	/**
	 * A single shared instance, so every validate call makes this same job depend on the sign-in
	 * job.
	 */
	private static UserInfoJob userInfoJob = new UserInfoJob();

	
	private KeyStore truststore;
	
	/**
	 * Written only inside the synchronized getters; the invalidate methods read these without the
	 * lock and skip nulls.
	 */
	private volatile ServerProxyFacade serverProxyFacade;
	private volatile PublicProxyFacade publicProxyFacade;
	private volatile StorageProxyFacade storageProxyFacade;
	private volatile SignInProxyFacade signInProxyFacade;

	private Queue queue = new Queue();
	
	private StorageService storage;
	
	/**
	 * Cached user; it stays null until getUserInfo or setUserInfo fills it.
	 */
	private UserInfo user;
	
	private boolean isWallpaperRunning;
	private boolean isValidationInProgress;

	private CachingContentProvider assetsCP;

	private Status status = new Status();

	private boolean loginOffered = false;

	private CallbackManager fbCallbackManager;
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	// Must come before the validate call below, because validate reaches the queue through
    	// getAppContext.
    	context = this.getApplicationContext();
    	DatabaseFactory.newInstance(this.getApplicationContext());
    	
    	truststore = readTruststore(context);
    	
    	storage = StorageService.getInstance();
    	
    	FacebookSdk.sdkInitialize(getApplicationContext());
    	fbCallbackManager = CallbackManager.Factory.create();

    	GAHelper.getInstance().startLudus();
    	
    	try {
    		System.out.println("android.support.v7.appcompat loaded");
    	} catch (Exception e) {
    		throw new RuntimeException("No appcompat");
    	}
    	
    	// loadUserInfo always returns an object; on first launch nothing is saved, so the id is
    	// null and an anonymous sign-in with a null uuid is queued.
    	UserInfo userinfo = loadUserInfo(context);
    	if (userinfo.getId() == null) {
    		validate(null, null);
    	}
    	
    }
    
    public boolean isValidationInProgress() {
		return isValidationInProgress;
	}

    public void setValidationInProgress(boolean isValidationInProgress) {
		this.isValidationInProgress = isValidationInProgress;
	}
    
	@Override
	public void onTerminate() {
		// Each invalidate call tolerates a facade that was never created.
		invalidateServerProxy();
		invalidatePublicProxy();
		invalidateStorageProxy();
		invalidateSignInProxy();
		
		DatabaseFactory.shutdown();

		GAHelper.getInstance().stopLudus();
		GAHelper.getInstance().close();
		
		super.onTerminate();
	}

	protected KeyStore readTruststore(Context context) {
		try{
			// Loads a BKS keystore from a raw resource; any failure becomes an
			// IllegalStateException, which aborts onCreate.
			KeyStore trusted = KeyStore.getInstance("BKS");
			InputStream in = context.getResources().openRawResource(R.raw.truststore);
			try {
				trusted.load(in, "trus73d".toCharArray());
			} finally {
				// Closes the stream even when load throws.
				in.close();
			}
			return trusted;
		} catch(Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	public static WallApplication getAppContext() {
		return (WallApplication) context;
	}

	public CallbackManager getFbCallbackManager() {
		return fbCallbackManager;
	}
	
	/** returns true if has to wait (login activity is shown) */
	public boolean offerSignIn(Activity activity, boolean needSave) {
		// Sign-in is needed when there is no id, the id is -1, or needSave is set and there is no
		// Facebook id. A stored uuid without needSave, or a valid token, queues validation
		// silently and returns false. Otherwise, given an activity, the sign-in screen starts and
		// true is returned; with a null activity nothing happens. Example: needSave true, a uuid
		// and no token leads to the sign-in screen without the guest option.
		boolean waitForSignin = false;
		UserInfo ui = this.getUserInfo();
		if((ui == null || ui.getId() == null || ui.getId().equals(-1L) || (needSave && ui.getFbId() == null))) {
			String authToken = FBSignIn.getValidToken(this);
			if  ((ui.getUuid() != null && !needSave) || authToken != null) {
				validate(ui.getUuid(), authToken);
			} else if(activity != null) {
				Intent i = new Intent(this.getBaseContext(), FBSignInActivity.class);
				if (needSave) {
					i.putExtra(FBSignInActivity.INCLUDE_GUEST, false);
				}
				// Tells the sign-in screen which caller opened it: the friends list or the wall
				// management screen.
				i.putExtra(FBSignInActivity.FROM, activity instanceof FriendsListActivity ? FBSignInActivity.FROM_FRIENDS : FBSignInActivity.FROM_WALL_MANAGEMENT);
				activity.startActivityForResult(i, FBSignInActivity.SIGNIN);
				waitForSignin = true;
			}
		}
		return waitForSignin;
	}
	
	public boolean hasValidToken() {
		String authToken =  FBSignIn.getValidToken(this);
		return authToken != null;
	}
	
	public static void validate(String uuid, String token) {
		// A null token selects ANONYMOUS and any token selects FACEBOOK; the uuid may be null.
		AuthInfo auth = new AuthInfo(token == null ? AuthInfo.Service.ANONYMOUS : AuthInfo.Service.FACEBOOK, uuid);
		auth.setAccessToken(token);
		auth.setRegId(ServerUtilities.registrationId);
		// The sign-in job is a shared instance, so each call replaces its auth info.
		SignInJob job = SignInJob.getInstance();
		job.setAuthInfo(auth);
		
		// Set to true here; nothing in this class sets it back to false.
		getAppContext().setValidationInProgress(true);
		// The dependency is registered before the sign-in job is queued.
		getAppContext().getQueue().addDependentJob(userInfoJob, job);
		getAppContext().getQueue().addJob(job);
		
	}
	
	public Job getReadyStatusJob() {
		return GCMIntentService.getRegistrationJob();
	}

	public KeyStore getTruststore() {
		return truststore;
	}

	/**
	 * Synchronized lazy creation, so at most one facade of each kind exists; it is returned
	 * through its proxy interface.
	 */
	public synchronized ServerProxy getServerProxy() {
		if (serverProxyFacade == null) {
			serverProxyFacade = new ServerProxyFacade(context);
		}
		return serverProxyFacade;
	}
	
	public synchronized PublicProxy getPublicProxy() {
		if (publicProxyFacade == null) {
			publicProxyFacade = new PublicProxyFacade(context);
		}
		return publicProxyFacade;
	}
	
	public synchronized StorageProxy getStorageProxy() {
		if (storageProxyFacade == null) {
			storageProxyFacade = new StorageProxyFacade(context);
		}
		return storageProxyFacade;
	}

	
	public synchronized SignInProxy getSignInProxy() {
		if (signInProxyFacade == null) {
			signInProxyFacade = new SignInProxyFacade(context);
		}
		return signInProxyFacade;
	}


	/**
	 * The field is not cleared, so a later getServerProxy returns the same facade object.
	 */
	public void invalidateServerProxy() {
		invalidateProxy(serverProxyFacade);
	}
	
	public void invalidatePublicProxy() {
		invalidateProxy(publicProxyFacade);
	}
	
	public void invalidateStorageProxy() {
		invalidateProxy(storageProxyFacade);
	}

	public void invalidateSignInProxy() {
		invalidateProxy(signInProxyFacade);
	}
	
	private static void invalidateProxy(AbstractProxyFacade facade) {
		if (facade != null) {
			facade.invalidateProxy();
		}
	}

	public StorageService getStorage() {
		return storage;
	}

	public Status getStatus() {
		return status;
	}
	
	/**
	 * Retrieves user info from memory and if info is not available then look in persistent store
	 * @return user information
	 */
	public UserInfo getUserInfo() {
		// Lazy load without locking; the result is cached in memory for later calls.
		if (user == null) {
			user = loadUserInfo(context);
		}
		return user;
	}
	
	public void setUserInfo(UserInfo userInfo) {
		user = userInfo;
		if (userInfo != null) {
			LocalWall wall = WallItemsRepository.getInstance().getActiveWall();
			// The active wall is reset when it is missing, unsaved (null or negative id), unnamed,
			// or still the default first wall. Example: a wall with id -1 gets the default
			// background, the first-wall name and this user as owner.
			if (wall == null || wall.getWallId() == null || wall.getWallId() < 0 || wall.getName() == null || wall.getName().equals(WallItemsRepository.MY_FIRST_WALL)) {
				if (wall == null) {
					wall = new LocalWall();
				}
				wall.setPath(WallItemsRepository.DEFAULT_BACKGROUND_PATH);
				wall.setOwnerId(userInfo.getId());
				wall.setName(WallItemsRepository.MY_FIRST_WALL);
				WallItemsRepository.getInstance().setActiveWall(wall);
			}
			// The owner name and id are refreshed on the active wall even when it was kept as is.
			WallItemsRepository.getInstance().getActiveWall().setOwnerName(userInfo.getFullName());
			WallItemsRepository.getInstance().getActiveWall().setOwnerId(userInfo.getId());

			// Saved last, after the wall has been updated.
			saveUserInfo(context, userInfo);
		} else {
			// The cached user was already set to null above, so the next getUserInfo reloads it
			// from preferences.
			Log.w(WallApplication.class.getName(), "trying to set user to null! Ignoring. But check why this happens.");
		}
	}
	
	private static void saveUserInfo(Context context, UserInfo userInfo) {
		// Only users with a Facebook id or a uuid are saved; others live in memory only. The id is
		// stored as a string, e.g. 42 becomes "42".
		if (userInfo.getFbId() != null || userInfo.getUuid() != null) {
			SharedPreferences prefs = getPrivatePrefs(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("token", userInfo.getAuthToken());
			editor.putString("uuid", userInfo.getUuid());
			editor.putString("name", userInfo.getName());
			editor.putString("lastName", userInfo.getLastName());
			editor.putString("googleId", userInfo.getGoogleId());
			editor.putString("fbId", userInfo.getFbId());
			editor.putString("id", userInfo.getId() == null ? null : String.valueOf(userInfo.getId()));
			editor.commit();
		}
	}

	/**
	 * Keys that were never saved come back as null fields.
	 */
	private static UserInfo loadUserInfo(Context context) {
		SharedPreferences prefs = getPrivatePrefs(context);
		UserInfo userInfo = new UserInfo();
		userInfo.setAuthToken(prefs.getString("token", null));
		userInfo.setName(prefs.getString("name", null));
		userInfo.setLastName(prefs.getString("lastName", null));
		userInfo.setUuid(prefs.getString("uuid", null));
		userInfo.setFbId(prefs.getString("fbId", null));
		userInfo.setGoogleId(prefs.getString("googleId", null));
		String id = prefs.getString("id", null);
		// Parses the string written by saveUserInfo back to a Long, e.g. "42" becomes 42.
		userInfo.setId(id != null ? Long.valueOf(id) : null);
		return userInfo;
	}
	
	private static SharedPreferences getPrivatePrefs(Context context) {
		// The same private preferences file is used for both saving and loading.
		return context.getSharedPreferences("com.zaldefen.livewall", Context.MODE_PRIVATE);
	}

	
	
	public Queue getQueue() {
		return queue;
	}
	
	public CachingContentProvider getAssetsContentProvider() {
		// Lazy (late) initialization 
        if (assetsCP == null) {
            // Wraps the asset provider first with the APNG handler and then with caching; built on
            // the first call without locking.
            assetsCP = new CachingContentProvider(new ApngHandlerContentProvider(CPFUtils.getFactory(CPF.ASSEST).create(this.getApplicationContext())));
        }
        return assetsCP;
	}
	
	public boolean isWallpaperRunning() {
		return isWallpaperRunning;
	}
	
	public void setWallpaperRunning(boolean isWallpaperRunning) {
		this.isWallpaperRunning = isWallpaperRunning;
	}
	
	/**
	 * In-memory debug record of GCM activity; its lists keep growing for the life of the process.
	 */
	public static class Status {
		/** flag telling if gcm registration is done */
		private boolean gcmRegistered;
		/** count of gcm messages received thus far */
		private int gcmReceivedCount;
		/** all messages sent so far */
		private List<Message> sent = new ArrayList<>();
		/** all json messages received */
		private List<String> jsonReceived = new ArrayList<>();
		/**
		 * Kept parallel to jsonReceived: both are appended together, so dump can pair them by
		 * index.
		 */
		private List<Map<String, Object>> jsonReceivedItems = new ArrayList<>();
		
		private Status(){}
		
		
		public boolean isGcmRegistered() {
			return gcmRegistered;
		}
		public void setGcmRegistered(boolean gcmRegistered) {
			this.gcmRegistered = gcmRegistered;
		}
		
		public int getGcmReceivedCount() {
			return gcmReceivedCount;
		}
		
		public void incrementGcmReceivedCount() {
			gcmReceivedCount++;
		}
		public void addSent(Message msg) {
		}


		public void addJsonAndMessageReceived(String json, Map<String, Object> msgMap) {
			jsonReceived.add(json);
			jsonReceivedItems.add(msgMap);
		}
		
		/**
		 * Builds the whole report in memory and writes it to the debug log as one entry.
		 */
		public void dump() {
			StringWriter stringWriter = new StringWriter();
			PrintWriter writer = new PrintWriter(stringWriter);
			
			writer.println("- gcmRegistered: " + gcmRegistered);
			writer.println("- gcmReceivedCount: " + gcmReceivedCount);
			writer.println("- sent messages: ");
			for(Message msg: sent) {
				writer.println(" - " + msg);
			}
			writer.println("- received messages: ");
			int pos = 0;
			for(String json: this.jsonReceived) {
				writer.println("  [" + pos + "]: json: " + json);
				writer.println("       item: " + jsonReceivedItems.get(pos));
				pos++;
			}
			
			Log.d("LiveWall", stringWriter.toString());
		}
	}
	
	public static void gc() {
		System.gc();
	}
	
	/**
	 * Runs after the sign-in job and passes its result to setUserInfo; a null result leaves the
	 * cached user null and logs a warning.
	 */
	private static class UserInfoJob extends Job<Void> {
		@Override
		protected Void execute() {
			UserInfo userInfo = SignInJob.getInstance().getResult();
			WallApplication.getAppContext().setUserInfo(userInfo);
			return null;
		}
	}

}
