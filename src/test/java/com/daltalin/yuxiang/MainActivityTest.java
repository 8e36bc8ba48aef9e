/*
 * Checks that MainActivity's bottom bar switches among four fragments, finding the visible one by
 * reading MainActivity's private fragment fields through reflection. Before anyone is logged in,
 * tapping the qunzu tab opens LoginActivity and the home fragment stays on screen. After logging
 * in, each tab shows its own fragment, and the zhuye tab brings HostFragment back.
 */
package com.daltalin.yuxiang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import android.support.v4.app.Fragment;

import com.daltalin.yuxiang.activity.LoginActivity;
import com.daltalin.yuxiang.activity.MainActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.fragment.CircleFragment;
import com.daltalin.yuxiang.fragment.HostFragment;
import com.daltalin.yuxiang.fragment.MessageFragment;
import com.daltalin.yuxiang.fragment.MineFragment;

public class MainActivityTest extends JobTestBase {

	/**
	 * Returns the class of the last of the four fields whose fragment is visible, or null if none
	 * is; a renamed field in MainActivity makes getDeclaredField throw.
	 */
	private static Class<?> shown(MainActivity main) throws Exception {
		Class<?> visible = null;
		for (String name : new String[] { "hostFragment", "circleFragment", "messageFragment", "mineFragment" }) {
			Field field = MainActivity.class.getDeclaredField(name);
			field.setAccessible(true);
			Fragment f = (Fragment) field.get(main);
			if (f != null && f.isVisible())
				visible = f.getClass();
		}
		return visible;
	}

	@Test
	public void startsWithItsFourTabsAndEachTabShowsItsFragment() throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.qunzu);
		// follow fails the test unless LoginActivity is the last screen main asked for, so the tab
		// is guarded by a login.
		follow(main, LoginActivity.class);
		assertEquals(HostFragment.class, shown(main));

		// The same MainActivity instance is kept; the taps below run against it after the login
		// screen has set the logged-in user.
		login("13800000001", "123456");
		String bar = textOf(main.findViewById(R.id.rg_check_btn));
		assertTrue(bar, bar.contains("主页") && bar.contains("群组") && bar.contains("消息") && bar.contains("我的"));
		assertEquals(HostFragment.class, shown(main));
		click(main, R.id.qunzu);
		assertEquals(CircleFragment.class, shown(main));
		click(main, R.id.xiaoxi);
		assertEquals(MessageFragment.class, shown(main));
		click(main, R.id.wode);
		assertEquals(MineFragment.class, shown(main));
		click(main, R.id.zhuye);
		assertEquals(HostFragment.class, shown(main));
	}
}
