/*
 * Posted by HeaderScrollListener after scrolling stops between the collapsed and expanded header
 * positions; it smooth-scrolls the list the rest of the way in the last scroll direction.
 */
package com.velberia.airpurifier.view;

class SmoothScrollRunnable implements Runnable {
    final HeaderScrollListener listener;

    SmoothScrollRunnable(HeaderScrollListener listener) {
        this.listener = listener;
    }

    /**
     * 将头部吸附到最近的一端，滚动时长按距离占可滚动范围的比例计算（全程 600ms）
     */
    @Override
    public void run() {
        // Full travel between collapsed and expanded. Example: measuredHeight 800, marginBottom
        // 200, minHeight 100 gives 500; offset 400 scrolling down scrolls by -200 over 240 ms.
        int number = listener.owner.owner.measuredHeight - listener.owner.owner.marginBottom - listener.owner.owner.minHeight;
        if (listener.scrollingDown) {
            listener.owner.smoothScrollBy(listener.owner.owner.contentOffset - (listener.owner.owner.measuredHeight - listener.owner.owner.marginBottom), ((listener.owner.owner.measuredHeight - listener.owner.owner.marginBottom - listener.owner.owner.contentOffset) * 600) / number);
            return;
        }
        listener.owner.smoothScrollBy(listener.owner.owner.contentOffset - listener.owner.owner.minHeight, ((listener.owner.owner.contentOffset - listener.owner.owner.minHeight) * 600) / number);
    }
}
