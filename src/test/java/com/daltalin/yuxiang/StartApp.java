/*
 * Launches the main screen, waits for real feed rows, lets one more second of posted work run, and
 * draws the window's decor view into a bitmap saved as a PNG.
 */
package com.daltalin.yuxiang;

import java.io.File;
import java.io.FileOutputStream;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.daltalin.yuxiang.activity.MainActivity;
import com.daltalin.yuxiang.activity.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The start: the Application and the launcher MainActivity, its screen written to target/screen.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends JobTestBase {

	@Test
	public void start() throws Exception {
		MainActivity main = start(MainActivity.class);
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.frament_lv)).getRefreshableView();
		// The list adapter's count includes the pull-to-refresh header and footer views, so only a
		// count above them means posts have loaded.
		waitFor("the home feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View screen = main.getWindow().getDecorView();
		// The bitmap takes the laid-out size of the decor view, and native graphics mode makes
		// draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
