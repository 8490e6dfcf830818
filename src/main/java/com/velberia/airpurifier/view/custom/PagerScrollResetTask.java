package com.velberia.airpurifier.view.custom;

import android.support.v4.view.ViewPager;

class PagerScrollResetTask implements Runnable {

		final com.velberia.airpurifier.view.custom.CustomViewPager pager;

		PagerScrollResetTask(com.velberia.airpurifier.view.custom.CustomViewPager viewpager) {
			pager = viewpager;
		}

		/**
		 * The scroll state goes to idle before resetPosition() runs. The task holds the pager until
		 * it runs.
		 */
		public void run() {
			pager.setScrollState(ViewPager.SCROLL_STATE_IDLE);
			pager.resetPosition();
		}
	}
