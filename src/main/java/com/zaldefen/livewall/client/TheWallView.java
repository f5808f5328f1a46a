/*
 * Shows the shared wall as a custom view and turns touches into wall edits: panning, drawing,
 * flood fills, and placing or editing a single floating item. Painting is handed to WallPainter,
 * whose static offsets, scale factor, mode, colour and speed are read throughout. Gesture maths
 * goes to the PaintTouchProcessor singleton, and item storage to the WallItemsRepository
 * singleton. onTouchEvent routes each event through flags that record the previous gesture, so the
 * order of events within a gesture decides what happens. A long press picks up an existing item or
 * flood fills, and a floating item leaves the view by being pinned (stored and posted to the
 * server) or deleted.
 */
package com.zaldefen.livewall.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.db.DatabaseFactory;
import com.zaldefen.livewall.client.db.Param;
import com.zaldefen.livewall.client.dialogs.TransparentProgressDialog;
import com.zaldefen.livewall.client.gesture.GestureAdapter;
import com.zaldefen.livewall.client.graphics.FloatingWallItemDecorator;
import com.zaldefen.livewall.client.graphics.FloodFillWallItem;
import com.zaldefen.livewall.client.graphics.IconWallItem;
import com.zaldefen.livewall.client.graphics.LocalWallItem;
import com.zaldefen.livewall.client.graphics.PaintTouchProcessor;
import com.zaldefen.livewall.client.graphics.PathWallItem;
import com.zaldefen.livewall.client.graphics.RemoveItemWallAction;
import com.zaldefen.livewall.client.graphics.TextWallItem;
import com.zaldefen.livewall.client.graphics.WallItem;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.graphics.WallPainter;
import com.zaldefen.livewall.client.graphics.transformer.PathTravelTransformer;
import com.zaldefen.livewall.client.graphics.transformer.WallItemTransformer;
import com.zaldefen.livewall.client.util.ControllerCentral;
import com.zaldefen.livewall.client.util.MemoryInspector;
import com.zaldefen.livewall.client.util.Tools;

import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;

/**
 * The view holds at most one floating item, in floatingWallItem. While it is non-null, touches
 * edit that item instead of placing new text or images or drawing lines.
 */
public class TheWallView extends View{

    /**
     * The item currently being edited, or null. It is set by a long-press pick-up, by the text
     * input callback and by image loading. It is cleared by pinFloatingItem and
     * deleteFloatingItem.
     */
    private FloatingWallItemDecorator floatingWallItem;
    /**
     * Receives only single-pointer events for which PaintTouchProcessor.checkLongPress reported an
     * action, so long presses are detected on that filtered stream.
     */
    private GestureDetector longPressDetector;
    /**
     * Set when a long press picks up an item, and later from processFloatingItemMoveEvent's
     * result. While true, ACTION_MOVE events skip all other handling and go straight to moving the
     * floating item.
     */
    private boolean objectIsMoving;
    /**
     * Becomes true from the ninth pan event of a drag. The next event that is not a pan then
     * clears paths and enters the cleanup state below.
     */
    private boolean lastActionWasSlide;
    /**
     * After a pan ends, this swallows further ACTION_MOVE events until an ACTION_DOWN or ACTION_UP
     * clears it. Leftover finger movement therefore does not draw or move anything.
     */
    private boolean lastActionWasSlideCleanup;
    /**
     * Set while a two-finger gesture is acting on the floating item. The first later
     * single-pointer event only clears the double-slide state and does nothing else.
     */
    private boolean lastActionWasDoubleSlide;
    /**
     * Counts pan events since the last finished pan. It is reset to 0 only when that pan is wound
     * up.
     */
    private int slideCounter;
    /**
     * True when the floating item was picked up from the wall rather than newly created.
     * Cancelling then pins it back instead of discarding it, and deleting also removes it from the
     * local database and the server.
     */
    private boolean floatingItemEdited;
    /**
     * Set when the speed dialog opens, so the next event that reaches the general handling clears
     * paths and double-slide state first.
     */
    private boolean lastActionWasSpeed;
    /**
     * Kept so a new toast is made only when the previous one is no longer shown.
     */
    private Toast cantEditToast;

    public TheWallView(Context context) {
        // Delegates with no attributes, so both construction paths set up the long-press detector.
        this(context, null);
    }

    public TheWallView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);

        // The adapter reads and writes this view's floatingWallItem, so it is an inner class.
        LongPressAdapter longPressAdapter = new LongPressAdapter();
        longPressDetector = new GestureDetector(getContext(), longPressAdapter);
        longPressDetector.setIsLongpressEnabled(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The wall is painted before super.onDraw, so anything the base View draws ends up on top
        // of it.
        WallPainter.paintWall(canvas, true);
        super.onDraw(canvas);
    }


    /**
     * Used for items not painted into the wall. It converts the item to the floating item at once
     * and switches the app mode to image or text to match the decorated type. Other types leave
     * the mode unchanged.
     */
    private void locateNonStaticEditedItem(final int relX, final int relY, final WallItem wallItem) {
        floatingWallItem = WallItemsRepository.getInstance().turnIntoFloatingWallItem(wallItem);
        if (floatingWallItem.getDecoratedWallItem() instanceof IconWallItem){
            ControllerCentral.getInstance().triggerChangeModeEvent(WallPainter.MODE_IMAGE);
        } else if (floatingWallItem.getDecoratedWallItem() instanceof TextWallItem){
            ControllerCentral.getInstance().triggerChangeModeEvent(WallPainter.MODE_TEXT);
        }
        invalidate();
    }

    /**
     * Used for items painted into the wall. The conversion and mode switch happen in onPreExecute
     * on the UI thread. WallPainter's objects are then reset off the UI thread while a progress
     * dialog is shown, and the view is redrawn when that finishes.
     */
    private void locateStaticEditedItem(final int relX, final int relY, final WallItem wallItem) {
        AsyncTask asyncTask = new AsyncTask() {

            // Created when the task is built, shown in onPreExecute and dismissed in
            // onPostExecute. The dialog is therefore visible for the whole background step.
            final TransparentProgressDialog progress =  new TransparentProgressDialog(getContext());

            @Override
            protected void onPreExecute() {
                floatingWallItem = WallItemsRepository.getInstance().turnIntoFloatingWallItem(wallItem);

                if (floatingWallItem.getDecoratedWallItem() instanceof IconWallItem){
                ControllerCentral.getInstance().triggerChangeModeEvent(WallPainter.MODE_IMAGE);
                } else if (floatingWallItem.getDecoratedWallItem() instanceof TextWallItem){
                    ControllerCentral.getInstance().triggerChangeModeEvent(WallPainter.MODE_TEXT);
                }
                invalidate();
                progress.show();

                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... objects) {
                try {
                    // Waits 100 ms before the reset. An interruption is only printed, and the
                    // reset still runs.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                WallPainter.resetObjects(false);
                return null;
            }

            @Override
            protected void onPostExecute(final Object o) {
                invalidate();
                progress.dismiss();
                super.onPostExecute(o);
            }
        };
        asyncTask.execute();
    }



    /**
     * Hit-tests the wall items from the end of the list backwards and stops at the first one whose
     * locateSelectionState returns SELECTED_FOR_MOVE. Path items are never picked. The touch is
     * converted by subtracting the pixel offsets only, without the scale factor: a touch at x 300
     * with xPixelsOffset 100 tests relX 200. A match returns true and sets objectIsMoving whether
     * or not the low-memory check lets the edit go ahead.
     */
    private boolean editItem(MotionEvent event) {
        List<WallItem> wallItems = WallItemsRepository.getInstance().getAllItems();
        final int relX = (int)event.getX() - (int) WallPainter.xPixelsOffset;
        final int relY = (int)event.getY() - (int) WallPainter.yPixelsOffset;
        ListIterator<WallItem> listIterator = wallItems.listIterator(wallItems.size());
        boolean itemFound = false;
        while (listIterator.hasPrevious()){
            final WallItem wallItem = listIterator.previous();
            if (wallItem instanceof PathWallItem){
                continue;
            }
            final int selectionState = wallItem.locateSelectionState(relX, relY);
            if (selectionState == WallItem.SELECTED_FOR_MOVE){
                itemFound = true;
                objectIsMoving = true;
                // When memory is low, only animated items may be picked up. Static ones get a
                // toast and stay where they are.
                if (MemoryInspector.isRunningLowOnMemory() && !wallItem.isAnimation()){
                    Toast.makeText(getContext(), "Running low on memory - can't edit static objects. Try removing some animations or start from scratch.", Toast.LENGTH_SHORT).show();
                } else {
                    locateEditedItem(relX, relY, wallItem);
                }
                break;
            }
        }
        return itemFound;
    }


    /**
     * Runs only while nothing is floating and PaintTouchProcessor confirms it is in a long press.
     * The press then picks up an item, flood fills in draw mode, or just redraws.
     */
    private class LongPressAdapter extends GestureAdapter {

       @Override
       public void onLongPress(MotionEvent motionEvent) {
           if (floatingWallItem == null && PaintTouchProcessor.getInstance().inLongPress()) {
               final boolean itemFound = editItem(motionEvent);

               if (itemFound) {
                   // The picked-up item starts following the finger from the press position, so
                   // the drag can continue without lifting.
                   PaintTouchProcessor.getInstance().processFloatingItemMoveEvent(motionEvent, floatingWallItem);
                   invalidate();
               } else if (WallPainter.type == WallPainter.MODE_DRAW) {
                   // Paths are cleaned first so the stroke begun by the pressing finger does not
                   // remain. The fill point uses the same offset-only conversion as editItem.
                   PaintTouchProcessor.getInstance().cleanPaths();
                   final int x = (int) motionEvent.getX() - (int) WallPainter.xPixelsOffset;
                   final int y = (int) motionEvent.getY() - (int) WallPainter.yPixelsOffset;
                   final WallItem floodFillItem = WallItemsRepository.getInstance().addFloodFillItem(x, y, WallPainter.paintColor);
                   WallItem itemCopy = floodFillItem.createOriginalItem();
                   // The server receives a copy made by createOriginalItem, not the repository's
                   // own instance.
                   ServerUtilities.postItem(itemCopy);
                   // Flood fills are capped at 25 and checked after each add. The 26th fill
                   // removes the oldest one from the repository, the local database (by uuid) and
                   // the server.
                   if (WallItemsRepository.getInstance().noOfFloodFills() > 25) {
                       FloodFillWallItem itemToDelete = WallItemsRepository.getInstance().removeFirstFloodFill();
                       DatabaseFactory.getInstance().delete(LocalWallItem.class, new Param("uuid", itemToDelete.getUUID()));
                       ServerUtilities.postItem(new RemoveItemWallAction(itemToDelete.getUUID(), WallItemsRepository.getInstance().getWallId()));
                       Toast.makeText(getContext(), "Too many filled objects, some will be removed.", Toast.LENGTH_SHORT).show();
                   }
                   invalidate();
               } else {
                   invalidate();
               }
           }
       }
   }


    /**
     * Passes the current pixel offsets to moveItem, then pins any item already floating so only
     * one floats at a time. The item is marked as edited, and the path taken depends on whether it
     * is painted into the wall.
     */
    private void locateEditedItem(final int relX, final int relY, final WallItem wallItem) {
        wallItem.moveItem((int) WallPainter.xPixelsOffset, (int) WallPainter.yPixelsOffset);
        if (floatingWallItem != null){
            pinFloatingItem();
        }
        floatingItemEdited = true;
        if (!wallItem.isPaintedOnTheWall()){
            locateNonStaticEditedItem(relX, relY, wallItem);
        } else {
            locateStaticEditedItem(relX, relY, wallItem);
        }

    }

    /**
     * Public walls of other users cannot be edited. The toast is recreated only when none exists
     * or the previous one has stopped showing, so repeated touches do not queue toasts.
     */
    void showToast() {
        if (cantEditToast == null || !cantEditToast.getView().isShown()){
            cantEditToast = Toast.makeText(getContext(), "You can't edit other users public walls. But you can make a public wall and then you can edit it.", Toast.LENGTH_LONG);
           cantEditToast.show();
        }
    }

    /**
     * Always consumes the event. On a public wall owned by someone else, every touch only shows
     * the toast. Otherwise x and y are wall coordinates, with each term divided by scaleFactor and
     * truncated separately. For example, touchX 400, scaleFactor 2 and xPixelsOffset 100 give 200
     * - 50 = 150.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (WallItemsRepository.getInstance().isPublic() && !WallItemsRepository.getInstance().getActiveWallOwnerId().equals(WallApplication.getAppContext().getUserInfo().getId())){
            showToast();
        } else {
            final int touchX = (int) event.getX();
            final int touchY = (int) event.getY();
            int x = (int) (touchX / WallPainter.scaleFactor) - (int) (WallPainter.xPixelsOffset / (float) WallPainter.scaleFactor);
            int y = (int) (touchY / WallPainter.scaleFactor) - (int) (WallPainter.yPixelsOffset / (float) WallPainter.scaleFactor);


            // Once a pick-up or move has started, moves bypass all gesture logic below, which
            // keeps drags on the item smooth.
            if (objectIsMoving && event.getAction() == MotionEvent.ACTION_MOVE) {
                PaintTouchProcessor.getInstance().processFloatingItemMoveEvent(event, floatingWallItem);
                invalidate();
            } else {
                int selectionState = WallItem.NOT_SELECTED;
                // Any event that is not such a move ends moving mode. A later move must be
                // re-armed by processFloatingItemMoveEvent at the end of this method.
                objectIsMoving = false;
                // The first single-pointer event after a pinch only clears the pinch state. This
                // stops the lifting finger from being read as a tap or drag.
                if (lastActionWasDoubleSlide && event.getPointerCount() == 1) {
                    lastActionWasDoubleSlide = false;
                    PaintTouchProcessor.getInstance().cleanDoubleSlide();
                } else {
                    if (floatingWallItem != null) {
                        // The floating item's hit test receives raw screen coordinates, not the
                        // wall coordinates in x and y.
                        selectionState = floatingWallItem.locateSelectionState((int) event.getX(), (int) event.getY());
                        if (event.getPointerCount() == 2) {
                            PaintTouchProcessor.getInstance().processDoubleSlideEvent(event, floatingWallItem);
                            lastActionWasDoubleSlide = true;
                            invalidate();
                        }
                    }
                    // With two pointers down, the selection state is reset so the pinch does
                    // not also trigger one of the item's selection actions.
                    if (floatingWallItem != null && event.getPointerCount() == 2) {
                        floatingWallItem.setSelectionState(WallItem.NOT_SELECTED);
                    }

                    // A one-finger drag that misses the item while one of its buttons is selected
                    // only drops that selection. Items checked for animation are excluded, so
                    // their drags reach the move logic instead.
                    if (floatingWallItem != null
                            && event.getPointerCount() == 1
                            && event.getAction() == MotionEvent.ACTION_MOVE
                            && selectionState == WallItem.NOT_SELECTED
                            && floatingWallItem.getSelectionState() != WallItem.NOT_SELECTED && !floatingWallItem.isCheckedForAnimation()) {

                        floatingWallItem.setSelectionState(WallItem.NOT_SELECTED);
                        PaintTouchProcessor.getInstance().cleanDoubleSlide();
                        PaintTouchProcessor.getInstance().cleanPaths();
                        invalidate();

                    } else {
                        // Panning happens when two fingers touch with nothing floating. It also
                        // happens on a one-finger drag, outside draw mode, when nothing is floating
                        // or the drag misses the floating item.
                        if (floatingWallItem == null && event.getPointerCount() == 2 //we don't double slide
                                || (floatingWallItem == null) && (event.getPointerCount() == 1) && event.getAction() == MotionEvent.ACTION_MOVE && WallPainter.type != WallPainter.MODE_DRAW
                                || (floatingWallItem != null) && (selectionState == WallItem.NOT_SELECTED) && event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_MOVE && WallPainter.type != WallPainter.MODE_DRAW && !floatingWallItem.isCheckedForAnimation()) {

                            // Paths are cleaned on every pan event so a drag never leaves a line
                            // behind.
                            PaintTouchProcessor.getInstance().cleanPaths();
                            PaintTouchProcessor.getInstance().processSlideEvent(event);
                            // Post-increment: counter values 0 to 7 let the first eight pan events
                            // fall through to the handling below. From the ninth event the pan is
                            // confirmed and the event is consumed here.
                            if (slideCounter++ > 7) { //sliding
                                lastActionWasSlide = true;
                                invalidate();
                                return true;
                            }
                        }

                        // A finger landing outside the floating item only clears pinch state. The
                        // item stays floating and is not pinned by such a tap.
                        if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_DOWN && selectionState == WallItem.NOT_SELECTED && floatingWallItem != null && !floatingWallItem.isCheckedForAnimation()) {
                            PaintTouchProcessor.getInstance().cleanDoubleSlide();
                        } else {
                            // checkLongPress sees every remaining event, but only single-pointer
                            // events it reports as actions are forwarded to the GestureDetector.
                            final boolean actionHappened = PaintTouchProcessor.getInstance().checkLongPress(event);
                            if (event.getPointerCount() == 1 && actionHappened) {
                                longPressDetector.onTouchEvent(event);
                            }
                            // The first non-pan event after a confirmed pan winds the pan up,
                            // resets the counter and enters the cleanup state.
                            if (lastActionWasSlide) {
                                PaintTouchProcessor.getInstance().cleanDoubleSlide();
                                PaintTouchProcessor.getInstance().cleanPaths();
                                lastActionWasSlide = false;
                                slideCounter = 0;
                                lastActionWasSlideCleanup = true;
                                invalidate();
                            } else {
                                // In the cleanup state, a new DOWN clears paths and then carries
                                // on into normal handling, so that touch still counts.
                                if (lastActionWasSlideCleanup && event.getAction() == MotionEvent.ACTION_DOWN) {
                                    lastActionWasSlideCleanup = false;
                                    PaintTouchProcessor.getInstance().cleanDoubleSlide();
                                    PaintTouchProcessor.getInstance().cleanPaths();
                                    invalidate();
                                } else if (lastActionWasSlideCleanup && event.getAction() == MotionEvent.ACTION_UP) {
                                    lastActionWasSlideCleanup = false;
                                    PaintTouchProcessor.getInstance().cleanDoubleSlide();
                                    PaintTouchProcessor.getInstance().cleanPaths();
                                    invalidate();
                                    return true;
                                } else if (lastActionWasSlideCleanup && event.getAction() == MotionEvent.ACTION_MOVE) {
                                    return true;
                                }

                                // Clears what the tap that opened the speed dialog left behind. It
                                // runs once, on the next event that gets this far.
                                if (lastActionWasSpeed) {
                                    PaintTouchProcessor.getInstance().cleanDoubleSlide();
                                    PaintTouchProcessor.getInstance().cleanPaths();
                                    lastActionWasSpeed = false;
                                    invalidate();
                                }

                                if (floatingWallItem != null) {

                                    // Multi-pointer events are ignored here, since pinching was
                                    // handled above.
                                    if (event.getPointerCount() <= 1) {
                                        // Pin and cancel act only on ACTION_UP. Flip, overflow and
                                        // speed setting act on any action, reset the state and
                                        // consume the event.
                                        if (floatingWallItem.getSelectionState() != WallItem.SELECTED_FOR_PIN && floatingWallItem.getSelectionState() != WallItem.SELECTED_FOR_CANCEL) {
                                            if (floatingWallItem.getSelectionState() == WallItem.SELECTED_FOR_FLIP) {
                                                if (floatingWallItem.getDecoratedWallItem() instanceof IconWallItem) {
                                                    ((IconWallItem) floatingWallItem.getDecoratedWallItem()).setFlipped(!((IconWallItem) floatingWallItem.getDecoratedWallItem()).isFlipped());
                                                }
                                                floatingWallItem.setSelectionState(WallItem.NOT_SELECTED);
                                                invalidate();
                                                return true;
                                            } else if (floatingWallItem.getSelectionState() == WallItem.SELECTED_FOR_OVERFLOW) {
                                                floatingWallItem.setInOverflowMenu(!floatingWallItem.isInOverflowMenu());
                                                floatingWallItem.setCheckedForAnimation(false);
                                                floatingWallItem.setSelectionState(WallItem.NOT_SELECTED);
                                                invalidate();
                                                return true;
                                            } else if (floatingWallItem.getSelectionState() == WallItem.SELECTED_FOR_SPEED_SETTING) {

                                                final WallItem item = floatingWallItem.getDecoratedWallItem();

                                                final SeekBar seekBar = new SeekBar(getContext());
                                                // The slider runs from 0 to 10 and starts at the
                                                // current global speed.
                                                seekBar.setMax(10);
                                                seekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                                                seekBar.setProgress(WallPainter.speed);
                                                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                                                        .setTitle("Set speed")
                                                        .setView(seekBar)
                                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                                // OK sets the global speed and also the speed of
                                                                // each PathTravelTransformer on the edited item.
                                                                // Cancel changes nothing.
                                                                WallPainter.speed = seekBar.getProgress();
                                                                if (item.getTransformers() != null) {
                                                                    for (final WallItemTransformer wallItemTransformer : item.getTransformers()) {
                                                                        if (wallItemTransformer instanceof PathTravelTransformer) {
                                                                            ((PathTravelTransformer) wallItemTransformer).setSpeed(seekBar.getProgress());
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        })
                                                        .setNegativeButton("Cancel", null).create();
                                                alertDialog.show();

                                                lastActionWasSpeed = true;
                                                floatingWallItem.setSelectionState(WallItem.NOT_SELECTED);
                                                invalidate();
                                                return true;
                                            }
                                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                            // the pin button pins the item, the cancel button deletes it
                                            if (floatingWallItem.getSelectionState() == WallItem.SELECTED_FOR_PIN) {
                                                // Pin stores the item and posts it. Any other state
                                                // reaching this branch is SELECTED_FOR_CANCEL, which
                                                // deletes the item.
                                                pinFloatingItem();
                                            } else {
                                                deleteFloatingItem();
                                            }
                                            PaintTouchProcessor.getInstance().cleanDoubleSlide();
                                            PaintTouchProcessor.getInstance().cleanPaths();
                                            invalidate();
                                            return true;
                                        }

                                        // The result re-arms moving mode. If it is true, the
                                        // following moves take the fast path at the top of this
                                        // method.
                                        objectIsMoving = PaintTouchProcessor.getInstance().processFloatingItemMoveEvent(event, floatingWallItem);
                                        if (floatingWallItem != null && floatingWallItem.isCheckedForAnimation()) {
                                            // Items checked for animation trigger a help hint,
                                            // shown at most once via doShowHelpOnce.
                                            showAnimatedHelpHint();
                                        }
                                        invalidate();
                                    }

                                } else {
                                    // With nothing floating, a finger lifting places new content
                                    // at the wall point x, y of this touch: text in text mode, the
                                    // selected image in image mode.
                                    if (event.getAction() == MotionEvent.ACTION_UP) {

                                        if (WallPainter.type == WallPainter.MODE_TEXT) {
                                            TheWallActivity.showTextInput(getContext(), new TheWallActivity.InputListener() {
                                                @Override
                                                public void handleInput(String resultText) {
                                                    // The listener captures x and y from this touch, so
                                                    // the text lands where the finger lifted even though
                                                    // the input arrives later.
                                                    floatingWallItem = WallItemsRepository.getInstance().createTextFloatingWallItem(resultText, x, y, WallPainter.fontSize,
                                                            WallPainter.paintColor, WallItemsRepository.getInstance().getOwnerName(), WallPainter.textFontPath,
                                                            WallPainter.textBubbleColor, WallPainter.showTextBubble, WallPainter.showSignature);
                                                    invalidate();
                                                }
                                            });
                                            PaintTouchProcessor.getInstance().cleanDoubleSlide();

                                        } else if (WallPainter.type == WallPainter.MODE_IMAGE) {
                                            addSelectedImageAsync(x, y);
                                            PaintTouchProcessor.getInstance().cleanDoubleSlide();
                                        }
                                    }

                                    // In draw mode every event of the gesture, including DOWN and
                                    // UP, feeds the line being drawn.
                                    if (WallPainter.type == WallPainter.MODE_DRAW) {
                                        PaintTouchProcessor.getInstance().processDrawLineEvent(event);
                                        invalidate();
                                    }

                                    super.onTouchEvent(event);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The event is always consumed, so this view keeps receiving the rest of each gesture.
        return true;
    }


    /**
     * Requires the view's context to be a MainLudusActivity, or the cast throws. The hint appears
     * only when doShowHelpOnce returns true for the key.
     */
    private void showAnimatedHelpHint() {
        MainLudusActivity mainLudusActivity = (MainLudusActivity) getContext();
        if (Tools.doShowHelpOnce("show_movie_help", mainLudusActivity.getApplicationContext())){
            mainLudusActivity.showAnimatedHelpForBottomMenu(R.id.quickHelpMovie);
        }
    }

    public void addSelectedImageToCenter(){
      addSelectedImageToCenter(null);
    }

    /**
     * Places the selected image near the screen centre. It takes half the display size, subtracts
     * 50 pixels and the pixel offset, and divides by the scale factor. For example, width 1080,
     * offset 40 and scale 2 give (540 - 50 - 40) / 2 = 225. Older platforms fall back to the
     * deprecated size getters.
     */
    public void addSelectedImageToCenter(final Callable callback){
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final int width;
        final int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();  // deprecated
            height = display.getHeight();  // deprecated
        }

        int x = (int)((width/2-50 - WallPainter.xPixelsOffset) / (float)WallPainter.scaleFactor);
        int y = (int)((height/2-50 - WallPainter.yPixelsOffset) / (float)WallPainter.scaleFactor);

        addSelectedImageAsync(x, y, callback);
    }


    public void addSelectedImageAsync(final int x, final int y){
        addSelectedImageAsync(x, y, null);
    }

    /**
     * A loading placeholder becomes the floating item immediately, and the real image is built on
     * a new thread. The result is swapped in on the UI thread. A failure cancels the floating item
     * and shows a toast. The callback runs on the worker thread after the swap has been posted, so
     * it may run before the swap takes place.
     */
    public void addSelectedImageAsync(final int x, final int y, final Callable callback) {
        final String selectedImg = WallItemsRepository.getInstance().getSelectedImage();
        final boolean isPhoto;
        // A selected image path starting with "/" counts as a photo and is loaded with a first
        // argument of -1 and size 256 instead of 1 and 128. A null selection is not a photo.
        isPhoto = selectedImg != null && selectedImg.startsWith("/");
        // placeholder shown while the real image loads
        floatingWallItem =  WallItemsRepository.getInstance().createImageFloatingWallItem(1, x, y, 128, WallPainter.paintColor,
                                WallItemsRepository.getInstance().getOwnerName(), "images/system/loading.png", true);
        // Redrawing here shows the placeholder while the load is still running.
        invalidate();

            Thread thread = new Thread(){
                @Override
                public void run() {
                    boolean erred = false;
                    FloatingWallItemDecorator loaded = null;
                    try {
                        // Exceptions while building the image are caught only to set erred. The
                        // UI-thread step below decides what to do.
                        loaded =  WallItemsRepository.getInstance().createImageFloatingWallItem((isPhoto ? -1 : 1), x, y, (isPhoto ? 256 : 128), WallPainter.paintColor,
                                WallItemsRepository.getInstance().getOwnerName(), WallItemsRepository.getInstance().getSelectedImage(), true);

                    } catch (Exception e) {
                        Log.e("Ludus", "Failed to load image from gallery: " + WallItemsRepository.getInstance().getSelectedImage());
                        erred = true;
                    }

                    final boolean finalErred = erred;
                    final FloatingWallItemDecorator finalLoaded = loaded;
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Frees the placeholder's bitmaps before the real image replaces the
                        // floating item, on the UI thread that draws them.
                        if (floatingWallItem != null && floatingWallItem.getDecoratedWallItem() instanceof IconWallItem) {
                            ((IconWallItem) floatingWallItem.getDecoratedWallItem()).recycleOriginalBitmaps();
                            ((IconWallItem) floatingWallItem.getDecoratedWallItem()).recycleScaledBitmaps();
                        }
                        if (finalErred){
                            // Whether this keeps or drops the floating item depends on
                            // floatingItemEdited, as in cancelFloatingItem.
                            cancelFloatingItem();
                            Toast.makeText(getContext(), "Failed to load image :( - connectivity issue?", Toast.LENGTH_LONG).show();
                        } else {
                            // A successful load replaces the floating item, even if another item
                            // became floating while the load ran.
                            floatingWallItem = finalLoaded;
                        }
                        invalidate();
                    }
                });

                if(callback != null){
                    try{
                        // Callback failures are logged and do not affect the loaded item.
                        callback.call();
                    }catch(Exception e){
                        Log.e("Ludus", "addSelectedImageAsync callback failed: ", e);
                    }
                }
                }
            };

        thread.start();
    }

    /**
     * Converts the item with screenToLocal before the repository pins it, then posts an
     * original-item copy to the server and clears the floating state. The view is redrawn even
     * when nothing was floating.
     */
    public void pinFloatingItem(){
        if (floatingWallItem != null) {
            final WallItem item = floatingWallItem.getDecoratedWallItem();
            item.screenToLocal();
            WallItemsRepository.getInstance().pinFloatingItem();
            WallItem itemCopy = item.createOriginalItem();
            ServerUtilities.postItem(itemCopy);
            floatingWallItem = null;
            floatingItemEdited = false;
        }
        invalidate();
    }

    /**
     * Items picked up from the wall are pinned back instead of lost. Items created in this view
     * are discarded.
     */
    public void cancelFloatingItem(){
        if (floatingItemEdited){
            pinFloatingItem();
        } else {
            deleteFloatingItem();
        }
    }

    /**
     * Does nothing when nothing is floating. The repository always drops the item. Only items
     * picked up from the wall are also deleted by uuid from the local database and removed on the
     * server.
     */
    public void deleteFloatingItem(){
        if (floatingWallItem != null){
            final WallItem item = floatingWallItem.getDecoratedWallItem();
            WallItemsRepository.getInstance().cancelFloatingItem();
            floatingWallItem = null;
            if (floatingItemEdited){
                floatingItemEdited = false;
                // The item is read before floatingWallItem is cleared, so its uuid is still
                // available for both deletions.
                DatabaseFactory.getInstance().delete(LocalWallItem.class, new Param("uuid", item.getUUID()));
                ServerUtilities.postItem(new RemoveItemWallAction(item.getUUID(), WallItemsRepository.getInstance().getWallId()));
            }
            invalidate();
        }
    }


}
