/*
 * Keeps the items drawn on the active wall in memory and mirrors them to the local database as
 * LocalWallItem rows. Items live in a UUID-keyed map with a parallel key list whose order is the
 * paint order, newest last. Items arrive from local drawing, from the floating item being placed
 * (held apart until pinned or cancelled) and from server events. Those events are applied through
 * performAction or addReceivedPhotoWallItem. The single instance is built by getInstance, which
 * restores the selected wall from the database or creates a first wall for an email-shaped device
 * account. Removals can recycle bitmaps, run garbage collection and ask WallPainter for a redraw.
 */
package com.zaldefen.livewall.client.graphics;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.BlurMaskFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.zaldefen.livewall.client.ServerUtilities;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.db.Database;
import com.zaldefen.livewall.client.db.DatabaseFactory;
import com.zaldefen.livewall.client.db.Param;
import com.zaldefen.livewall.client.dialogs.ProgressCallback;
import com.zaldefen.livewall.client.dialogs.SaveWallCallback;
import com.zaldefen.livewall.client.jobs.Job;
import com.zaldefen.livewall.client.storage.ImageStore;
import com.zaldefen.livewall.client.util.DebugLogger;
import com.zaldefen.livewall.client.util.ImageUtil;
import com.zaldefen.livewall.client.util.MemoryInspector;
import com.zaldefen.livewall.common.ItemMap;
import com.zaldefen.livewall.connect.server.ServerProxy;
import com.zaldefen.livewall.connect.server.StorageProxy;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Handles the wall and all items put on it.
 */
public class WallItemsRepository {


	/**
	 * Set to false by getInstance only when the database already holds a selected wall.
	 */
	public static boolean isFirstWall = true;
	public static boolean isWelcomeSeen = false;
	/**
	 * Created lazily by getInstance; clearInstance nulls it so the next call rebuilds it from the
	 * database.
	 */
	private static WallItemsRepository instance;
	public static final String MY_FIRST_WALL = "My First Wall";
	public static final String DEFAULT_BACKGROUND_PATH = "images/backgrounds/circus.png";
	public static final MaskFilter emboss = new EmbossMaskFilter(new float[] { 1, 1, 1 }, 0.4f, 6, 3.5f);
	public static final MaskFilter blur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
	public static final PorterDuffXfermode erase = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	/**
	 * allItems and allKeys must always hold the same keys; allKeys gives the paint order that
	 * getAllItems returns and undoLastItem walks backwards.
	 */
	private Map<String, WallItem> allItems = new HashMap<String, WallItem>();
	private LinkedList<String> allKeys = new LinkedList<String>();
	/**
	 * The item being positioned by the user; it is not in allItems until pinFloatingItem puts it
	 * there, and each create or turn-into call replaces it.
	 */
	private FloatingWallItemDecorator floatingItem;
	private String selectedImage;
	/**
	 * Never null after construction, because the constructor's setBackgroundPath creates a default
	 * wall when none exists.
	 */
	private LocalWall activeWall;
	
	/**
	 * Building the default wall here gives getInstance a usable wall even when it finds no stored
	 * wall and no email account.
	 */
	private WallItemsRepository() {
		setBackgroundPath(DEFAULT_BACKGROUND_PATH);
	}

	public synchronized int countIconItems() {
		int result = 0;
		for (WallItem wallItem : allItems.values()) {
			if (wallItem instanceof IconWallItem) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Recycles inside the lock and reports progress once per icon item, starting at counter; for
	 * example counter 1 with three icon items reports 1, 2, 3 and returns 4. Unlike the
	 * one-argument overload, it also resets the background path. The callback must be non-null if
	 * any icon item exists.
	 */
	public int resetRepository(boolean initCanvas, ProgressCallback callback, int counter) {
		synchronized (this) {
			// recycle bitmaps
			for (WallItem wallItem : allItems.values()) {
				if (wallItem instanceof IconWallItem) {
					((IconWallItem)wallItem).recycleOriginalBitmaps();
					((IconWallItem)wallItem).recycleScaledBitmaps();
					callback.setProgress(counter);
					counter++;
				}
			}

			clearAllItems();
			setBackgroundPath(DEFAULT_BACKGROUND_PATH);
		}

		// clear memory
		WallApplication.gc();

		if (initCanvas) {
			WallPainter.initOffScreenCanvas(false, true);
		}

		return counter;
	}

	private void clearAllItems() {
		allItems.clear();
		allKeys.clear();
	}

	/**
	 * Removes all items from DB and from allItems collection
	 */
	public void deleteAllItemsFromRepository(Long wallId) {
		// Memory is cleared only when wallId is the active wall's id, while the database rows for
		// that wall are deleted in every case.
		if (getWallId().equals(wallId)) {
			resetRepository(true);
		}
		getDatabase().delete(LocalWallItem.class, new Param("wallId", wallId));
	}

	/**
	 * Removes all items from DB and from allItems collection and notifies the server.
	 */
	public void clearCurrentWallAndPublishEvent(final String imagePath) {
		// Local deletion comes first, then the CLEAR_ALL event is posted. The background change is
		// queued as a job dependent on the application's ready-status job, and it reads the wall
		// id when it runs.
		deleteAllItemsFromRepository(getWallId());
		ServerUtilities.postItem(new WallAction(WallAction.Type.CLEAR_ALL, getWallId()));
		if (imagePath != null && imagePath.length() > 0) {
			WallApplication.getAppContext().getQueue().addDependentJob(new Job() {

				@Override
				protected Object execute() {
					ServerProxy srv = WallApplication.getAppContext().getServerProxy();
					return srv.changeBackground(WallItemsRepository.this.getWallId(), imagePath);
				}
			}, WallApplication.getAppContext().getReadyStatusJob());
		}
	}

	/**
	 * Snapshots and clears the collections under the lock, then recycles bitmaps outside it so
	 * other threads are not held up; the background path is left unchanged.
	 */
	public void resetRepository(boolean initCanvas) {
		List<WallItem> listOfAllItems;
		synchronized (this) {
			listOfAllItems = new ArrayList<WallItem>(allItems.values());
			clearAllItems();
		}

		// recycle bitmaps outside synchronized block!
		for (WallItem wallItem : listOfAllItems) {
			if (wallItem instanceof IconWallItem) {
				((IconWallItem)wallItem).recycleOriginalBitmaps();
				((IconWallItem)wallItem).recycleScaledBitmaps();
			}
		}

		// clear memory
		WallApplication.gc();

		if (initCanvas) {
			WallPainter.initOffScreenCanvas(false, true);
		}
	}

	public String getBackgroundPath() {
		//lazy init path
		if (activeWall.getPath() == null) {
			activeWall.setPath(DEFAULT_BACKGROUND_PATH);
		}
		return activeWall.getPath();
	}

	/**
	 * Any exception while reading the image size replaces the requested path with
	 * DEFAULT_BACKGROUND_PATH.
	 */
	public void setBackgroundPath(String backgroundPath) {
		try {
			//validate that resource with path exists
			ImageUtil.getUnloadedImageSize(backgroundPath, true);
		} catch (Exception e) {
			e.printStackTrace();
			// fall back to the default background
			backgroundPath = DEFAULT_BACKGROUND_PATH;
		}
		if (activeWall == null) {
			activeWall = new LocalWall();
			activeWall.setName(MY_FIRST_WALL);
		}

		activeWall.setPath(backgroundPath);
	}

	/**
	 * Looks up the reference of the given item and removes it from memory, without recycling its bitmaps.
	 *
	 * @param item
	 */
	public void removeItem(WallItem item) {
		// Matching uses identity, not equals; if the item is absent the empty reference is passed
		// on and the removal finds nothing and returns null.
		String itemRef = "";
		synchronized (this) {
			for (String key : allKeys) {
				if (allItems.get(key) == item) {
					itemRef = key;
					break;
				}
			}
		}

		// Removes from memory only, with no redraw request and no recycling, but runs garbage
		// collection.
		removeItemByReference(itemRef, false, false, true);
	}

	/**
	 * Plain removal from both collections: no position recorded, no recycling, no redraw.
	 */
	public synchronized void removeItemByReference(String itemRef) {
		allItems.remove(itemRef);
		allKeys.remove(itemRef);
	}

	/**
	 * Re-putting an existing UUID replaces the map entry and moves its key to the end; for keys
	 * [A, B, C], putting B again gives [A, C, B] and returns the old B.
	 */
	private synchronized WallItem putItem(WallItem item) {
		String key = item.getUUID();
		WallItem old = allItems.put(key, item);
		allKeys.remove(key);
		allKeys.add(key);
		return old;
	}

	private synchronized WallItem putItem(WallItem item, int position) {
		String key = item.getUUID();
		WallItem old = allItems.put(key, item);
		allKeys.remove(key);
		allKeys.add(position, key);
		return old;
	}

	/**
	 * An unknown itemRef, such as an item already removed, removes nothing and gives null. The
	 * index the item held is recorded on the item via setPosition.
	 */
	public WallItem removeItemByReference(String itemRef, boolean removeImmediately, boolean recycle, boolean performGC) {

		WallItem itemToRemove;
		synchronized (this) {
			itemToRemove = allItems.remove(itemRef);
			if (itemToRemove == null) {
				return null;
			}

			// The index is read before removal so setPosition records where the item sat; for keys
			// [A, B, C], removing B records 1.
			int pos = allKeys.indexOf(itemRef);
			allKeys.remove(pos);

			itemToRemove.setPosition(pos);
		}

		if (itemToRemove instanceof IconWallItem && recycle) {
			((IconWallItem)itemToRemove).recycleOriginalBitmaps();
			((IconWallItem)itemToRemove).recycleScaledBitmaps();
		}

		// A flood fill removal passes true to resetObjects, other item types pass false.
		if (removeImmediately) {
			// full redraw needed
			WallPainter.resetObjects(itemToRemove instanceof FloodFillWallItem);
		}

		if (performGC) {
			WallApplication.gc();
		}

		return itemToRemove;
	}

	/**
	 * Returns the last unfinished PathWallItem in HashMap iteration order and logs through
	 * DebugLogger when more than one is unfinished.
	 */
	public synchronized WallItem getCurrentItem() {
		WallItem result = null;
		for (WallItem item : allItems.values()) {
			if (item instanceof PathWallItem && !item.isDone()) {
				if (result != null) {
					DebugLogger.tooManyNotDone(item);
				}
				result = item;
			}
		}
		return result;
	}

	/**
	 * Returns a new list in paint order, so callers can iterate it without holding the lock.
	 */
	public synchronized List<WallItem> getAllItems() {
		List<WallItem> result=new ArrayList<WallItem>();
		for (String key:allKeys) {
			result.add(allItems.get(key));
		}
		return result;
	}

	public static synchronized void clearInstance() {
		instance = null;
	}

	public LocalWall getActiveWall() {
		return activeWall;
	}

	/**
	 * The wall object must be non-null; it is marked selected and saved before use.
	 */
	public void setActiveWall(LocalWall activeWall) {
		this.activeWall = activeWall;
		Database db = DatabaseFactory.getInstance();
		activeWall.setSelected(true);
		db.save(activeWall);
	}
	
	public String getOwnerName(){
		return activeWall.getOwnerName();
	}

	/**
	 * Returns -1 when there is no wall or the wall has no id yet, which addItem treats as a wall
	 * id to adopt only when its own is also not positive.
	 */
	public Long getWallId() {
		return activeWall != null && activeWall.getWallId() != null ? activeWall.getWallId() : -1;
	}

	public String getActiveWallName() {
		return activeWall.getName();
	}
	
	public boolean isPublic(){
		return activeWall.getIsPublic();
	}

	public Long getActiveWallOwnerId() {
		return activeWall.getOwnerId();
	}
	/**
	 * With no stored selected wall, the first device account whose name matches the email pattern
	 * becomes the owner of a new first wall with owner id -1, saved as selected. With no such
	 * account, the constructor's unsaved default wall stays active.
	 */
	public static synchronized WallItemsRepository getInstance() {
		if (instance == null) {
			instance = new WallItemsRepository();
			Database db = DatabaseFactory.getInstance();
			List<LocalWall> items = db.select(LocalWall.class, new Param("selected", true));
			if (items == null || items.size() <= 0) {
				Pattern emailPattern = Patterns.EMAIL_ADDRESS;
				Account[] accounts = AccountManager.get(WallApplication.getAppContext()).getAccounts();
				for (Account account : accounts) {
					if (account.name != null && account.name.trim().length()>0 && emailPattern.matcher(account.name).matches()) {
						LocalWall localWall = new LocalWall();
						localWall.setOwnerName(account.name);
						localWall.setOwnerId(-1L);
						localWall.setName(MY_FIRST_WALL);
						instance.setActiveWall(localWall);
						break;
					}
				}
				
			} else {
				// A stored selected wall means this is not the first wall.
				isFirstWall = false;
				LocalWall localWall = items.get(0);
				instance.setActiveWall(localWall);
			}
		}
		return instance;
	}

	/**
	 * Converts the text item to screen units (scaled by scaleFactor, then shifted by the pixel
	 * offsets) and keeps it only as the floating item, not in the collections.
	 */
	public FloatingWallItemDecorator createTextFloatingWallItem(
			final String text, final int originalX, final int originalY, final int originalSize,
			final int color, final String ownerId, final String textFontPath, int bubbleColor, boolean showBubble, boolean showSignature) {
		TextWallItem item = new TextWallItem(getWallId(), text, originalX, originalY, originalSize, color, ownerId, textFontPath, null, bubbleColor, showBubble, showSignature);
		item = item.rescale((float)WallPainter.scaleFactor);
		WallItem moved = item.move((int)WallPainter.xPixelsOffset, (int)WallPainter.yPixelsOffset);
		floatingItem = new FloatingWallItemDecorator(moved);
		return floatingItem;
	}

	/**
	 * Coordinates are used as given, without rescaling, and the fill is added to the end of the
	 * paint order and saved at once.
	 */
	public FloodFillWallItem addFloodFillItem(int x, int y, int fillColor) {
		FloodFillWallItem ffwi = new FloodFillWallItem(getWallId(), null, x, y, fillColor, getInstance().getOwnerName());
		putItem(ffwi);
		storeItem(ffwi);
		return ffwi;
	}

	/**
	 * Finds, removes and returns first FloodFillWallItem. It only removes it from memory, not from Db.
	 */
	public synchronized FloodFillWallItem removeFirstFloodFill() {
		// Picks the fill with the smallest creation time; on equal times the first one met in
		// HashMap order is kept.
		String firstEntry = null;
		FloodFillWallItem removed = null;
		for (String key : allItems.keySet()) {
			WallItem candidate = allItems.get(key);
			if (candidate instanceof FloodFillWallItem) {
				if (removed == null || candidate.getCreationTime() < removed.getCreationTime()) {
					firstEntry = key;
					removed = (FloodFillWallItem)candidate;
				}
			}
		}
		if (firstEntry != null) {
			removed = (FloodFillWallItem)allItems.remove(firstEntry);
			allKeys.remove(firstEntry);
		}
		return removed;
	}

	/**
	 * Frees memory first if needed. An iconId of -1 makes a PhotoWallItem instead of an
	 * IconWallItem. With rescale, x 100, scaleFactor 0.5 and xPixelsOffset 20 give (int)(100 *
	 * 0.5) + 20 = 70; without it the coordinates are used unchanged.
	 */
	public FloatingWallItemDecorator createImageFloatingWallItem(int iconId, final int originalX,
			final int originalY, final int originalSize, final int color, final String ownerId, String imagePath, boolean rescale) {
		checkMemoryLimit();
		final float factor = rescale ? (float) WallPainter.scaleFactor : 1;
		final int moveX = rescale ? (int) WallPainter.xPixelsOffset : 0;
		final int moveY = rescale ? (int) WallPainter.yPixelsOffset : 0;
		IconWallItem item;
		if (iconId == -1) {
			item = new PhotoWallItem(getWallId(),
					(int) (originalX * factor) + moveX,
					(int) (originalY * factor) + moveY,
					(int) (originalSize * factor), ownerId, imagePath);
		} else {
			item = new IconWallItem(getWallId(), iconId,
				(int) (originalX * factor) + moveX,
				(int) (originalY * factor) + moveY, (int) (originalSize * factor), color, ownerId, imagePath);
		}
		floatingItem = new FloatingWallItemDecorator(item);
		return floatingItem;
	}

	/**
	 * Removes from memory without recycling or garbage collection, so the bitmaps stay usable. It
	 * re-inits icon bitmaps and marks the item unpainted before it floats again.
	 */
	public FloatingWallItemDecorator turnIntoFloatingWallItem(WallItem wallItem) {
		removeItemByReference(wallItem.getUUID(), false, false, false);
		if (wallItem instanceof IconWallItem) {
			((IconWallItem)wallItem).init();
		}
		floatingItem = new FloatingWallItemDecorator(wallItem);
		floatingItem.getDecoratedWallItem().setPaintedOnTheWall(false, true);
		return floatingItem;
	}

	public FloatingWallItemDecorator getFloatingItem() {
		return floatingItem;
	}

	/**
	 * Runs off the UI thread: it uses the locally stored file for the photo id, or downloads and
	 * stores it. The item is then added with redraw, rescale and memory check. Failures are only
	 * logged.
	 */
	public void addReceivedPhotoWallItem(final String photoId, final ItemMap map) {
		AsyncTask<Object, Object, Object> processPhotoEvent = new AsyncTask<Object, Object, Object>() {
			protected Object doInBackground(Object... args) {
				try {
					ImageStore store = WallApplication.getAppContext().getStorage().getImageStore();
					File file = store.getFileForId(photoId);
					if (file == null) {
						StorageProxy server = WallApplication.getAppContext().getStorageProxy();
						InputStream is = server.download(photoId);
						file = WallApplication.getAppContext().getStorage().getImageStore().storeFile(photoId, is);
					}
					map.put("imagePath", file);
					addAndStoreItem(PhotoWallItem.fromMap(map), true, true, true);
				} catch (Exception e) {
					Log.e("Livewall", "Send failed.", e);
				}
				return null;
			}
		};
		processPhotoEvent.execute();
	}

	/**
	 * Adds the path with a fresh creation time but neither rescales it nor saves it to the
	 * database.
	 */
	public void addOriginalPath(PathWallItem path) {
		path.setCreationTime(System.currentTimeMillis());
		putItem(path);
	}

	/**
	 * Rescales the copy and then runs fullRescale with the same factor before adding it and saving
	 * it to the database.
	 */
	public synchronized PathWallItem addPathToScaledPaths(PathWallItem path) {
		PathWallItem scaledPath = path.rescale((float)WallPainter.scaleFactor);
		scaledPath.setCreationTime(System.currentTimeMillis());
		scaledPath.fullRescale((float) WallPainter.scaleFactor);
		putItem(scaledPath);
		storeItem(scaledPath);
		return scaledPath;
	}

	/**
	 * Removes the most recent local item from memory. The item is not removed from Db.
	 */
	public WallItem undoLastItem() {
		// Walks from the newest key backwards, skipping non-local items; for keys [A local, B
		// remote], A is removed and B stays.
		WallItem ret = null;
		synchronized (this) {
			if (allKeys.size()>0) {
				ListIterator<String> it = allKeys.listIterator(allKeys.size());
				while (it.hasPrevious()) {
					String key = it.previous();
					ret = allItems.get(key);
					if (ret.isLocal()) {
						it.remove();
						allItems.remove(key);
						break;
					} else {
						ret = null;
					}
				}
			}
		}
		// full redraw needed
		if ((ret != null) && ret.isPaintedOnTheWall()) {
			WallPainter.resetObjects(ret instanceof FloodFillWallItem);
		}
		return ret;
	}

	/**
	 * A pinned text item's size, in the wall's original units, becomes the default font size.
	 * Original bitmaps are dropped after pinning, and the store gets a fresh timestamp.
	 */
	public void pinFloatingItem() {
		// Text size is converted back by scaleFactor: size 30 at scale 1.5 gives fontSize 20. The
		// item takes the active wall id before being put at the end of the paint order.
		if (floatingItem != null) {
			WallItem item;
			synchronized (this) {
				item = floatingItem.getDecoratedWallItem();
				if (item instanceof TextWallItem) {
					WallPainter.fontSize = (int) Math.round(item.getSize() / WallPainter.scaleFactor);
				}
				item.setWallId(getWallId());
				putItem(item);
			}

			if (item instanceof IconWallItem) {
				((IconWallItem)item).recycleOriginalBitmaps();
				WallApplication.gc();
			}

			// Saved with a new creation time, since the item is painted now.
			storeItem(item, true);
			floatingItem = null;
		}
	}

	public void cancelFloatingItem() {
		floatingItem = null;
	}

	public void setSelectedImage(String selectedImage) {
		this.selectedImage = selectedImage;
	}

	public String getSelectedImage() {
		// A null or blank selection falls back to the built-in anonymous image.
		if (selectedImage == null || selectedImage.trim().length() == 0) {
			selectedImage = "images/static/ludus/anonymous.png";
		}
		return selectedImage;
	}

	public void addAndStoreItem(WallItem item, boolean resetObjects, boolean scaleObjects, boolean checkMemory) {
		// The returned item is saved even when addItem kept it out of memory because its wall id
		// differs from the active one.
		storeItem(addItem(item, resetObjects, scaleObjects, checkMemory, false));
	}

	/**
	 * Assumes that item is ready to be store in the database!
	 */
	public void storeItem(WallItem item) {
		storeItem(item, false);
	}

	/**
	 *
	 * @param updateTimestamp Indicates whether the item being stored now was already painted on the wall earlier (false) or was painted now (true)
	 */
	public void storeItem(WallItem item, boolean updateTimestamp) {
		// The database primary key is copied back to the item after the save, so later updates can
		// refer to the stored row.
		LocalWallItem localWallItem = item.asLocalWallItem();
		if (updateTimestamp) {
			localWallItem.setCreationTime(System.currentTimeMillis());
		}
		DatabaseFactory.getInstance().save(localWallItem);
		item.setPersistId(localWallItem.getPk());
	}

	/**
	 * Fills in a missing creation time, rescales if asked, and adopts the active wall id when the
	 * item's id is not positive. An item for another wall is returned without being added. A
	 * redraw is requested when asked or when an existing UUID was replaced, unless
	 * dontResetObjectsEver is set.
	 */
	public WallItem addItem(WallItem item, boolean resetObjects, boolean scaleObjects, boolean checkMemory, boolean dontResetObjectsEver) {
		if (item == null) {
			return null;
		}
		if (checkMemory) {
			checkMemoryLimit();
		}
		if (item.getCreationTime() == null) {
			item.setCreationTime(System.currentTimeMillis());
		}
		if (scaleObjects) {
			item = item.rescale((float) WallPainter.scaleFactor);
		}
		if (item.getWallId() <= 0) {
			item.setWallId(getWallId());
		}
		if (item.getWallId() != getWallId().longValue()) {
			return item;
		}
		WallItem oldItem;
		synchronized (this) {
			oldItem = putItem(item);
		}
		if (item instanceof IconWallItem) {
			// bitmaps will be recreated when necessary
			((IconWallItem)item).recycleOriginalBitmaps();
		}
		if ((resetObjects || (oldItem != null)) && !dontResetObjectsEver) {
			WallPainter.resetObjects(false);
		}
		return item;
	}

	/**
	 * Works on a snapshot of keys, locking only per lookup. When memory runs low it removes and
	 * recycles the first item in paint order that is not yet painted. At most one item is removed
	 * per call.
	 */
	private void checkMemoryLimit() {
		List<String> itemKeys;
		synchronized (this) {
			itemKeys = new ArrayList<String>(allKeys);
		}
		WallApplication.gc();
		boolean isRunningLow = false;
		for (String key : itemKeys) {
			WallItem wallItem;
			synchronized (this) {
				wallItem = allItems.get(key);
			}
			if (!wallItem.isPaintedOnTheWall()) {
				if (MemoryInspector.isRunningLowOnMemory()) {
					removeItemByReference(key, false, true, true);
					// clear memory again
					WallApplication.gc();
					isRunningLow = true;
					break;
				}
			}
		}
		if (isRunningLow) {
			// The toast is posted to the main looper because toasts must be shown from the UI
			// thread.
			Handler mainHandler = new Handler(WallApplication.getAppContext().getMainLooper());
			Runnable myRunnable = new Runnable() {

				public void run() {
					Toast.makeText(
						WallApplication.getAppContext(),
						"Running low on memmory, some objects will be removed. " +
								"Better delete all objects and start over.",
						Toast.LENGTH_SHORT).show();
				}
			};
			mainHandler.post(myRunnable);
		}
	}

	/**
	 * Only CLEAR_ALL and REMOVE_ITEM are handled; any other action type is ignored.
	 */
	public void performAction(WallAction wallAction) {
		switch (wallAction.getType()) {
		case CLEAR_ALL:
			deleteAllItemsFromRepository(wallAction.getWallId());
			break;
		case REMOVE_ITEM:
			removeItemAction((RemoveItemWallAction)wallAction);
			break;
		}
	}

	private void removeItemAction(RemoveItemWallAction action) {
		removeItem(action.getWallId(), action.getItemRef());
	}

	/**
	 * Memory removal, with recycling and redraw, happens only for the active wall, but the
	 * matching database row is deleted regardless.
	 */
	private void removeItem(Long wallId, String uuid) {
		if (getWallId().equals(wallId)) {
			removeItemByReference(uuid, true, true, true);
		}
		DatabaseFactory.getInstance().
			delete(LocalWallItem.class, new Param("wallId", wallId), new Param("uuid", uuid));
	}

	public interface ItemAcceptor {
		void accept(WallItem item);
	}

	/**
	 * The acceptor runs while the repository lock is held; an unknown uuid does nothing.
	 */
	public synchronized void updateByUUID(String uuid, ItemAcceptor itemAcceptor) {
		WallItem item = allItems.get(uuid);
		if (item != null) {
			itemAcceptor.accept(item);
		}
	}

	/**
	 * Counts flood fills among the map's values.
	 */
	public int noOfFloodFills() {
		int counter = 0;
		for (WallItem wallItem : allItems.values()) {
			if (wallItem instanceof FloodFillWallItem) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Marks the current wall's row as loaded, connected and unselected, but only when exactly one
	 * row matches. It then clears memory with progress starting at 1 and gives the active wall the
	 * new id. If a stored wall with that id exists it becomes active and is saved as selected;
	 * otherwise the old wall object keeps its name and path under the new id. Any Throwable goes
	 * to onError.
	 */
	public void saveCurrentWallBeforeSwitch(Long wallId, SaveWallCallback callback) {
		try {
			Long currentWallId = getWallId();
			Database db = getDatabase();
			List<LocalWall> walls = DatabaseFactory.getInstance().select(LocalWall.class, new Param("wallId", currentWallId));
			if (walls != null && walls.size() == 1) {
				LocalWall currentWall = walls.get(0);
				currentWall.setIsLoadedFromServer(true);
				currentWall.setIsConnected(true);
				currentWall.setSelected(false);
				db.save(currentWall);
			}
			resetRepository(false, callback, 1);
			getActiveWall().setWallId(wallId);
			LocalWall selectedLocalWall = null;
			List<LocalWall> selectedWalls = db.select(LocalWall.class, new Param("wallId", wallId));
			if (selectedWalls != null && selectedWalls.size() > 0) {
				selectedLocalWall = selectedWalls.get(0);
			}
			if (selectedLocalWall != null) {
				setActiveWall(selectedLocalWall);
			}
			callback.onSuccess();
		} catch (Throwable t) {
			t.printStackTrace();
			callback.onError(t);
		}
	}

	public static Database getDatabase() {
		return DatabaseFactory.getInstance();
	}
}
