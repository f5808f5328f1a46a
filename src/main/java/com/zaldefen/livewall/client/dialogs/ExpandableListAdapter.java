/*
 * Feeds an expandable list where each group is an image folder and its single child is a grid of
 * that folder's images. Callers fill it through addItem, which files item names under a folder key
 * in a sorted map and records a content provider per folder; group positions are indexes into that
 * sorted key order. getChildView sizes a GridView to hold all of the folder's items at the
 * parent's current width and gives it an ImageAdapter. getChild builds that adapter once per
 * folder, caches it and starts loading its icons. Folder names ending in a number need that many
 * invites, and getGroupView shows the count and a lock icon based on the user's invite total.
 */
package com.zaldefen.livewall.client.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.WallApplication;
import com.zaldefen.livewall.client.content.ContentProvider;
import com.zaldefen.livewall.client.storage.StorageService;
import com.zaldefen.livewall.client.util.ImageUtil;
import com.zaldefen.livewall.common.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Cell size in dp. These are read only in the constructor, so changing them affects adapters
     * created afterwards.
     */
    public static int colWidthDp = 64;
    public static int rowHeightDp = 64;
    public static final int spacingDp = 5;

    /**
     * Pixel sizes are the dp values times screen density. At density 2, 64 dp becomes 128 px and
     * the 5 dp spacing becomes 10 px.
     */
    private float COL_WIDTH;
    private float ROW_HEIGHT;
    private float SPACING;
    /**
     * One ImageAdapter per folder key, built on the first getChild call and reused for later child
     * views.
     */
    private Map<String, ImageAdapter> children = new HashMap<String, ImageAdapter>();
    private Context context;
    /**
     * Sorted by folder key, so group positions follow key order. Values are the item names added
     * for each folder.
     */
    private TreeMap<String, List<String>> items;
    /**
     * One content provider per folder. The one passed in the latest addItem call for that folder
     * wins.
     */
    private HashMap<String, ContentProvider> cps;

    public ExpandableListAdapter(Context context) {
        this.context = context;
        this.items = new TreeMap<String, List<String>>();
        this.cps = new HashMap<String,ContentProvider>();
        this.COL_WIDTH = colWidthDp*context.getResources().getDisplayMetrics().density;
        this.ROW_HEIGHT = rowHeightDp*context.getResources().getDisplayMetrics().density;
        this.SPACING = spacingDp*context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions map to keys by sorted order, so adding a folder shifts the positions of the
        // folders after it.
        String group = (String) items.keySet().toArray()[groupPosition];
        ImageAdapter iPaths = null;
        if ((iPaths = children.get(group)) == null) {
            LinkedHashMap<String, Bitmap> preloadedImages = new LinkedHashMap<String, Bitmap>();
            // Uses the full folder key. The invite count comes from its last underscore-separated
            // word.
            int invitesNeeded = getNumberOfInvitesNeeded(group);
            int invitesSent = 0;
            UserInfo user = WallApplication.getAppContext().getUserInfo();
            // No user, or a null invite count, counts as zero invites sent.
            if (user != null && user.getInviteCount() != null) {
				invitesSent = user.getInviteCount();
			}
            // The last argument is true when the invites sent reach the needed count. It is fixed
            // here because the adapter is cached and not rebuilt when the count changes.
            iPaths = new ImageAdapter(context, preloadedImages, cps.get(group), true, invitesNeeded <= invitesSent);

            // Asynchronously update adapter with icons:
            ImageUtil.asyncLoadImagesToAdapter(
                    iPaths, group, getItemRect(), StorageService.getInstance().getImageStore(), null);
            // Cached right after the icon load is started, so later calls reuse this adapter while
            // the icons arrive.
            children.put(group, iPaths);
        }

        return iPaths;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String group = (String) items.keySet().toArray()[groupPosition];

        // Inflating new view
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.grid_of_images, null);
            convertView.setClickable(true);
        }

        // Updating grid layout
        GridView gridview = (GridView) convertView.findViewById(R.id.gridview);
        // Columns that fit once spacing is taken off both edges. For example, width 720 px,
        // spacing 10 and column 128 give floor(700 / 138) = 5.
        int colCount = (int)Math.floor((parent.getWidth() - 2.0F * SPACING) / (COL_WIDTH + SPACING));
        // Rows needed for all items, rounded up, so 12 items over 5 columns give 3.
        int rowCount = (int)Math.ceil((items.get(group).size() + 0.0) / colCount);
        // The grid height is set explicitly so every row shows inside the list. Three rows of 128
        // px plus 10 px spacing give 414 px.
        int GRID_HEIGHT = Math.round(rowCount * (ROW_HEIGHT + SPACING));
        gridview.getLayoutParams().height = GRID_HEIGHT;
        gridview.setAdapter((ImageAdapter) getChild(groupPosition, childPosition));

        // Return properly updated view:
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each folder has exactly one child, the whole image grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.keySet().toArray()[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only the part after the last '/' is shown and checked, so 'walls/summer_3' is handled as
        // 'summer_3'.
        String group = ((String) getGroup(groupPosition)).substring( ((String) getGroup(groupPosition)).lastIndexOf("/") + 1);

        // Inflate new view
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.group_layout, null);
        }

        // Update group name label:
        TextView tv = (TextView) convertView.findViewById(R.id.tvGroup);
        String title = prettyFormatFolderName(group);
        tv.setText(title);

        // Check number of invites, needed for opening this folder:
        int invitesNeeded = getNumberOfInvitesNeeded(group);
        ImageView lockImage = (ImageView)convertView.findViewById(R.id.lockImage);
        // hide lock-icon by default:
        lockImage.setVisibility(View.INVISIBLE);
        // Folders needing no invites show no counter and no lock. 'summer_3' with 1 invite sent
        // shows '[1 / 3]' and a closed lock.
        if (invitesNeeded > 0) {
            int invitesSent = 0;
            UserInfo user = WallApplication.getAppContext().getUserInfo();
            if (user != null && user.getInviteCount() != null) {
				invitesSent = user.getInviteCount();
			}
            String toInvite = "["+invitesSent+" / "+invitesNeeded+"]";
            // Update invites counter:
            TextView tvInvites = (TextView) convertView.findViewById(R.id.tvInvites);
            tvInvites.setText(toInvite);

            // Update lock icon:
            lockImage.setVisibility(View.VISIBLE);
            // If folder still locked
            if (invitesNeeded > invitesSent) {
                lockImage.setImageDrawable(context.getResources().getDrawable( R.drawable.lock_closed_w ));
            // If folder is open:
            } else {
                lockImage.setImageDrawable(context.getResources().getDrawable( R.drawable.lock_open_w ));
            }
        }

        // Return properly updated view:
        return convertView;
    }

    /**
     * Builds the title by dropping numeric words and capitalizing the rest. A space follows every
     * word, numeric ones included, so 'summer_FUN_3' becomes 'Summer Fun  ' with two trailing
     * spaces.
     */
    private String prettyFormatFolderName(String folderName) {
        StringBuilder sb = new StringBuilder();
        String[] words = folderName.split("_");
        for (String word : words) {
            if (!word.matches("-?\\d+(\\.\\d+)?")) {
				// Shorter words go through the else branch, which also keeps empty words from
				// doubled underscores away from substring(0, 1).
				if (word.length() > 1) {
					sb.append(word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase());
				} else {
					sb.append(word.toUpperCase());
				}
			}
            sb.append(" ");
        }
        return new String(sb);
    }

    /* Check number of invites, needed for opening this folder:*/
	private int getNumberOfInvitesNeeded(String folderName) {
		// The last "_"-separated word is the invite count if it is numeric, so "summer_fun_3"
		// needs 3, and "summer_2.5" the next whole count, 3. Otherwise the count is 0.
		String[] words = folderName.split("_");
		// A name without '_' is its own last word, so a folder named '5' needs 5 invites. A
		// negative number yields a count that getGroupView treats like zero.
		String word = words[words.length-1];
		if (word.matches("-?\\d+(\\.\\d+)?")) {
			return (int) Math.ceil(Double.parseDouble(word));
		} else {
			return 0;
		}
	}

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void addItem(String folder, String name, ContentProvider cp) {
        // Creates the folder's list on first use. Names are appended in call order and duplicates
        // are kept.
        List<String> items = this.items.get(folder);
        if (items == null) {
            items = new ArrayList<String>();
            this.items.put(folder, items);
        }
        items.add(name);

        cps.put(folder,cp);
    }

    /**
     * Generates item rectangle.
     *
     * @return - the rectangle of target item.
     */
    public Rect getItemRect() {
        // One grid cell in pixels, truncated to whole pixels, passed to the icon loader as the
        // target size.
        return new Rect(0, 0, (int) COL_WIDTH, (int) ROW_HEIGHT);
    }
}
