/*
 * Runs the wall editor screen: onCreate wires each toolbar button to a dialog, a sub-activity or a
 * background task, and each of these changes the shared WallItemsRepository singleton or static
 * WallPainter fields and then invalidates the wall view. Sub-activity results come back through
 * onActivityResult, which branches on the request code. initFromIntent picks the wall to show: a
 * bundle in the intent starts a save-then-switch sequence on a worker thread if the user is signed
 * in, or queues it behind sign-in if not. A MANAGE_WALLS result leads to loadWallFromDB and then
 * loadItemsFromDB, which restores stored items on its own thread and sets loadingWallInProgress
 * while it runs. While the animation toggle is on, DrawRunnerThread steps item animations and
 * posts repaint requests to the UI thread through handler.
 */
package com.zaldefen.livewall.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.analytics.GAHelper;
import com.zaldefen.livewall.client.db.Database;
import com.zaldefen.livewall.client.db.DatabaseFactory;
import com.zaldefen.livewall.client.db.Param;
import com.zaldefen.livewall.client.dialogs.AboutDialog;
import com.zaldefen.livewall.client.dialogs.BackgroundSelectionActivity;
import com.zaldefen.livewall.client.dialogs.EditorHelpActivity;
import com.zaldefen.livewall.client.dialogs.EffectsPickerDialog;
import com.zaldefen.livewall.client.dialogs.FontPickerDialog;
import com.zaldefen.livewall.client.dialogs.FriendsListActivity;
import com.zaldefen.livewall.client.dialogs.ImageSelectionActivity;
import com.zaldefen.livewall.client.dialogs.ManageWallsActivity;
import com.zaldefen.livewall.client.dialogs.SaveWallCallback;
import com.zaldefen.livewall.client.dialogs.ShareChooserDialog;
import com.zaldefen.livewall.client.dialogs.SwitchWallCallback;
import com.zaldefen.livewall.client.dialogs.SwitchWallController;
import com.zaldefen.livewall.client.dialogs.TextBubbleSettingsDialog;
import com.zaldefen.livewall.client.dialogs.TransparentProgressDialog;
import com.zaldefen.livewall.client.graphics.IconWallItem;
import com.zaldefen.livewall.client.graphics.LocalWall;
import com.zaldefen.livewall.client.graphics.LocalWallItem;
import com.zaldefen.livewall.client.graphics.RemoveItemWallAction;
import com.zaldefen.livewall.client.graphics.UserAddedWallAction;
import com.zaldefen.livewall.client.graphics.WallItem;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.graphics.WallPainter;
import com.zaldefen.livewall.client.graphics.transformer.WallItemTransformer;
import com.zaldefen.livewall.client.jobs.SignInJob;
import com.zaldefen.livewall.client.jobs.SwitchWallNotificationJob;
import com.zaldefen.livewall.client.share.Sharing;
import com.zaldefen.livewall.client.util.ControllerCentral;
import com.zaldefen.livewall.client.util.MemoryInspector;
import com.zaldefen.livewall.client.util.UserInfoParcelable;
import com.zaldefen.livewall.common.CounterInfo;
import com.zaldefen.livewall.common.WallInfo;
import com.zaldefen.livewall.connect.server.ServerProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.zaldefen.livewall.client.dialogs.ColorPickerDialog;

import org.jboss.capedwarf.common.tools.IOUtils;

/**
 * Mode-change callbacks arrive through ControllerCentral, with which onCreate registers this
 * activity.
 */
public class TheWallActivity extends MainLudusActivity implements ControllerCentral.ModeChangeListener
{
    /**
     * Dialog IDs passed to showDialog and mapped to dialogs in onCreateDialog. They are separate
     * from the activity request codes below, so equal numbers in the two sets do not clash.
     */
    private static final int COLOR_DIALOG_ID = 0;
    private static final int EFFECTS_DIALOG_ID = 1;
    private static final int BRUSH_SIZE_DIALOG_ID = 2;
    private static final int FONT_DIALOG_ID = 3;
    private static final int TEXT_SETTINGS_DIALOG_ID = 4;
    private static final int DELETE_ALL_DIALOG_ID = 6;

    /**
     * Animation thread for the current run. The animation toggle and onResume replace it with a
     * new thread, and onPause or unchecking the toggle stop it.
     */
    private DrawRunnerThread drawRunner;
    /**
     * Runs on the UI thread. DrawRunnerThread sends it an empty message after each animation pass,
     * and it invalidates the wall view.
     */
    private Handler handler;

	public static final String SELECTED_IMAGE = "SELECTED_IMAGE";
	/**
	 * Request codes for startActivityForResult. onActivityResult tells the returning screen apart
	 * by these values, so each must stay distinct.
	 */
	private static final int BACKGROUND_REQUEST = 0;
	private static final int IMAGE_REQUEST = 1;
	private static final int ICON_REQUEST = 2;
	private static final int MANAGE_WALLS = 4;
    /**
     * Public so that other classes can start the friends screen with the same request code and
     * have onActivityResult handle the result.
     */
    public static final int SELECTING_FRIENDS = 3;
	public static final String SELECTED_FRIENDS = "SELECTED_FRIENDS";
    /**
     * Key for a wall id. It is read from the "bundle" extra in initFromIntent and from the result
     * intent of wall management.
     */
    public static final String SELECTED_WALL_ID = "wallId";

    /**
     * Set while the items of a wall are being loaded from the database.
     */
	private volatile boolean loadingWallInProgress;

    /**
     * Sets the static WallPainter.type before handing the tool to the superclass, so painting code
     * that reads the static field sees the new tool.
     */
    @Override
    public void setActiveTool(int tool)
    {
        WallPainter.type = tool;
        super.setActiveTool(tool);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before the superclass onCreate runs, so view lookups made during that
        // call can find this layout.
        setContentView(R.layout.thewall);

        super.onCreate(savedInstanceState);

		// Created on the UI thread during onCreate, so messages sent by the animation thread are
		// handled here and the invalidate call runs on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				findViewById(R.id.thewall_main).invalidate();
				super.handleMessage(msg);
			}
		};

        // Registers this activity for mode-change callbacks on the process-wide ControllerCentral
        // instance.
        ControllerCentral.getInstance().addModeChangeListener(this);

        Button overflowButton = (Button) findViewById(R.id.menuOverflowButton);
        overflowButton.setOnClickListener(createOverflowListener());

        Button shrinkButton = (Button) findViewById(R.id.shrinkButton);
        shrinkButton.setOnClickListener(createShrinkButtonListener());

        Button expandButton = (Button) findViewById(R.id.expandButton);
        expandButton.setOnClickListener(createExpandButtonListener());

        // Opens the built-in image picker. Its result comes back as ICON_REQUEST with the image in
        // the SELECTED_IMAGE extra.
        Button selectBuiltInImageButton = (Button) findViewById(R.id.selectBuiltInImageButton);
        selectBuiltInImageButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(getBaseContext(), ImageSelectionActivity.class);
                startActivityForResult(intent, ICON_REQUEST );
            }
        });

        // Opens the system gallery picker. The chosen content URI comes back as IMAGE_REQUEST and
        // is resolved to a file path on a background thread.
        Button selectFromDiskButton = (Button) findViewById(R.id.selectFromDiskButton);
        selectFromDiskButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                Intent intent = new Intent(Intent.ACTION_PICK,  android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, IMAGE_REQUEST );
            }
        });

        // Confirming an image pins the floating item, which is the one being positioned, onto the
        // wall.
        Button confirmImageButton = (Button) findViewById(R.id.confirmImageButton);
        confirmImageButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                findViewById(R.id.imageSettingsButtons).invalidate();
                ((TheWallView)findViewById(R.id.thewall_main)).pinFloatingItem();
            }
        });

        // Cancelling an image calls deleteFloatingItem on the wall view, while cancelling text
        // calls cancelFloatingItem.
        Button cancelImageButton = (Button) findViewById(R.id.cancelImageButton);
        cancelImageButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                WallItemsRepository.getInstance().getFloatingItem();
                findViewById(R.id.imageSettingsButtons).invalidate();
                ((TheWallView)findViewById(R.id.thewall_main)).deleteFloatingItem();
            }
        });

        Button confirmTextButton = (Button) findViewById(R.id.confirmTextButton);
        confirmTextButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                findViewById(R.id.textSettingsButtons).invalidate();
                ((TheWallView)findViewById(R.id.thewall_main)).pinFloatingItem();
            }
        });

        Button cancelTextButton = (Button) findViewById(R.id.cancelTextButton);
        cancelTextButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                WallItemsRepository.getInstance().getFloatingItem();
                findViewById(R.id.textSettingsButtons).invalidate();
                ((TheWallView)findViewById(R.id.thewall_main)).cancelFloatingItem();
            }
        });

        Button lineSizeButton = (Button) findViewById(R.id.lineSizeButton);
        lineSizeButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                showDialog(BRUSH_SIZE_DIALOG_ID);
            }
        });

        // Each check starts a new DrawRunnerThread, and each uncheck calls doStop on the thread
        // stored last.
        final ToggleButton runAnimationButton = (ToggleButton) findViewById(R.id.runAnimationButton);
        runAnimationButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                if (runAnimationButton.isChecked())
                {
                    drawRunner = new DrawRunnerThread();
                    drawRunner.start();
                }
                else
                {
                    drawRunner.doStop();
                }
                
            }
        });

        Button textSettingsButton = (Button) findViewById(R.id.textSettingsButton);
        textSettingsButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                showDialog(TEXT_SETTINGS_DIALOG_ID);
            }
        });

        Button lineColorButton = (Button) findViewById(R.id.lineColorButton);
        lineColorButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                showDialog(COLOR_DIALOG_ID);
            }
        });

        Button drawEffectsButton = (Button) findViewById(R.id.drawEffectsButton);
        drawEffectsButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                showDialog(EFFECTS_DIALOG_ID);
            }
        });

        // Changing the background is refused when the active wall is public and its owner id
        // differs from the signed-in user's id. For example, a public wall owned by user 7, opened
        // by user 9, shows the toast. Private walls and public walls owned by the user open the
        // background picker.
        Button changeBackgroundButton = (Button) findViewById(R.id.changeBackgroundButton);
        changeBackgroundButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View view)
            {
                if(WallItemsRepository.getInstance().isPublic() && !WallItemsRepository.getInstance().getActiveWallOwnerId().equals(WallApplication.getAppContext().getUserInfo().getId()))
                {
                    Activity self = TheWallActivity.this;
                    Toast toast = Toast.makeText(self.getBaseContext(), 
                           "You can't edit other users public walls. But you can make a public wall and then you can edit it.", Toast.LENGTH_LONG);
                    toast.show();
                }
                else 
                {
                    Intent intent = new Intent(getBaseContext(), BackgroundSelectionActivity.class);
                    startActivityForResult(intent, BACKGROUND_REQUEST );
                }
            }
        });
        
        Button deleteAllButton = (Button) findViewById(R.id.deleteAllButton);
        deleteAllButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showDialog(DELETE_ALL_DIALOG_ID);
            }
        });

        // Undo cancels any floating item on the UI thread first. It then removes the last item in
        // the background while a progress dialog is shown.
        Button undoButton = (Button) findViewById(R.id.undoButton);
        undoButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view)
            {
                ((TheWallView)findViewById(R.id.thewall_main)).cancelFloatingItem();

                AsyncTask asyncTask = new AsyncTask() {

                    final TransparentProgressDialog progress = new TransparentProgressDialog(TheWallActivity.this);

                    @Override
                    protected void onPreExecute() {
                        progress.show();
                        super.onPreExecute();
                    }

                    protected Void doInBackground(Object... _void) {
                        try {
                            // Short pause after the progress dialog is shown. An interrupt is only
                            // printed, and the undo still goes ahead.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // A null result means there was nothing to undo, and then neither the
                        // database nor the server is touched.
                        WallItem removed = WallItemsRepository.getInstance().undoLastItem();
                        if (removed != null)
                        {
                            // The removed item is deleted from the local database and a
                            // RemoveItemWallAction with its UUID and the current wall id is
                            // posted, so the server copy of the wall also drops it.
                            LocalWallItem localWallItem = removed.asLocalWallItem();
                            Database database = DatabaseFactory.getInstance();
                            database.delete(localWallItem);
                            ServerUtilities.postItem(new RemoveItemWallAction(removed.getUUID(), WallItemsRepository.getInstance().getWallId()));
                        } 
                        return null;
                    }

                    // Runs on the UI thread after the background work. It repaints the wall and
                    // the top menu and then closes the progress dialog.
                    @Override
                    protected void onPostExecute(Object _void) {
                        findViewById(R.id.thewall_main).invalidate();
	            		findViewById(R.id.topMenuButtons).invalidate();
                        progress.dismiss();
                        super.onPostExecute(_void);
                    }
                };
                asyncTask.execute();
            }
        });

        Button shareButton = (Button) findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Dialog dialog = new ShareChooserDialog(TheWallActivity.this);
                dialog.show();
            }
        });

        // A failed snapshot share is reported as an IOException, which is logged and shown to the
        // user as a toast, so the click never throws.
        Button snapshotButton = (Button) findViewById(R.id.snapshotButton);
        snapshotButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Sharing.shareSnapshot(TheWallActivity.this);
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                    Toast.makeText(TheWallActivity.this, "Failed to share the snapshot", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Wall management is blocked while loadItemsFromDB is restoring a wall, because a new
        // selection would start a second load into the same repository.
        Button manageWallsButton = (Button) findViewById(R.id.manageWallsButton);
        manageWallsButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!loadingWallInProgress) {
                    Intent intent = new Intent(getBaseContext(), ManageWallsActivity.class);
                    startActivityForResult(intent, MANAGE_WALLS);
                }
                else {
                    Toast un = Toast.makeText(TheWallActivity.this,"Wait for this wall to finish loading.",Toast.LENGTH_SHORT);
                    un.show();
                }
            }
        });

        Button helpButton = (Button) findViewById(R.id.helpButton);
        helpButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getBaseContext(), EditorHelpActivity.class);
                startActivity(intent);
            }
        });

        Button aboutButton = (Button) findViewById(R.id.aboutButton);
        aboutButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AboutDialog about = new AboutDialog(TheWallActivity.this);
                about.show();
                
            }
        });

        // The intent that created the activity decides which wall is shown. The same method runs
        // again for later intents in onNewIntent.
        initFromIntent(getIntent());

        // Runs after the intent is processed. It only shows something on the first launch recorded
        // in preferences.
        showHelpDialog();
    }

    /**
     * Called when the activity is already running and receives a new intent. That intent can ask
     * to switch to another wall.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        initFromIntent(intent);
        resetTitle(); // TODO active wall name probably not loaded here automatically
    }


    /**
     * Takes the target wall from the "bundle" extra. With no bundle it calls loadWallFromDB(-1),
     * which only logs because the id is not positive. With a bundle whose wall id equals the
     * repository's current wall id, it returns without doing anything.
     */
    private void initFromIntent(Intent intent)
    {
        // Loading the wall
        final Bundle bundle = intent.getBundleExtra("bundle");
        if(bundle != null)
        {
            // Bundle.getLong yields 0 when the key is absent. The value is boxed so it can be
            // compared with the repository's Long wall id.
            final Long wallId = bundle.getLong(SELECTED_WALL_ID);

            // Do nothing for the same wall
            if(WallItemsRepository.getInstance().getWallId().equals(wallId))
                return;

            Log.d("Ludus", "WallApplication.getAppContext().getUserInfo() = " + (WallApplication.getAppContext().getUserInfo() != null ? WallApplication.getAppContext().getUserInfo().getId() : null));
            // The user counts as signed in only when the user info and its id are both non-null
            // and the id is not -1. Otherwise the intent is stored on SwitchWallNotificationJob,
            // that job is queued behind SignInJob, and sign-in is offered, so the switch resumes
            // after sign-in.
            if( WallApplication.getAppContext().getUserInfo() != null && WallApplication.getAppContext().getUserInfo().getId() != null && !WallApplication.getAppContext().getUserInfo().getId().equals(-1L) )
            {
                // The handlers below are created on the calling UI thread. The save callback may
                // run on the worker thread, so it sends messages and lets the handlers change the
                // UI.
                final SwitchWallController switchController = new SwitchWallController(this);

                // Shows the text carried under the "msg" key as a long toast.
                Handler errorSwitching = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        Toast.makeText(TheWallActivity.this, msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
                    }
                };

                // Progress values travel in Message.what, through sendEmptyMessage from the
                // callback, and are applied to the switch controller's progress display.
                final Handler progressHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        switchController.setProgressValue(msg.what);
                    }
                };

                // Carries the progress maximum in Message.what in the same way as the progress
                // value.
                final Handler maxHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        switchController.setProgressMax(msg.what);
                    }
                };

                // Last step of a switch. It feeds the bundle into onActivityResult as a successful
                // MANAGE_WALLS result, so the wall is loaded along that path. When the bundle
                // names an actor, it then shows a join toast, for example "You have joined Ann on
                // 'Trip'".
                final Handler finalizeHandler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        // Handing the notification info over as a wall management result
                        TheWallActivity.this.onActivityResult(MANAGE_WALLS, Activity.RESULT_OK, UserAddedWallAction.setOnIntent(intent, bundle));

                        // Displaying notification
                        String from = bundle.getString("actorFullName");
                        String wallTitle = bundle.getString("wallTitle");

                        if(from != null)
                        {
                            Toast.makeText(TheWallActivity.this,  "You have joined " + from + (wallTitle != null? " on '" + wallTitle + "'" : ""),
                                                            Toast.LENGTH_LONG).show();
                        }
                    }
                };


                // Order of a switch: save the current wall, then on success call switchWall, then
                // on its success run finalizeHandler. A failed save hides the waiting sign and
                // reports through errorSwitching.
                SaveWallCallback callback = new SaveWallCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        switchWall(switchController, errorSwitching, finalizeHandler);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        switchController.showWaitingSign(false);
                        Message msg = new Message();
                        msg.getData().putString("msg", "Failed to save current wall content!");
                        errorSwitching.sendMessage(msg);
                    }

                    @Override
                    public void setProgressMax(int max)
                    {
                        maxHandler.sendEmptyMessage(max);
                    }

                    @Override
                    public void setProgress(int progress)
                    {
                        progressHandler.sendEmptyMessage(progress);
                    }
                };                                                              
                
                
                // The waiting sign is shown before the worker starts, and it stays up until the
                // save fails or the switch succeeds.
                switchController.showWaitingSign(true);

                // Saving the current wall runs off the UI thread. Progress and results come back
                // only through the callback.
                Thread switcher = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                WallItemsRepository.getInstance().saveCurrentWallBeforeSwitch(wallId, callback);
                            }
                        });
                switcher.start();


            }
            else
            {
                // We will process sign-in result and then proceed with wall switch
                SwitchWallNotificationJob.getInstance().setIntent(intent);

                // We configure the queue to delay notification job until user signs in
                WallApplication.getAppContext().getQueue().addDependentJob(SwitchWallNotificationJob.getInstance(), SignInJob.getInstance());
                WallApplication.getAppContext().offerSignIn(this, false);
            }
        }
        else
        {
            loadWallFromDB(-1L);
        }
    }

    /**
     * After we save current wall we do switch 
     */
    private void switchWall(final SwitchWallController switchController, final Handler errorSwitching, final Handler finalizeHandler)
    {
        // Of the three callback methods, only onSuccess hides the waiting sign and sends the
        // finalize message. The other two log or report an error.
        switchController.switchWall(new SwitchWallCallback()
        {
            @Override
            public void onTurningToPublicError()
            {
                Message msg = new Message();
                msg.getData().putString("msg", "Failed to upload current wall to the server!");
                errorSwitching.sendMessage(msg);
            }

            @Override
            public void onLoadRemoteWallsFailed(Throwable e)
            {
                // A failed load of the remote wall list is only logged, and the local data is
                // used.
                e.printStackTrace();
                Log.e("Ludus", "Could not connect to server. Using local data instead.");
            }

            @Override
            public void onSuccess(List<WallInfo> walls)
            {
                switchController.showWaitingSign(false);
                finalizeHandler.sendEmptyMessage(0);
            }
        }, true, true, true);
    }
    
    /**
     * This method adds code needed to start the Google Analytics and send data to them
     */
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

    
    /**
     * The preference flag is committed as false before the dialog is built, so the welcome
     * question appears at most once per install even if it is dismissed some other way.
     */
    private void showHelpDialog()
    {
        // The flag is cleared before the dialog is shown, so the welcome dialog appears only once.
        SharedPreferences settings = getSharedPreferences("LUDUS_PREFERENCES", Context.MODE_PRIVATE);
        if (settings.getBoolean("show_welcome_dialog", true))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("show_welcome_dialog", false);
            // commit writes synchronously, so the flag is stored before the dialog is shown.
            editor.commit();
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
            {
                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                      switch (which)
                      {
                          case DialogInterface.BUTTON_POSITIVE:
                              dialog.dismiss();
                              Intent intent = new Intent(getBaseContext(), EditorHelpActivity.class);
                              startActivity(intent);
                              break;

                          case DialogInterface.BUTTON_NEGATIVE:
                              dialog.dismiss();
                              break;
                      }
                      // Runs after either button, so the animated top-menu help follows whether or
                      // not the help screen was opened.
                      showAnimatedHelpForTopMenu();
                  }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.help_show_question, (ViewGroup)getCurrentFocus());

            builder.setView(dialoglayout);
            builder.setPositiveButton("Show help", dialogClickListener);
            builder.setNegativeButton("Ok, I get it", dialogClickListener);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
    
    /**
     * Sets the title from the active wall name alone. reloadTitle may later add the member names.
     */
    public void resetTitle()
    {
        setTitle("Ludus: " + WallItemsRepository.getInstance().getActiveWallName());
    }
    
    @Override
    protected void onResume() {

        super.onResume();

        // The editor only works while the live wallpaper runs. Otherwise it opens LudusActivity
        // and finishes itself.
        if(!WallApplication.getAppContext().isWallpaperRunning())
        {
            Intent intent = new Intent(getBaseContext(), LudusActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            reloadTitle();

            // Orientation dimensions are recalculated on every resume, so a rotation or size
            // change made while paused is picked up.
            WallPainter.recalculateOrientationDimensions(this); // dunno when to do this, now every time

            // Offsets are moved by zero pixels, which keeps the view position while sending it
            // through WallPainter's offset calls again.
            WallPainter.addXOffsetByPixels(0f);
            WallPainter.addYOffsetByPixels(0f);
            // Sends the current static tool through setActiveTool again, so the superclass state
            // matches WallPainter.type after a resume.
            setActiveTool(WallPainter.type);
            initMenus();

            // onPause stopped the animation thread, so a new one is started here if the toggle was
            // left on.
            ToggleButton runAnimationButton = (ToggleButton) findViewById(R.id.runAnimationButton);
            if (runAnimationButton.isChecked())
            {
                drawRunner = new DrawRunnerThread();
                drawRunner.start();
            }

            WallPainter.setShowWaitingSign(false);
        }
    }



    /**
     * Sets the plain title right away. Then, for a real wall id (non-null and not -1), it starts a
     * thread that loads the member list and hands it to a handler created here on the UI thread.
     */
    private void reloadTitle()
    {
        resetTitle();


        // Loading list of members
        final Handler membersOfWallLoadedHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
               // The member list is read from the "members" entry of the message data.
               ArrayList<UserInfoParcelable> memberList = msg.getData().getParcelableArrayList("members");

               StringBuilder sb = new StringBuilder();
               int counter = 0;
               // Joins the names with ", " and no separator after the last one. For example,
               // members Ann, Bob and Cy give "Ann, Bob, Cy".
               for(UserInfoParcelable userInfoParcelable: memberList)
               {
                   sb.append(userInfoParcelable.getName());
                   counter++;
                   if(counter < memberList.size())
                       sb.append(", ");  
               }

                String names = new String(sb);
                
                // Cut members list if it is too long
                if(names.length() > 200)
                {
                    // A list longer than 200 characters is cut to its first 199 characters plus
                    // "...", giving 202 characters.
                    names = names.substring(0, 199) + "...";
                }
                // The title keeps only the wall name when no names were added or the joined text
                // is exactly "null".
                if(sb.length() > 0 && !names.equals("null"))
                    setTitle("Ludus: " + WallItemsRepository.getInstance().getActiveWallName() + " [" + names + "]");
            }
        };


        if(WallItemsRepository.getInstance().getWallId() != null && WallItemsRepository.getInstance().getWallId().longValue() != -1L)
        {
            Thread loaderThread = ServerUtilities.createMembersListLoaderThread(WallItemsRepository.getInstance().getWallId(), membersOfWallLoadedHandler, null);
            loaderThread.start();
        }
    }

    /**
     * Leaving the screen stops the animation thread and cancels any floating item that was not
     * pinned, so a half-placed item is not kept.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        WallPainter.setShowWaitingSign(false);

        if (drawRunner != null)
            drawRunner.doStop();

        ((TheWallView)findViewById(R.id.thewall_main)).cancelFloatingItem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the top-menu selection held in a superclass field, so onRestoreInstanceState can
        // bring it back after the activity is recreated.
        outState.putInt("currentlySelectedTopMenuRadioButton", currentlySelectedTopMenuRadioButton);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentlySelectedTopMenuRadioButton = savedInstanceState.getInt("currentlySelectedTopMenuRadioButton");
    }

    /**
     * Applies the result of each sub-activity started here. finalizeHandler also calls it directly
     * with MANAGE_WALLS to finish a wall switch. Work that reaches the database, files or the
     * server runs in an AsyncTask, and the view is repainted afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Friend selection passes this check whatever its result code, because the friends screen
        // can return FRIENDS_LIST_RETRY to ask for itself to be reopened. Every other request needs
        // RESULT_OK.
        if (resultCode == Activity.RESULT_OK || requestCode == SELECTING_FRIENDS) {

            // The built-in picker returns the image in the SELECTED_IMAGE extra. It becomes the
            // repository's selected image and is placed in the centre of the wall.
            if(requestCode == ICON_REQUEST)
			{
				WallItemsRepository.getInstance().setSelectedImage(data.getStringExtra(SELECTED_IMAGE));
				TheWallView theWallView = (TheWallView)findViewById(R.id.thewall_main);
				theWallView.addSelectedImageToCenter();
			} else if(requestCode == IMAGE_REQUEST)
			{
                // The progress dialog is requested with a delay, so a fast local load finishes
                // without showing it.
                final TransparentProgressDialog progress = new TransparentProgressDialog(this);
                progress.showDelayed(2000); // Show the processing only for longer load times (SLOW network)

				// The background result encodes three outcomes: null when the query returned no
				// row, an empty string when copying the image failed, and otherwise a usable file
				// path.
				final AsyncTask<Uri, Void, String> task = new AsyncTask<Uri, Void, String>() {
					@Override
					protected String doInBackground(Uri... selectedImage) {
                        String filePath = null;

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Asks the media provider for the DATA column, which holds the file path
                        // of the picked image. The cursor is closed in the finally block whether
                        // or not a row was found.
                        Cursor cursor = getContentResolver().query(selectedImage[0], filePathColumn, null, null, null);

                        try {
                            if (!cursor.moveToFirst()) {
                                return filePath;
                            }
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            filePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }

                        // A row whose DATA value is null has no local file. The image is then
                        // copied from its content stream into a temporary .jpg file, and the path
                        // of that copy is used.
                        if (filePath == null)
                        {
                            // Picasa case
                            try
                            {
                                InputStream is = WallApplication.getAppContext().getContentResolver().openInputStream(selectedImage[0]);
                                File file = WallApplication.getAppContext().getStorage().getTempStore().createFile(".jpg");
                                IOUtils.copyAndClose(is, new FileOutputStream(file));
                                filePath = file.getAbsolutePath();
                            } catch (Exception e) {
                                Log.e("Ludus", "Failed to read Picasa resource: " + selectedImage[0], e);
                                // An empty string marks a failed copy, so onPostExecute can tell
                                // it apart from "nothing selected".
                                filePath = "";
                            }
                        }
                        return filePath;
					}
					@Override
					protected void onPostExecute(final String filePath) {

                        progress.dismiss();

                        if(filePath == null) {
                            Toast.makeText(TheWallActivity.this, "Nothing selected", Toast.LENGTH_LONG).show();
                        } else if("".equals(filePath)) {
                            WallItemsRepository.getInstance().cancelFloatingItem();
                            Toast.makeText(TheWallActivity.this, "Failed to load image :( - connectivity issue?", Toast.LENGTH_LONG).show();
                        } else {
                            WallItemsRepository.getInstance().setSelectedImage(filePath);
                            TheWallView theWallView = (TheWallView)findViewById(R.id.thewall_main);
                            // Places the image with a callback that returns null and does nothing
                            // else.
                            theWallView.addSelectedImageToCenter(new Callable() {
                                public Object call() throws Exception {
                                    return null;
                                }
                            });
                        }
					}
				};
				task.execute(data.getData());

			}
            else if(requestCode == BACKGROUND_REQUEST)
			{
                // Changing the background resets the repository, stores the new image path on the
                // active wall, rebuilds the off-screen canvas and saves the wall, all off the UI
                // thread.
                final TransparentProgressDialog progress = new TransparentProgressDialog(this);
                progress.showDelayed(2000); // only for slow network

                AsyncTask<Void, Void, Long> asyncTask = new AsyncTask<Void, Void, Long>() {

                    @Override
                    protected Long doInBackground(Void... _void) {

                        // The id stays -1 on every path, and onPostExecute does not use it.
                        long id = -1;
                        try {
                            // The active wall is taken before resetRepository, so the same wall
                            // object gets the new path and is saved.
                            LocalWall localWall = WallItemsRepository.getInstance().getActiveWall();
                            WallItemsRepository.getInstance().resetRepository(false);

                            localWall.setPath(data.getStringExtra(SELECTED_IMAGE));

                            WallPainter.initOffScreenCanvas(false, true);

                            Database db = DatabaseFactory.getInstance();
                            db.save(localWall);
                        } catch (Exception e) {
                            Log.e("Ludus", "Failed to properly change background: ", e);
                        } finally {
                            progress.dismiss();
                        }
                        // Any exception in the steps above is logged, and the progress dialog is
                        // closed in the finally block either way.
                        return id;
                    }

                    @Override
                    protected void onPostExecute(Long wallId) {
                        // Repaint
                        TheWallView theWallView = (TheWallView)findViewById(R.id.thewall_main);
                        theWallView.invalidate();
                    }
                };
                asyncTask.execute();
            }
            else if (requestCode == SELECTING_FRIENDS)
            {
                // FRIENDS_LIST_RETRY from the friends screen reopens it. RESULT_OK sends invitations
                // to the selected friends.
                if (resultCode == FriendsListActivity.FRIENDS_LIST_RETRY)
                {
                    Intent intent = new Intent(getBaseContext(), FriendsListActivity.class);
                    startActivityForResult(intent, SELECTING_FRIENDS);
                }
                else if (resultCode == Activity.RESULT_OK)
                {
                    // The selected friends arrive as a parcelable list under SELECTED_FRIENDS and
                    // are handed to ServerUtilities for invitations.
                    ArrayList<UserInfoParcelable> friendList = data.getParcelableArrayListExtra(SELECTED_FRIENDS);

                    ServerUtilities.sendInvitations(this, friendList);
                }
            }
            else if (requestCode == MANAGE_WALLS)
            {
                // A missing id reads as 0. Only a positive id is set on the active wall, but
                // loadWallFromDB runs in either case and returns early for 0.
                final long wallId = data.getLongExtra(SELECTED_WALL_ID, 0);
                if (wallId > 0)
                {
                    WallItemsRepository.getInstance().getActiveWall().setWallId(wallId);
                }

                // loadWallFromDB may make server calls, so it runs on an AsyncTask worker instead
                // of the UI thread.
                AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... ignored) {
                        loadWallFromDB(wallId);
                        return null;
                    }
                };
                asyncTask.execute();
            }
        }
    }

    /**
     * Runs on the calling thread. A positive id loads the first stored LocalWall with that id and
     * makes it active, brings it in from the server once if needed, and then starts
     * loadItemsFromDB. A zero or negative id only logs.
     */
    private void loadWallFromDB(long wallId)
    {
        if(wallId <= 0)
        {
            Log.i("Ludus", "Non-positive wallId: " + wallId);
        }
        else
        {
            Database db = DatabaseFactory.getInstance();

            // Walls are matched on their wallId column. When more than one row matches, only the
            // first is used.
            List<LocalWall> localWalls = db.select(LocalWall.class, new Param("wallId", wallId));
            if(localWalls.size() > 0)
            {
                final LocalWall localWall = localWalls.get(0);
                WallItemsRepository.getInstance().setActiveWall(localWall);

                // This method can run on a worker thread, so the toast is posted to the main
                // looper instead of being shown directly.
                if(!localWall.getIsConnected())
                {
                    Handler mainHandler = new Handler(WallApplication.getAppContext().getMainLooper());
                    Runnable myRunnable = new Runnable()
                    {
                       @Override
                       public void run()
                       {
                           Toast.makeText(WallApplication.getAppContext(), "You will receive changes to this wallpaper in the background. Click X in the list of walls to quit receiving.", Toast.LENGTH_SHORT).show();
                       }
                    };
                    mainHandler.post(myRunnable);
                }

                // A null flag counts as not loaded, so the server steps run once per wall until
                // the flag is saved as true.
                if(localWall.getIsLoadedFromServer() == null || !localWall.getIsLoadedFromServer())
                {
                    WallApplication app = WallApplication.getAppContext();
                    ServerProxy srv = app.getServerProxy();

                    // A public wall is first added on the server with the current user's info, and
                    // then the wall is connected.
                    if (localWall.getIsPublic())
                    {
                        srv.add(wallId, app.getUserInfo());
                    }

                    srv.connect(wallId);
                    
                    localWall.setIsConnected(true);
                    
                    // pushWall returns a CounterInfo whose counter and status are logged, for
                    // example "Pushed 12 msgs [OK]".
                    final CounterInfo ci = srv.pushWall(wallId);
                    Log.i("Ludus", String.format("Pushed %s msgs [%s]", ci.getCounter(), ci.getStatus()));

                    // Both flags are saved, so later loads of this wall skip the server steps.
                    localWall.setIsLoadedFromServer(true);
                    localWall.setIsConnected(true);
                    DatabaseFactory.getInstance().save(localWall);
                }
            }

            // Items are loaded for any positive id, even when no wall row matched.
            loadItemsFromDB(wallId);
        }
    }

    /**
     * Restores the stored items of one wall into the repository on a new thread. It sets
     * loadingWallInProgress for the whole load and posts repaints through handlers, because this
     * thread cannot touch views.
     */
    private void loadItemsFromDB(final long wallId)
    {
        Thread imageLoader = new Thread(new Runnable()
        {
            @Override
            public void run() {
				// The flag is set inside the thread and cleared in its finally block, so it is
				// cleared even when the load throws.
				loadingWallInProgress = true;
                try
                {
                    // Load items
                    WallPainter.resetObjects(true);

                    // Items are selected by wallId and sorted with LocalWallItem's own ordering
                    // before they are added.
                    Database database = DatabaseFactory.getInstance();
                    List<LocalWallItem> itemsToRestore = database.select(LocalWallItem.class, new Param("wallId", wallId));

                    Collections.sort(itemsToRestore);
                    int counter = 0;
                    for(LocalWallItem lwi: itemsToRestore)
                    {
                        WallItem wallItem = lwi.getWallItem();
                        wallItem.setWallId(wallId);

                        wallItem.setCreationTime(lwi.getCreationTime());
                        wallItem.setPersistId(lwi.getPk());
                        wallItem.setLocal(Boolean.TRUE.equals(lwi.getLocal()));



                        // counter is 1 for the first item. Items 3, 6, 9 and so on trigger a
                        // repaint, so the wall fills in gradually.
                        counter++;
                        // The fourth argument is true only for every third item, and only while
                        // MemoryInspector reports low memory. For example, with memory low, items
                        // 3 and 6 of 7 pass true.
                        WallItemsRepository.getInstance().addItem(wallItem
                                                              , false
                                                              , false
                                                              , MemoryInspector.isRunningLowOnMemory() && counter % 3 == 0
                                                              , true
                                                              );

                        if(counter % 3 == 0)
                            repaintHandler.sendEmptyMessage(0);
                    }
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    repaintTitleHandler.sendEmptyMessage(0); // titles are loaded first in a separate thread so it needs invalidation of it's own
                    repaintHandler.sendEmptyMessage(0); // items are reloaded to be repainted in a separate thread than the UI, so needs invalidation too
					// Cleared last, after both repaint messages are queued, so wall management
					// reopens only after the final repaint request.
					loadingWallInProgress = false;
                }
            }
        });

        imageLoader.start();
    }

    /**
     * Field handlers are created when the activity is constructed on the UI thread. Messages sent
     * from the loader thread are therefore handled on the UI thread.
     */
    final Handler repaintHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
			TheWallView theWallView = (TheWallView)findViewById(R.id.thewall_main);
            theWallView.invalidate();
        }
    };

    /**
     * Reloads the title on the UI thread after a wall load, so the title and member names match
     * the wall that was just loaded.
     */
    final Handler repaintTitleHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            reloadTitle();
        }
    };

    /**
     * Receives the text entered in showTextInput.
     */
    public static interface InputListener
    {
        void handleInput(String text);
    }

    /**
     * Static helper that asks for one line of text. Only the OK button passes the text on,
     * possibly empty, and closing the dialog any other way passes nothing.
     */
    public static void showTextInput(Context context, final InputListener inputListener)
    {
        final EditText textInput = new EditText(context);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("Type your message")
                .setView(textInput)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String message = textInput.getText().toString();
                                inputListener.handleInput(message);
                            }
                        }).create();
        dialog.show();
    }


    /**
     * Builds the dialog for an ID sent to showDialog. Each choice is written straight into static
     * WallPainter fields or into the repository.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case COLOR_DIALOG_ID:
                // The picker opens with the current paint colour, and each colour change is
                // written to WallPainter.paintColor at once, without waiting for a confirm step.
                dialog= new ColorPickerDialog(this, WallPainter.paintColor);
                ((ColorPickerDialog) dialog).setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    public void onColorChanged(int color) {
                        WallPainter.paintColor = color;
                    }
                });
                break;
            case EFFECTS_DIALOG_ID:
                dialog = new EffectsPickerDialog(this);
                break;
            case FONT_DIALOG_ID:
                dialog = new FontPickerDialog(this);
                break;
            case BRUSH_SIZE_DIALOG_ID:
                // The brush size slider ranges from 0 to 128 and starts at the current size. The
                // value is stored only when OK is pressed.
                final SeekBar seekBar = new SeekBar(this);
                seekBar.setMax(128);
                seekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                seekBar.setProgress(WallPainter.paintSize);
                dialog = new AlertDialog.Builder(this)
						.setTitle("Set brush size")
                        .setView(seekBar)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                WallPainter.paintSize = seekBar.getProgress();
                            }
                        }).create();
                break;
            case TEXT_SETTINGS_DIALOG_ID:
                dialog = new TextBubbleSettingsDialog(this);
                break;
            // OK clears the current wall through the repository, which publishes the clear event,
            // and repaints the view. Cancel does nothing.
            case DELETE_ALL_DIALOG_ID:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("Delete everything on the wall?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                WallItemsRepository.getInstance().clearCurrentWallAndPublishEvent("");
								TheWallView theWallView = (TheWallView)findViewById(R.id.thewall_main);
								theWallView.invalidate();
                            }
                        })
						.setNegativeButton("Cancel", null)
                        .create();
                break;
        }
        dialog.show();
        return super.onCreateDialog(id);
    }

    /**
     * Animation loop for wall items. Each pass advances every transformer and icon animation and
     * the welcome messages once, asks the UI handler for a repaint, and sleeps.
     */
    private class DrawRunnerThread extends Thread
    {
        /**
         * Volatile, so a doStop call from the UI thread is seen by the loop on its next check.
         */
        private volatile boolean stop;
        
        public void run() 
        {
            // The loop checks the flag only at the top, so after doStop it finishes the current
            // pass and sleep, which can send one more repaint.
            while (!stop) {
                try
                {
                    List<WallItem> wallItems = WallItemsRepository.getInstance().getAllItems();

                    for (WallItem wallItem: wallItems)
                    {
                        List<WallItemTransformer> transformers = wallItem.getTransformers();
                        if(transformers != null)
                        {
                            for(WallItemTransformer transformer: transformers)
                                transformer.executeTransformationStep();
                        }
                        // Icon items also advance their own frame animation in addition to their
                        // transformers.
                        if(wallItem instanceof IconWallItem)
                        {
                            ((IconWallItem) wallItem).takeAnimationStep();
                        }
                    }
                    // Any error in a pass is logged, and the loop still repaints and continues.
                    WallPainter.animateWelcomeMessages();
                }
                catch (Throwable e)
                {
                    Log.e("Ludus", "Error while painting: ", e);
                }

                // The repaint goes through the UI-thread handler because this thread must not
                // invalidate views itself.
                handler.sendEmptyMessage(0);
                try {
                     // An 85 ms sleep gives at most about 11.8 passes per second (1000 / 85),
                     // fewer when a pass takes time.
                     sleep(85);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * Only sets the flag. The thread ends by itself after its current pass and is not
         * interrupted or joined.
         */
        public void doStop() {
            this.stop = true;
        }
    }

}
