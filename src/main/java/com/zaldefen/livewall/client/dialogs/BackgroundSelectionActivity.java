/*
 * Shows a list of built-in background images and returns the one the user confirms. Images under
 * "images/backgrounds" load asynchronously into the adapter, each bounded by a square of half the
 * display's shorter side. A progress dialog covers the load, and the load's completion callback
 * dismisses it. When the adapter's handler reports a selection, a confirmation dialog asks first,
 * because accepting clears the current wall. On OK, the selected string goes to
 * WallItemsRepository and is returned to the caller as the activity result under
 * TheWallActivity.SELECTED_IMAGE.
 */
package com.zaldefen.livewall.client.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.widget.ListView;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.LudusAbstractActivity;
import com.zaldefen.livewall.client.TheWallActivity;
import com.zaldefen.livewall.client.analytics.GAHelper;
import com.zaldefen.livewall.client.content.CPF;
import com.zaldefen.livewall.client.content.CPFUtils;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.storage.StorageService;
import com.zaldefen.livewall.client.util.ImageUtil;

import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

public class BackgroundSelectionActivity extends LudusAbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.background_selection_listview);

        final ListView gridView = (ListView) findViewById(R.id.listview);
        // LinkedHashMap keeps insertion order, so entries stay in the order in which they are
        // added. It starts empty when handed to the adapter.
        LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>();

        final ImageAdapter imageAdapter = new ImageAdapter(this, bitmaps, CPFUtils.getFactory(CPF.ASSEST).create(this), false, true);

        imageAdapter.setHandler(new Handler() {
            @Override
            public void onSuccess(final Object result) {
                // Asks before acting because OK clears the current wall. Cancel has a null
                // listener, so it only closes the dialog and leaves the wall, the result and this
                // activity unchanged.
                new AlertDialog.Builder(BackgroundSelectionActivity.this)
                        .setTitle("This will delete wall content!")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The wall is cleared before the result is set and finish() is
                                // called, so the clearing has already happened by the time the
                                // caller receives the result.
                                WallItemsRepository.getInstance().clearCurrentWallAndPublishEvent((String) result);
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra(TheWallActivity.SELECTED_IMAGE, (String) result);
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .create().show();
            }

            @Override
            public void onError(final Throwable e) {

            }
        });
        gridView.setAdapter(imageAdapter);

        Display display = getWindowManager().getDefaultDisplay();
        int width;
        int height;
        // Display.getSize is available from HONEYCOMB_MR2 (API 13); older devices fall back to the
        // deprecated getWidth/getHeight.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        // Keeps the shorter side so thumbnails fit in either orientation: 1080x1920 gives width
        // 1080, 1920x1080 also gives 1080, and both give length 540.
        if (width >= height) {
            width = height;
        }
        final int length = width / 2;

        // The dialog is created before the load starts so the completion callback below can
        // dismiss it.
        final TransparentProgressDialog progress = new TransparentProgressDialog(this);
        progress.showDelayed(1000);
        ImageUtil.asyncLoadImagesToAdapter(imageAdapter, "images/backgrounds",
                new Rect(0, 0, length, length), StorageService.getInstance().getImageStore(), new Callable() {
            @Override
            public Object call() throws Exception {
                // Called when loading finishes; it only dismisses the progress dialog, and its
                // null return carries nothing.
                progress.dismiss();
                return null;
            }
        });


    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with stopActivity in onStop, so analytics tracking covers the time the activity is
        // visible.
        GAHelper.getInstance().startActivity(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GAHelper.getInstance().stopActivity(this);
    }
}
