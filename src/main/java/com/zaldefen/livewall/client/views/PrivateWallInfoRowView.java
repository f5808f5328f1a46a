/*
 * Row for a private wall: inflates the private list-item layout, wires the delete button to a
 * caller's listener, and fills in the thumbnail, owner and a comma-separated list of the other
 * members.
 */
package com.zaldefen.livewall.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.common.UserInfo;
import com.zaldefen.livewall.common.WallInfo;

import java.util.List;

public class PrivateWallInfoRowView extends AbstractWallInfoRowView implements Checkable, WallInfoRowView {
    public PrivateWallInfoRowView(Context context) {
        this(context, null);
    }


    public PrivateWallInfoRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        mainView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.wall_list_item_private, null);
        addView(mainView);
    }
    
    public void setDeleteWallListener(View.OnClickListener onClickListener) {
        mainView.findViewById(R.id.delete_button).setOnClickListener(onClickListener);
    }
    
    /**
     * wallInfo is stored first because setThumbnail reads its wall id.
     */
    public void setWallInfo(WallInfo wallInfo) {
        this.wallInfo = wallInfo;
        
        setThumbnail(wallInfo.getPath());
        
        StringBuffer members = null;
        List<UserInfo> wallMembers = wallInfo.getMembers();
        
        if (wallMembers != null) {
            members = new StringBuffer();
            
            for (UserInfo user : wallMembers) {
                // The owner is skipped, and a null owner id skips every member. The separator goes
                // by list position, so when the owner is last, as in [A, B, owner], the text is
                // "A, B, " and the trim and comma strip below turn it into "A, B".
                if (wallInfo.getOwnerId() != null && !wallInfo.getOwnerId().equals(user.getId())) {
                    members.append(user.getName());
                    
                    if (wallMembers.indexOf(user) < wallMembers.size() - 1) {
                        members.append(", ");
                    }
                }
            }
        }
        
        // A null member list, a result equal to "null" or one with only skipped members all show
        // "noone yet".
        String membersString = (members == null || new String(members).equals("null") || new String(members).trim().length() == 0) ? "noone yet"
                : new String(members);
        
        membersString = membersString.trim();
        membersString = membersString.endsWith(",") ? membersString.substring(0,
                membersString.length() - 1) : membersString;
        
        // A blank or missing owner name is shown as "me".
        String ownerName = wallInfo.getOwnerName() == null || wallInfo.getOwnerName().trim().length() == 0 ? "me" : wallInfo.getOwnerName();
        
        ((TextView) mainView.findViewById(R.id.author_name)).setText("by " + ownerName);
        ((TextView) mainView.findViewById(R.id.shared_with)).setText("shared with: " + membersString);
        ((TextView) mainView.findViewById(R.id.wall_name)).setText(wallInfo.getName());
    }
}
