/*
 * Small working replacement for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh):
 * the only served release (0.5) lacks get(Activity) and addRefreshableView, which the app calls.
 * A downward drag on a refreshable view that is scrolled to its top starts a refresh and calls
 * onRefreshStarted(view); setRefreshComplete ends it. Only the members the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import java.util.WeakHashMap;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public class PullToRefreshAttacher {

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    /** Share of the view's height a drag must cover to start a refresh. */
    private static final float REFRESH_SCROLL_DISTANCE = 0.2f;

    private final WeakHashMap<View, OnRefreshListener> refreshableViews = new WeakHashMap<View, OnRefreshListener>();
    private boolean refreshing;

    protected PullToRefreshAttacher(Activity activity) {
    }

    public void addRefreshableView(View view, OnRefreshListener listener) {
        refreshableViews.put(view, listener);
        view.setOnTouchListener(new DragListener());
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    static boolean isScrolledToTop(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return view.getScrollY() <= 0;
    }

    private final class DragListener implements View.OnTouchListener {
        private float startY = -1;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = isScrolledToTop(view) ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that began on a clickable row reaches the list only once it scrolls.
                if (startY < 0 && isScrolledToTop(view)) {
                    startY = event.getY();
                }
                if (startY >= 0 && !refreshing
                        && event.getY() - startY > view.getHeight() * REFRESH_SCROLL_DISTANCE) {
                    startY = -1;
                    OnRefreshListener listener = refreshableViews.get(view);
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefreshStarted(view);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                break;
            }
            return false;
        }
    }
}
