/*
 * Lets the user pick friends to share a wall with and returns them to the caller. onCreate takes
 * the wall id from the intent or from the current wall, sets up the list, filter box and share
 * button, offers sign-in, then calls populateList. populateList loads the friends and the wall's
 * members on background threads. It passes the results to three Handlers bound to the UI thread,
 * which switch between the loading sign, the error text and the list. A RESULT_FIRST_USER result
 * starts ReloaderThread, which waits for user info and runs populateList again.
 */
package com.zaldefen.livewall.client.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.LudusAbstractActivity;
import com.zaldefen.livewall.client.ServerUtilities;
import com.zaldefen.livewall.client.TheWallActivity;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.analytics.GAHelper;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.util.UserInfoParcelable;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.util.ArrayList;
import java.util.List;

public class FriendsListActivity extends LudusAbstractActivity {

    public static final String EXTRA_WALL_ID = "EXTRA_WALL_ID";
    public static final int FRIENDS_LIST_RETRY = 4;

    /**
     * The wall whose members are shown. The value -1 makes populateList publish the wall instead
     * of loading members.
     */
    private Long wallId;
    private UserListAdapter adapter;

    /**
     * Set in onDestroy and polled by ReloaderThread, so its wait loop stops once the activity is
     * gone.
     */
    private volatile boolean mustExit;
    /**
     * Created with the activity on the UI thread, so this handler and the others run their view
     * changes there.
     */
    private android.os.Handler friendsLoadedHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            findViewById(R.id.friends_list).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_users_sign).setVisibility(View.INVISIBLE);
            adapter.addItems(data.<UserInfoParcelable>getParcelableArrayList("friends"));
            adapter.notifyDataSetChanged();
        }
    };
    private android.os.Handler membersOfWallLoadedHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            ArrayList<UserInfoParcelable> members = msg.getData().getParcelableArrayList("members");
            // Names are joined with ', ' only between them. With no members, the text ends in the
            // invite message instead.
            final StringBuilder sb = new StringBuilder("Already members of this wall: ");
            final int MAX_CHARS = 200;
            int counter = 0;
            for (UserInfoParcelable userInfoParcelable : members) {
                sb.append(userInfoParcelable.getName());
                counter++;
                if (counter < members.size()) {
                    sb.append(", ");
                }
            }
            if (counter == 0) {
                sb.append("noone. Invite friends and have fun!");
            }
            TextView membersTV = (TextView) findViewById(R.id.members_list_view);
            String text = new String(sb);
            // Long text is cut to MAX_CHARS - 1 characters plus '...', 202 characters in all.
            // Tapping the view then shows the full text in a toast.
            if (text.length() > MAX_CHARS) {
                text = text.substring(0, MAX_CHARS - 1) + "...";
                membersTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getApplicationContext(), new String(sb), Toast.LENGTH_LONG).show();
                    }
                });
            }
            membersTV.setText(text);
        }
    };
    private android.os.Handler errorHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Used both when no user info is available and for any failure while loading.
            findViewById(R.id.loading_users_sign).setVisibility(View.INVISIBLE);
            findViewById(R.id.error_loading_users).setVisibility(View.VISIBLE);
            findViewById(R.id.friends_list).setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getLong returns 0 when extras exist but lack this key.
            wallId = extras.getLong(EXTRA_WALL_ID);
        } else {
            // Otherwise, use the current wall:
            wallId = WallItemsRepository.getInstance().getWallId();
        }

        setContentView(R.layout.friends_list);

        List<UserInfo> users = new ArrayList<UserInfo>();

        adapter = new UserListAdapter(this, users);
        ListView list = (ListView) findViewById(R.id.friends_list_view);
        list.setAdapter(adapter);

        findViewById(R.id.share_with_selected_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                ArrayList<UserInfoParcelable> selectedFriends = adapter.getSelectedUsers();
                resultIntent.putParcelableArrayListExtra(TheWallActivity.SELECTED_FRIENDS, selectedFriends);
                setResult(RESULT_OK, resultIntent);
                finish();
            }
        });

        TextView filterBox = (TextView) findViewById(R.id.filterbox);
        filterBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The filter is applied again on every edit, then the list redraws.
                adapter.setFilter(editable.toString());
                adapter.notifyDataSetChanged();
            }
        });

        // trigger the sign-in dialog if necessary and reload
        WallApplication.getAppContext().offerSignIn(this, true);

        // Loading starts at once, even while sign-in may still be in progress, because
        // populateList waits for user info itself.
        populateList();

    }

    private void populateList() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    WallApplication ludus = WallApplication.getAppContext();
                    UserInfo userInfo = null;
                    if ((userInfo = ludus.getUserInfo()) == null) {
                        // wait up to 30 seconds for the user info while a valid token exists
                        if (ludus.hasValidToken()) {
                            // Polls every 500 ms for up to 30 s, 60 tries in all. An interrupt
                            // only cuts one sleep short. Without a valid token there is no wait at
                            // all.
                            for (int i = 0; i < 30 * 1000; i += 500) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                }
                                if ((userInfo = ludus.getUserInfo()) != null)
                                    break;
                            }
                        }
                        // No user info after waiting, or no token, so the error view is shown and
                        // nothing is loaded.
                        if (userInfo == null) {
                            errorHandler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // A wall id of -1 publishes the wall on its own thread and leaves the members
                    // text unchanged. Any other id loads the members separately and reports them
                    // to membersOfWallLoadedHandler.
                    if (wallId == -1) {
                        Thread runner = new Thread() {
                            @Override
                            public void run() {

                                try {
                                    ServerUtilities.publishWallOnServer();

                                } catch (Exception e) {
                                    Log.e("Ludus", "Failed to publish a private wall: ", e);

                                }
                            }
                        };
                        runner.start();
                    } else {
                        Thread membersListLoaderThread = ServerUtilities.
                                createMembersListLoaderThread(wallId, membersOfWallLoadedHandler, null);
                        membersListLoaderThread.start();
                    }

                    // Friends load on this thread in both branches above. They reach the UI as
                    // parcelables in a Bundle.
                    ServerProxy srv = ludus.getServerProxy();
                    List<UserInfo> friends = srv.getFriends().getUserInfos();
                    ArrayList<UserInfoParcelable> friendsParc = new ArrayList<UserInfoParcelable>();
                    for (UserInfo friend : friends) {
                        friendsParc.add(new UserInfoParcelable(friend));
                    }
                    Bundle data = new Bundle();
                    data.putParcelableArrayList("friends", friendsParc);
                    Message msg = new Message();
                    msg.setData(data);
                    friendsLoadedHandler.sendMessage(msg);
                } catch (Throwable t) {
                    // Any failure, including runtime errors from the server calls, switches to the
                    // error view.
                    t.printStackTrace();
                    errorHandler.sendEmptyMessage(0);
                }
            }
        });

        // These view changes need the UI thread, so populateList must be called from it, as
        // ReloaderThread does through runOnUiThread.
        findViewById(R.id.loading_users_sign).setVisibility(View.VISIBLE);
        findViewById(R.id.error_loading_users).setVisibility(View.INVISIBLE);
        findViewById(R.id.friends_list).setVisibility(View.INVISIBLE);

        thread.start();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells a waiting ReloaderThread to stop at its next poll.
        mustExit = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_FIRST_USER reloads once user info is ready. Any other result closes the activity.
        if (resultCode == RESULT_FIRST_USER) {
            findViewById(R.id.loading_users_sign).setVisibility(View.VISIBLE);
            findViewById(R.id.error_loading_users).setVisibility(View.INVISIBLE);
            findViewById(R.id.friends_list).setVisibility(View.INVISIBLE);
            reloader.start();
        } else {
            finish();
        }
    }

    /**
     * Created with the activity and started only from onActivityResult.
     */
    private Thread reloader = new ReloaderThread();

    private class ReloaderThread extends Thread {
        @Override
        public void run() {
            // Polls every 500 ms until user info with a non-null getFbId exists. It exits on
            // interrupt or when mustExit is set.
            while (WallApplication.getAppContext().getUserInfo() == null ||
                    WallApplication.getAppContext().getUserInfo().getFbId() == null) {
                try {
                    Thread.sleep(500);
                    if (mustExit)
                        return;
                } catch (InterruptedException e) {
                    return;
                }
            }
            // populateList changes views, so it runs on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    populateList();
                }
            });
        }
    }
}
