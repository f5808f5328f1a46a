/*
 * Lists the user's walls in Public and Private tabs, with a ViewPager kept in step with the
 * ActionBar tabs, and lets the user create a new wall. populateList clears a fragment's adapter
 * and starts two loader threads, one with loadFromServer false and one with it true. Each thread
 * calls SwitchWallController.switchWall and hands its walls to main-thread handlers, which reveal
 * the list, highlight an invited wall and scroll to it. Creating a wall asks for a name, then runs
 * an AsyncTask that creates the wall on the server and switches to it on success. If sign-in is
 * underway, the task is parked until onActivityResult. Loading and creation both first wait up to
 * about ten seconds for validation to end.
 */
package com.zaldefen.livewall.client.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.TabsPagerAdapter;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.analytics.GAHelper;
import com.zaldefen.livewall.client.db.Database;
import com.zaldefen.livewall.client.db.DatabaseFactory;
import com.zaldefen.livewall.client.fragments.WallListFragment;
import com.zaldefen.livewall.client.graphics.LocalWall;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.util.WallInfoParcelable;
import com.zaldefen.livewall.common.Status;
import com.zaldefen.livewall.common.StatusInfo;
import com.zaldefen.livewall.common.WallInfo;
import com.zaldefen.livewall.connect.server.PublicProxy;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.util.ArrayList;
import java.util.List;

public class ManageWallsActivity extends ActionBarActivity implements ActionBar.TabListener {
	private ViewPager viewPager;
    private ActionBar actionBar;
    // Tab titles
    private String[] tabs = { "Public", "Private" };
    private SwitchWallController switchController;
    /**
     * Set from an invite intent. It is passed to addWallInfos so that wall can be highlighted.
     */
    private Long joinedWallId;
    private String fromUser;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the invite fields are refreshed here. Lists already shown are not reloaded.
		initFromIntent(intent);
	}

	private void initFromIntent(Intent intent) {
		if (intent != null) {
			final Bundle bundle = intent.getBundleExtra("bundle");
			if (bundle != null) {
				// getLong returns 0 when the key is absent, so a bundle without "wallId" yields 0,
				// not null.
				joinedWallId = bundle.getLong("wallId");
				fromUser = bundle.getString("from");
			}
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);

        viewPager = (ViewPager) findViewById(R.id.pager);
		// Keeps the selected tab in step with swipes. The actionBar field is assigned below before
		// onCreate requests any page change.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// on changing the page make respected tab selected
            	actionBar.setSelectedNavigationItem(position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		actionBar = getSupportActionBar();
		TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(tabsPagerAdapter);
		actionBar.setHomeButtonEnabled(false);

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Adding Tabs
        for (String tabName: tabs)
        	actionBar.addTab(actionBar.newTab().setText(tabName).setTabListener(this));

        // Starts on the Private tab only when the current wall is not public and the user's
        // getFbId value is non-null and non-empty.
        if (WallItemsRepository.getInstance().isPublic() == false 
        		&& WallApplication.getAppContext().getUserInfo().getFbId() != null 
        		&& WallApplication.getAppContext().getUserInfo().getFbId().length() > 0)
            viewPager.setCurrentItem(1);

        switchController = new SwitchWallController(this);
        // Invite fields are read after setup. The handlers created later in populateList use them.
        initFromIntent(getIntent());
        WallApplication.getAppContext().offerSignIn(this, false);
    }

	@Override
	public void onStart() {
		super.onStart();
		GAHelper.getInstance().startActivity(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		GAHelper.getInstance().stopActivity(this);
	}

    Database getDatabase(){
    	return DatabaseFactory.getInstance();
    }

	public void populateList(final WallListFragment wallListFragment, boolean usePublicWalls, boolean usePrivateWalls) {
		
		// The list is cleared before the loaders start, so each batch they send is appended to an
		// empty list.
		wallListFragment.getWallListAdapter().clearList();

		final android.os.Handler wallsLoadedHandler = new android.os.Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				// The fragment's view can be gone by the time a batch arrives. The batch is then
				// dropped.
				if(((Fragment)wallListFragment).getView()==null)
					return;
				((Fragment)wallListFragment).getView().findViewById(R.id.loading_walls_sign).setVisibility(View.INVISIBLE);
				((Fragment)wallListFragment).getView().findViewById(R.id.list_view).setVisibility(View.VISIBLE);
				if (bundle != null) {
					ListView listView = wallListFragment.getListView();
					// Each of the two loaders delivers its own batch, and each is appended here.
					// The order of arrival is not fixed.
					wallListFragment.getWallListAdapter().addWallInfos(bundle.<WallInfoParcelable>getParcelableArrayList("wallinfos"), joinedWallId);
					wallListFragment.getWallListAdapter().notifyDataSetChanged();
					// Scrolls to the invited wall when one is highlighted (position >= 0),
					// otherwise to the selected wall.
					if (wallListFragment.getWallListAdapter().getHighlightedPos()>=0)
						listView.smoothScrollToPosition(wallListFragment.getWallListAdapter().getHighlightedPos());
					else
						listView.smoothScrollToPosition(wallListFragment.getWallListAdapter().getSelectedPos());
				}
				// fromUser is cleared once shown, so the invite toast appears for the first batch only.
				if (fromUser != null) {
					Toast.makeText(ManageWallsActivity.this, fromUser + 
							" has invited you to join" + 
							((wallListFragment.getWallListAdapter().getHighlighted() != null) ? " '" + wallListFragment.getWallListAdapter().getHighlighted().getName() + "'" : ""), 
							Toast.LENGTH_LONG).show();
					fromUser = null;
				}
			}            
        };
		final android.os.Handler errorLoadingWallsHandler = new android.os.Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every view is checked for null before any is changed, since the fragment may
				// have been torn down while loading.
				if(wallListFragment!=null && ((Fragment)wallListFragment).getView()!=null && ((Fragment)wallListFragment).getView().findViewById(R.id.loading_walls_sign)!=null && ((Fragment)wallListFragment).getView().findViewById(R.id.error_loading_walls)!=null && ((Fragment)wallListFragment).getView().findViewById(R.id.list_view)!=null){
					((Fragment)wallListFragment).getView().findViewById(R.id.loading_walls_sign).setVisibility(View.INVISIBLE);
					((Fragment)wallListFragment).getView().findViewById(R.id.error_loading_walls).setVisibility(View.VISIBLE);
					((Fragment)wallListFragment).getView().findViewById(R.id.list_view).setVisibility(View.INVISIBLE);
				}
			}
        };

        // A controller separate from the switchController field, shared by both loaders.
        SwitchWallController wallSwitcher = new SwitchWallController(this);
        WallLoaderRunnable wallLoaderRunnable = new WallLoaderRunnable(errorLoadingWallsHandler, wallsLoadedHandler, wallSwitcher, usePublicWalls, usePrivateWalls, false);
        WallLoaderRunnable wallLoaderRunnable2 = new WallLoaderRunnable(errorLoadingWallsHandler, wallsLoadedHandler, wallSwitcher, usePublicWalls, usePrivateWalls, true);
	    Thread wallLoader = new Thread(wallLoaderRunnable);
	    Thread wallLoader2 = new Thread(wallLoaderRunnable2);
		((Fragment)wallListFragment).getView().findViewById(R.id.loading_walls_sign).setVisibility(View.VISIBLE);
		((Fragment)wallListFragment).getView().findViewById(R.id.error_loading_walls).setVisibility(View.INVISIBLE);
		((Fragment)wallListFragment).getView().findViewById(R.id.list_view).setVisibility(View.INVISIBLE);
        wallLoader.start();
        wallLoader2.start();

	}
	
	private class WallLoaderRunnable implements Runnable {
		private android.os.Handler errorLoadingWallsHandler;
		private android.os.Handler wallsLoadedHandler;
		private SwitchWallController wallSwitcher;
		private boolean usePublicWalls;
		private boolean usePrivateWalls;
		private boolean loadFromServer;

		public WallLoaderRunnable(android.os.Handler errorLoadingWallsHandler, android.os.Handler wallsLoadedHandler, SwitchWallController wallSwitcher, boolean usePublicWalls, boolean usePrivateWalls, boolean loadFromServer) {
			this.errorLoadingWallsHandler = errorLoadingWallsHandler;
			this.wallSwitcher = wallSwitcher;
			this.wallsLoadedHandler = wallsLoadedHandler;
			this.usePrivateWalls = usePrivateWalls;
			this.usePublicWalls = usePublicWalls;
			this.loadFromServer = loadFromServer;
		}

		@Override
		public void run() {
			// Waits up to 33 × 300 ms = 9.9 s. If validation is still running after that, the
			// error views are shown instead of loading.
			waitValidationInProgress();
        	if (WallApplication.getAppContext().isValidationInProgress())
        		errorLoadingWallsHandler.sendEmptyMessage(0);
        	else {
        		final ArrayList<WallInfoParcelable> toDisplay = new ArrayList<WallInfoParcelable>();
				// toDisplay is filled and sent inside onSuccess, and is local to this run, so the
				// two loaders never share a list.
				wallSwitcher.switchWall(new SwitchWallCallback() {
					@Override
					public void onTurningToPublicError() {
						errorLoadingWallsHandler.sendEmptyMessage(0);
					}
					@Override
					public void onLoadRemoteWallsFailed(Throwable e) {
						e.printStackTrace();
					}
					@Override
					public void onSuccess(List<WallInfo> remoteWalls) {
						for (WallInfo wi: remoteWalls)
							toDisplay.add(new WallInfoParcelable(wi));
						Bundle bundle = new Bundle();
						// The "wallinfos" key must match the key that wallsLoadedHandler reads.
						bundle.putParcelableArrayList("wallinfos", toDisplay);
						Message msg = new Message();
						msg.setData(bundle);
						wallsLoadedHandler.sendMessage(msg);
					}
				}, usePublicWalls, usePrivateWalls, loadFromServer);
        	}
			
		}
	}

	public void showWallInfoInput(final WallListFragment wallListFragment) {
		final EditText input = new EditText(ManageWallsActivity.this);
		final AsyncTask<Void, Void, Bundle> asyncTask = 
			new AsyncTask<Void, Void, Bundle>() {
	    		@Override
	    		protected Bundle doInBackground(Void... objects) {
	    			// Waits like the loaders, but proceeds even if validation is still running.
	    			waitValidationInProgress();
						Bundle bundle = new Bundle();
						String name = input.getText().toString();
						bundle.putString("name", name);
						try {
								ServerProxy srv = WallApplication.getAppContext().getServerProxy();
								WallInfo wallInfo = new WallInfo();
								wallInfo.setName(name);
								wallInfo.setPath(WallItemsRepository.DEFAULT_BACKGROUND_PATH);
								bundle.putString("path", wallInfo.getPath());

								StatusInfo statusInfo = srv.createWall(wallInfo);
								// Success requires a non-null status of SEND_OK.
								boolean success = statusInfo != null && statusInfo.getStatus().equals(com.zaldefen.livewall.common.Status.SEND_OK);
								
								// On the Public tab, the new wall is also opened through
								// PublicProxy.
								if (success && wallListFragment.usePublicWalls()){
									PublicProxy publicProxy = WallApplication.getAppContext().getPublicProxy(); 
									publicProxy.open(statusInfo.getId());
								}
								
								bundle.putBoolean("success", success);
								// If createWall returned null or anything above threw, the
								// exception is caught, "success" stays unset, and onPostExecute
								// shows the failure toast.
								bundle.putLong("id", statusInfo.getId());
								bundle.putBoolean("isPublic", wallListFragment.usePublicWalls());

						}catch (Exception e){
							Log.e("Ludus", "Failed to create a wall: " + name, e);

						}
						return bundle;
					}
					@Override
               	 	protected void onPostExecute(Bundle bundle) {
						String name = bundle.getString("name");
						boolean success = bundle.getBoolean("success", false);
						// getLong defaults to 0 when "id" is missing. It is only used when success
						// is true.
						Long id = bundle.getLong("id");
						if (success) {
							// The new wall is built locally as owned by the current user,
							// connected, loaded from the server and selected, then switched to.
							LocalWall wi = new LocalWall();
							wi.setWallId(id);
							wi.setName(name);
							wi.setPath(bundle.getString("path"));
							wi.setIsPublic(bundle.getBoolean("isPublic"));
							wi.setOwnerId(WallApplication.getAppContext().getUserInfo().getId());
							wi.setOwnerName(WallApplication.getAppContext().getUserInfo().getFullName());
							wi.setIsLoadedFromServer(true);
							wi.setIsConnected(true);
							wi.setSelected(true);
							switchWall(wi, wallListFragment);
						} else
							Toast.makeText(ManageWallsActivity.this, 
									"Could not create wallpaper. Please check your network connection. ", 
									Toast.LENGTH_LONG).show();
					}
	    	};
	    AlertDialog wallNameInput = new AlertDialog.Builder(this).setTitle("Create new wallpaper").setMessage("Enter name of wallpaper").setView(input)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int whichButton) {
		    			((Fragment)wallListFragment).getView().findViewById(R.id.loading_walls_sign).setVisibility(View.VISIBLE);
		    			((Fragment)wallListFragment).getView().findViewById(R.id.list_view).setVisibility(View.INVISIBLE);
                        // offerSignIn returning true means sign-in is underway. The task is then
                        // parked and run from onActivityResult.
                        boolean inProgress = WallApplication.getAppContext().offerSignIn(ManageWallsActivity.this, true);
                        if (!inProgress)
                        	asyncTask.execute();
                        else
                            expectingFbSignIn = asyncTask;
					}
                }).show();
	}
	
	private void waitValidationInProgress(){
		// Polls validation every 300 ms for at most 33 rounds, about 9.9 s. An interrupt is
		// ignored and polling continues.
		for (int i = 0; i < 33; i++){
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
	    	if (!WallApplication.getAppContext().isValidationInProgress())
	    		break;
		}
	}
    private void switchWall(LocalWall wi, final WallListFragment wallListFragment) {
		// The waiting sign is shown before the adapter starts the switch.
		switchController.showWaitingSign(true);
    	wallListFragment.getWallListAdapter().switchWall(wi);
	}

    protected SwitchWallController getSwitchController() {
    	return this.switchController;
    }

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // on tab selected
        // show respected fragment view
        viewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	/**
	 * Holds at most one parked creation task. It is cleared after one result, since an AsyncTask
	 * can execute only once.
	 */
	private AsyncTask<Void, Void, Bundle> expectingFbSignIn;
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (expectingFbSignIn != null) {
            // Only RESULT_FIRST_USER runs the parked task. Any other result discards it.
            if (resultCode == RESULT_FIRST_USER)
            	expectingFbSignIn.execute();
            // Cleared whatever the result, so a later result never runs a stale task.
            expectingFbSignIn = null;
        }
        // RESULT_CANCELED returns to the Public tab. RESULT_OK closes this activity.
        if (resultCode == RESULT_CANCELED) {
            viewPager.setCurrentItem(0);
        	
        } else if (resultCode == RESULT_OK)
			finish();

    }

	
}
