/*
 * Turns touch events into changes on the wall: dragging, resizing and rotating a floating item,
 * two-finger pinch and twist, scrolling the wall offset, and drawing freehand paths. One shared
 * instance keeps the last pointer positions from one event to the next, so each gesture depends on
 * those fields staying set between calls and on cleanDoubleSlide zeroing them. Drawing goes
 * through processDrawLineEvent, which turns screen coordinates into wall coordinates and then
 * calls touch_start, touch_move or touch_up. When a floating item exists the stroke becomes its
 * animation path; otherwise it becomes a plain path that is added to the repository and passed to
 * ServerUtilities.postItem on release. cleanPaths drops any stroke in progress and blocks drawing
 * until the next ACTION_DOWN.
 */
package com.zaldefen.livewall.client.graphics;

import android.view.MotionEvent;

import com.zaldefen.livewall.client.ServerUtilities;
import com.zaldefen.livewall.client.graphics.transformer.PathTravelTransformer;
import com.zaldefen.livewall.client.graphics.transformer.WallItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class PaintTouchProcessor {
	
	
	/**
	 * Set by a single-pointer ACTION_DOWN and cleared as soon as an event carries more than one
	 * pointer; inLongPress reads it.
	 */
	private boolean checkLongPress;

	

	/**
	 * Position stored by the last processSlideEvent call, which the next call uses as the newer of
	 * its two positions; processDoubleSlideEvent declares locals of the same name that hide these.
	 */
	private int x1, y1;
	private static final float TOUCH_TOLERANCE = 1;
	private PathWallItem currentPath;
	private PathWallItem animationPath;
	/**
	 * UUID of the path being drawn until ACTION_UP; cleanPaths removes that item from the
	 * repository if the stroke was cut off.
	 */
	private String lineNotConfirmed;
	/**
	 * Set by cleanPaths; while true, processDrawLineEvent ignores every event until an ACTION_DOWN
	 * arrives.
	 */
	private boolean needsACleanStart;
	

	/**
	 * Last accepted point in wall coordinates; touch_up ends the plain path here.
	 */
	private int mX, mY;
	
	private static PaintTouchProcessor instance;
	/**
	 * Shared by the floating-item drag, the double slide and the slide; zero means no earlier
	 * position is stored.
	 */
	private int previousX1, previousY1, previousX2, previousY2;
	private PaintTouchProcessor() {
		
	}
	
	/**
	 * Created on first use and then shared, so the stored positions last across events.
	 */
	public static PaintTouchProcessor getInstance() {
		if(instance == null) {
			instance = new PaintTouchProcessor();
		}
		return instance;
	}
	
	
	/*
	 * Touch event to floating wallitems. Selecting for animation toggles the animation mode of the
	 * item; in animation mode most touches draw the travel path instead of moving the item.
	 * Input is motion event. 
	 * Return true if the item was moved by this event.
	 */
	public boolean processFloatingItemMoveEvent(MotionEvent event, FloatingWallItemDecorator floatingWallItem) {
		boolean state = false;
		int x = (int) event.getX();
		int y = (int) event.getY();

		if (floatingWallItem != null) {
			int selectionState = floatingWallItem.getSelectionState();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// On ACTION_DOWN the selection is found again from the touch point; a touch on the
				// animation control toggles animation mode, and turning it off drops animationPath
				// and the item's transformers.
				selectionState = floatingWallItem.locateSelectionState(x, y);
				if (selectionState==WallItem.SELECTED_FOR_ANIMATION) {
					floatingWallItem.setCheckedForAnimation(!floatingWallItem.isCheckedForAnimation());
					if (!floatingWallItem.isCheckedForAnimation()) {
						animationPath = null;
						floatingWallItem.setTransformers(null);
					}
				}
				if (floatingWallItem.isCheckedForAnimation()) {
					// In animation mode a touch that misses the pin, overflow, speed and cancel
					// controls starts a path stroke instead of selecting.
					if (selectionState!=WallItem.SELECTED_FOR_PIN &&
							selectionState!=WallItem.SELECTED_FOR_OVERFLOW &&
							selectionState!=WallItem.SELECTED_FOR_SPEED_SETTING &&
							selectionState!=WallItem.SELECTED_FOR_CANCEL) {
						processDrawLineEvent(event);
					} else {
						floatingWallItem.setSelectionState(selectionState);
					}
				} else {
					floatingWallItem.setSelectionState(selectionState);
					previousX1 = (int) event.getX();
					previousY1 = (int) event.getY();
				}
				break;
			
			case MotionEvent.ACTION_MOVE:				
				if (floatingWallItem.isCheckedForAnimation()) {
					processDrawLineEvent(event);
				} else {
					// Delta since the last event: previous (200,300) and now (210,295) give lastX
					// 10 and lastY -5.
					int lastX = x - previousX1;
					int lastY = y - previousY1;
					switch (selectionState) {
					case WallItem.SELECTED_FOR_MOVE:
						// A jump of 100 px or more on either axis is not applied, but the stored
						// position still updates below, so the next move is measured from the new
						// point.
						if (Math.abs(lastX) <100 && Math.abs(lastY)<100) {
							floatingWallItem.moveItem(lastX, lastY);
							state = true;
						}
						break;
					case WallItem.SELECTED_FOR_RESIZE:
						floatingWallItem.resizeAndMoveItem(lastX, lastY);
						break;
					case WallItem.SELECTED_FOR_ROTATE:
						// The angle falls by lastX+lastY; with deltas 10 and -5 it drops by 5.
						floatingWallItem.getDecoratedWallItem().setAngle(floatingWallItem.getDecoratedWallItem().getAngle()-lastX-lastY);
						break;
					default:
					}
					previousX1 = (int) event.getX();
					previousY1 = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (floatingWallItem.isCheckedForAnimation()) {
					processDrawLineEvent(event);
				}
				// ACTION_UP always clears the selection, in animation mode too.
				floatingWallItem.setSelectionState(WallItem.NOT_SELECTED);	
				break;
			}
		}
		return state;
	}

	
	
	/*
	 * Two-finger gesture on the floating item: pinch resizes it, twisting rotates it.
	 */
	public void processDoubleSlideEvent(MotionEvent event, FloatingWallItemDecorator floatingWallItem) {
		// Reads pointers 0 and 1, so the event must carry at least two pointers.
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		MotionEvent.PointerCoords coords2 = new MotionEvent.PointerCoords();
		event.getPointerCoords(0, coords);
		int x1 = (int) coords.x;
		int y1 = (int) coords.y;
		event.getPointerCoords(1, coords2);
		int x2 = (int) coords2.x;
		int y2 = (int) coords2.y;
		
		// distance1 is the finger spread from the stored positions and distance2 is the spread
		// now; dDistance is positive when the fingers move apart.
		int distance1 = (int) Math.sqrt(Math.pow(previousX1-previousX2, 2)+Math.pow(previousY1-previousY2, 2));
		
		int distance2 = (int) Math.sqrt(Math.pow(x1-x2, 2)+Math.pow(y1-y2, 2));
		int lastX1, lastX2, lastY1, lastY2;
		
		// Horizontal deltas are paired by which finger is lower and vertical deltas by which
		// finger is further right, so the rotation signs follow screen position rather than
		// pointer index.
		if (y1 > y2) {
			lastX1 = previousX1 - x1; 
			lastX2 = previousX2 - x2;
		} else {
			lastX1 = previousX2 - x2; 
			lastX2 = previousX1 - x1;
		}
		if (x1 > x2) {
			lastY1 = previousY1 - y1;
			lastY2 = previousY2 - y2;
		} else {
			lastY2 = previousY1 - y1;
			lastY1 = previousY2 - y2;
		}
		
		int dDistance = distance2-distance1;
		
		int threshold = 180;
		int maxDDistance = 150;
		// When either stored position is zero, as after cleanDoubleSlide, nothing changes and only
		// the positions are stored.
		if ((previousX1!=0 || previousY1!=0) && (previousX2!=0 || previousY2!=0)) {
			// Jumps are ignored: a spread change over 150 or any finger delta over 180.
			if (Math.abs(dDistance)<=maxDDistance && 
					Math.abs(lastX1)<=threshold && 
					Math.abs(lastX2)<=threshold && 
					Math.abs(lastY1)<=threshold && 
					Math.abs(lastY2)<=threshold) {
				// Resizes when the spread change is at least every finger delta, otherwise
				// rotates; dDistance 20 with deltas 5, 3, 8, 2 grows the size by 20.
				if ((Math.abs(dDistance)>=Math.abs(lastX1) &&
						Math.abs(dDistance)>=Math.abs(lastX2) &&
						Math.abs(dDistance)>=Math.abs(lastY1)&&
					Math.abs(dDistance)>=Math.abs(lastY2))) {
					floatingWallItem.resizeItem(floatingWallItem.getSize()+dDistance);
				} else {
					// Each delta adds a quarter, using integer division: lastX1 12 and lastX2 -12
					// add 3 and then 3 more; deltas smaller than 4 add nothing.
					floatingWallItem.getDecoratedWallItem().setAngle(floatingWallItem.getDecoratedWallItem().getAngle()+lastX1/4);
					floatingWallItem.getDecoratedWallItem().setAngle(floatingWallItem.getDecoratedWallItem().getAngle()-lastX2/4);
					floatingWallItem.getDecoratedWallItem().setAngle(floatingWallItem.getDecoratedWallItem().getAngle()-lastY1/4);
					floatingWallItem.getDecoratedWallItem().setAngle(floatingWallItem.getDecoratedWallItem().getAngle()+lastY2/4);
				}
				
			}
		}
		// Stored even when the change was skipped, so the next event compares against this one.
		previousX1 = x1;
		previousY1 = y1;
		previousX2 = x2;
		previousY2 = y2;
	}

	
	
	/*
	 * Touch event for scrolling around the wall. 
	 * The offset is moved by the difference between the two previously stored positions.
	 * Input is motion event.
	 */
	public void processSlideEvent(MotionEvent event) {

		// The offset moves by the older position minus the newer one: previous 300 and x1 280 add
		// 20. The positions lag one event, and zero counts as unset, so that step is skipped.
		if (previousX1!=0){
			WallPainter.addXOffsetByPixels(previousX1-x1);
		}
		previousX1 = x1;
		if (previousY1!=0){
			WallPainter.addYOffsetByPixels(previousY1-y1);
		}
		previousY1 = y1;
		// Stores the current pointer position for the next call.
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		event.getPointerCoords(0, coords);
		
		this.x1 = (int) coords.x;
		this.y1 = (int) coords.y;
	}

	public void cleanPaths() {
		currentPath = null;
		animationPath = null;
		this.needsACleanStart = true;
		// Removes the stroke that never reached ACTION_UP.
		if (lineNotConfirmed!=null) {
			WallItemsRepository.getInstance().removeItemByReference(lineNotConfirmed);
		}
		lineNotConfirmed = null;
	}

	public void cleanDoubleSlide() {
		previousX1 = 0;
		previousY1 = 0;
		this.x1 = 0;
		this.y1 = 0;
		previousX2 = 0;
		previousY2 = 0;		
	}

	public void processDrawLineEvent(MotionEvent event) {
		
		// After cleanPaths, move and up events are dropped until a new down.
		if (this.needsACleanStart && event.getAction() != MotionEvent.ACTION_DOWN) {
			return;
		}
		this.needsACleanStart = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		// account for zooming and scrolling
		x = (int) (x / WallPainter.scaleFactor - WallPainter.xPixelsOffset / WallPainter.scaleFactor);
		y = (int) (y / WallPainter.scaleFactor - WallPainter.yPixelsOffset / WallPainter.scaleFactor);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			// The animation path takes priority over the plain path.
			PathWallItem pathToUser = (animationPath==null)?currentPath:animationPath;
			
			if (pathToUser!=null) {
				// The UUID is recorded so cleanPaths can remove the stroke, and the point lists
				// are replaced by new lists that hold only the touch point.
				lineNotConfirmed = pathToUser.getUUID();
				List<Integer> xPoints = new ArrayList<Integer>();
				List<Integer> yPoints = new ArrayList<Integer>();
				xPoints.add(x);
				yPoints.add(y);
				pathToUser.setxPoints(xPoints);
				pathToUser.setyPoints(yPoints);
			}
			break;
		case MotionEvent.ACTION_MOVE:			
			touch_move(x, y);
			PathWallItem pathToUser2 = (animationPath==null)?currentPath:animationPath;
			if (pathToUser2!=null) {
				lineNotConfirmed = pathToUser2.getUUID();
				// Every move is added to the lists, including moves touch_move skips, so the lists
				// can hold more points than the curve.
				pathToUser2.getxPoints().add(x);
				pathToUser2.getyPoints().add(y);
			}
			break;
		case MotionEvent.ACTION_UP:
			PathWallItem pathToUser3 = (animationPath==null)?currentPath:animationPath;
			if (pathToUser3!=null) {
				pathToUser3.getxPoints().add(x);
				pathToUser3.getyPoints().add(y);
			}
			touch_up();
			// Once released, the line is confirmed and cleanPaths no longer removes it.
			lineNotConfirmed = null;
			break;
		}
	}
	
	private void touch_start(int x, int y) {
		List<WallItem> toRemove = new ArrayList<WallItem>();
		List<WallItem> items = WallItemsRepository.getInstance().getAllItems();
		// drop unfinished plain paths
		for (WallItem toErase:items) {
			// Removes paths that are unfinished, not animations and have no transformers; they are
			// collected first so the list is not changed while it is walked.
			if (toErase.isDone()==false && toErase.isAnimation()==false &&
					(toErase.getTransformers()==null || toErase.getTransformers().size()==0)
					&& toErase instanceof PathWallItem) {
				toErase.setDone(true);
				toRemove.add(toErase);
			}
		}
		for (WallItem removing: toRemove) {
			WallItemsRepository.getInstance().removeItem(removing);
		}
		
		
		
		FloatingWallItemDecorator floatingItem = WallItemsRepository.getInstance().getFloatingItem();
		if (floatingItem!=null) {
			// This path is not added to the repository here; it drives a PathTravelTransformer
			// that becomes the floating item's only transformer.
			animationPath = new PathWallItem(WallItemsRepository.getInstance().getWallId(),"Created here", x, y, WallPainter.paintSize,WallPainter.paintColor, WallPainter.effect);
			PathTravelTransformer pathTransformer = new PathTravelTransformer(WallItemsRepository.getInstance().getFloatingItem(), animationPath, WallPainter.speed);
			List<WallItemTransformer> transformers = new ArrayList<WallItemTransformer>();
			transformers.add(pathTransformer);
			WallItemsRepository.getInstance().getFloatingItem().setTransformers(transformers);
		} else {

			// create a path
			currentPath = new PathWallItem(WallItemsRepository.getInstance().getWallId(),"Created here", x, y, WallPainter.paintSize, WallPainter.paintColor, WallPainter.effect);
			currentPath.setLocal(true);
			
			// add to repository
			WallItemsRepository.getInstance().addOriginalPath(currentPath);
		
		}
		
		mX = x;
		mY = y;
	}

	private void touch_move(int x, int y) {
		PathWallItem pathToUser = (animationPath==null)?currentPath:animationPath;
		if (pathToUser!=null) {
			// With a tolerance of 1, any change of one unit counts. The last point is the control
			// and the midpoint is the end: mX 10 and x 20 end the curve at 15.
			float dx = Math.abs(x - mX);
			float dy = Math.abs(y - mY);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				pathToUser.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
			}
		}
	}

	private void touch_up() {
		// The plain path ends at the last accepted point, is marked done, joins the scaled paths,
		// gets the wall id and is posted, then cleared.
		if (currentPath!=null) {
			currentPath.lineTo(mX, mY);
			currentPath.setDone(true);
			WallItemsRepository.getInstance().addPathToScaledPaths(currentPath);
			
			currentPath.setWallId(WallItemsRepository.getInstance().getWallId());
			
			ServerUtilities.postItem(currentPath);
			
			currentPath = null;
		} else if (animationPath!=null) {
			if (animationPath.getxPoints()!=null && animationPath.getxPoints().size()>0) {
				int firstX = animationPath.getxPoints().get(0);
				int firstY = animationPath.getyPoints().get(0);
				// An end within 100 px of the start on both axes snaps to the start and closes the
				// loop: start (50,50) and end (120,80) close at (50,50).
				if (Math.abs(firstX-mX)<100 && Math.abs(firstY-mY)<100) {
					// close enough, complete the full path
					mX = firstX;
					mY = firstY;
				}
				animationPath.lineTo(mX, mY);
				// The transformer still holds the path after this field is cleared.
				animationPath = null;
			}
		}
	}

	/*
	 * Return true if long press is detected
	 */
	public boolean checkLongPress(MotionEvent event) {
		if (event.getPointerCount()==1 && event.getAction()==MotionEvent.ACTION_DOWN) {
			checkLongPress = true;
		} 
		if (event.getPointerCount()>1) {
			checkLongPress = false;
		}
		return checkLongPress;
	}



	public boolean inLongPress() {
		return checkLongPress;
	}

}
