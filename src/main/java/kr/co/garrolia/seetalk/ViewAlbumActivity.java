/*
 * Shows a screen holding only the root and body layers built by CommonActivity.
 */
package kr.co.garrolia.seetalk;

import android.os.Bundle;

public class ViewAlbumActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		makeLayout();
		
	}
	
	private void makeLayout() {
		makeRootView();
	}

}
