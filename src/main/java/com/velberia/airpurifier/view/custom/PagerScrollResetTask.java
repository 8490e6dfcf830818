package com.velberia.airpurifier.view.custom;

class PagerScrollResetTask implements Runnable {

		final com.velberia.airpurifier.view.custom.CustomViewPager pager;

		PagerScrollResetTask(com.velberia.airpurifier.view.custom.CustomViewPager viewpager) {
			pager = viewpager;
		}

		/**
		 * The scroll state goes to 0 before resetPosition() runs. The task holds the pager until
		 * it runs.
		 */
		public void run() {
			pager.setScrollState(0);
			pager.resetPosition();
		}
	}
