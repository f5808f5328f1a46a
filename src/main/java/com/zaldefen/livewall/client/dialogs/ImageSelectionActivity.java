/*
 * Shows an expandable list of images that fills in while an ImageLoader runs on a background
 * thread. For each image found, the loader posts a Message with the file name, folder and a CPF
 * ordinal. The main-thread handler builds an APNG-aware content provider for that CPF, adds the
 * entry under its folder and refreshes the list. onStart and onStop report the activity to
 * GAHelper.
 */
package com.zaldefen.livewall.client.dialogs;

import android.os.Bundle;
import android.os.Message;
import android.widget.ExpandableListView;

import com.zaldefen.livewall.R;
import com.zaldefen.livewall.client.LudusAbstractActivity;
import com.zaldefen.livewall.client.analytics.GAHelper;
import com.zaldefen.livewall.client.content.ApngHandlerContentProvider;
import com.zaldefen.livewall.client.content.CPF;
import com.zaldefen.livewall.client.content.CPFUtils;
import com.zaldefen.livewall.client.content.ContentProvider;
import com.zaldefen.livewall.client.content.ImageLoader;

public class ImageSelectionActivity extends LudusAbstractActivity {
	private ExpandableListAdapter adapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_selection_listview);
        
        ExpandableListView listView = (ExpandableListView) findViewById(R.id.listView);
        adapter = new ExpandableListAdapter(this);
        listView.setAdapter(adapter);
        
        // The Handler is created on the thread running onCreate, so handleMessage runs there and
        // may touch the adapter while the loader thread only posts messages.
        android.os.Handler imageLoaderHandler = new android.os.Handler(){
			@Override
			public void handleMessage (Message msg){
				Bundle msgData = msg.getData();
				String resourcePath = msgData.getString("fileName");
				String folder = msgData.getString("folder");
				// The CPF arrives as an ordinal, so it depends on the sender and this code sharing
				// CPF's declaration order.
				CPF cpf = CPF.values()[msgData.getInt("cpf")];
				// The APNG handler reads an .apng folder as its first frame, so its thumbnail loads.
				ContentProvider cp = new ApngHandlerContentProvider(CPFUtils.getFactory(cpf).create(getApplicationContext()));
				adapter.addItem(folder, resourcePath, cp);
				adapter.notifyDataSetChanged();
				super.handleMessage(msg);
			}
		};
        // The loader starts only after the adapter is attached, so the first message already finds
        // an adapter to add to.
        Thread loaderThread = new Thread(new ImageLoader(getApplicationContext(), imageLoaderHandler));
        loaderThread.start();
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
}
