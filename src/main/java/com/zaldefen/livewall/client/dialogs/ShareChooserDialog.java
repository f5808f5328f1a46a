/*
 * A titleless dialog with a transparent window background that offers two share actions. One opens
 * the invite dialog for the current wall through FacebookClientUtils. The other starts
 * FriendsListActivity for a result through the parent activity. Buttons are wired in
 * onAttachedToWindow, after onCreate has set the layout, so findViewById finds them. Each action
 * dismisses the dialog.
 */
package com.zaldefen.livewall.client.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.TheWallActivity;
import com.zaldefen.livewall.client.graphics.WallItemsRepository;
import com.zaldefen.livewall.client.signin.FacebookClientUtils;

public class ShareChooserDialog extends Dialog {
	
	private Activity parentActivity;

	public ShareChooserDialog(Activity context) {
		super(context);
		parentActivity = context;
		// Window features must be requested before the content view is set, which happens later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_picker_layout);
        // Touching outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
    }

    private void initButtons(){
		Button inviteFriendsButton = (Button) findViewById(R.id.invite_friends_button);
		inviteFriendsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Invites friends to the wall that WallItemsRepository currently holds.
				FacebookClientUtils.openInviteDialog(parentActivity, WallItemsRepository.getInstance().getWallId());
				dismiss();
			}
		});
		
		Button shareWithSelectedButton = (Button) findViewById(R.id.share_with_selected_button);
		shareWithSelectedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent shareIntent = new Intent(parentActivity, FriendsListActivity.class);
				// SELECTING_FRIENDS lets the parent activity's onActivityResult recognise the
				// friends list result.
				parentActivity.startActivityForResult(shareIntent, TheWallActivity.SELECTING_FRIENDS);
				dismiss();
			}
		});
		
    }
	
	@Override
	public void onAttachedToWindow() {
		// Runs on every attach and sets the same two listeners again.
		initButtons();
	}
}
