/*
 * Shows the share-value layout under the custom title bar with a fixed title, and the back view
 * closes the screen.
 */
package com.daltalin.yuxiang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

/** 
* @ClassName: ShareValueActivity.java 
* 
*/
public class ShareValueActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature must be requested before setContentView; the title layout is
		// then set in requestWindow once the content view is in place.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_share_value);
		requestWindow();
		
	}
	
	// 代码创建标题栏
		private void requestWindow() {
			// The title views only exist after this layout is installed, so the lookups below must
			// follow it.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.view_titlebar);
			TextView title = (TextView) findViewById(R.id.tv_title);
			View back = findViewById(R.id.back);
			back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			title.setText("松籽");
		}
}
