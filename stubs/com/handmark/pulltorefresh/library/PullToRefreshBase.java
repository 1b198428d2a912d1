/*
 * Stand-in for Handmark Android-PullToRefresh 2.1.1 (served only as an apklib of sources and res,
 * which no plugin of this build unpacks): a vertical layout of a header, the refreshable view and
 * a footer. Pulling down at the top (or up at the bottom, when the mode allows it) past the
 * header's height and letting go starts a refresh: the label says so and OnRefreshListener is
 * called; onRefreshComplete hides the header again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tracks a pull across the touch callbacks. onInterceptTouchEvent records the down position and
 * claims the gesture once a move passes the touch slop toward an end the mode and the view allow,
 * setting pulling. onTouchEvent then sizes that layout to half the finger's travel: with a 56dp
 * header of 112px at density 2, a 230px drag gives 115, so the release label shows, and lifting
 * the finger starts a refresh. While refreshing is set, both callbacks pass every touch on until
 * onRefreshComplete clears it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this != PULL_FROM_END;
        }

        boolean allowsEnd() {
            return this != PULL_FROM_START;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** A header or footer: a label and, under it, the last-updated label. */
    private final class LoadingLayout extends LinearLayout implements ILoadingLayout {
        final TextView label;
        final TextView subLabel;
        CharSequence pullLabel = "下拉刷新";
        CharSequence releaseLabel = "松开刷新";
        CharSequence refreshingLabel = "正在加载…";

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            label = new TextView(context);
            subLabel = new TextView(context);
            subLabel.setVisibility(GONE);
            addView(label);
            addView(subLabel);
            setVisibility(GONE);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence text) {
            subLabel.setText(text);
            subLabel.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
        }

        @Override
        public void setPullLabel(CharSequence text) {
            pullLabel = text;
        }

        @Override
        public void setReleaseLabel(CharSequence text) {
            releaseLabel = text;
        }

        void show(int height, CharSequence text) {
            label.setText(text);
            setVisibility(VISIBLE);
            getLayoutParams().height = height;
            requestLayout();
        }

        void hide() {
            setVisibility(GONE);
        }
    }

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int headerHeight;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private float downY;
    private LoadingLayout pulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first item at the top. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the refreshable view shows its last item at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the header as refreshing and calls the OnRefreshListener. */
    public final void setRefreshing() {
        startRefresh(header);
    }

    /**
     * Both layouts vanish at once here, whereas the library scrolls the header back into hiding
     * smoothly.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        header.hide();
        footer.hide();
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final ILoadingLayout[] layouts = includeStart && includeEnd ? new ILoadingLayout[]{header, footer}
                : includeStart ? new ILoadingLayout[]{header} : includeEnd ? new ILoadingLayout[]{footer}
                : new ILoadingLayout[0];
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) l.setLastUpdatedLabel(label);
            }

            @Override
            public void setPullLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) l.setPullLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                for (ILoadingLayout l : layouts) l.setReleaseLabel(label);
            }
        };
    }

    private void startRefresh(LoadingLayout layout) {
        refreshing = true;
        layout.show(headerHeight, layout.refreshingLabel);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
                    pulling = header;
                } else if (-dy > touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
                    pulling = footer;
                }
                return pulling != null;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pulling == null || refreshing) {
            return false;
        }
        int pulled = (int) Math.abs(event.getY() - downY) / 2;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                pulling.show(Math.max(1, pulled), pulled >= headerHeight ? pulling.releaseLabel : pulling.pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
                LoadingLayout released = pulling;
                pulling = null;
                if (pulled >= headerHeight) {
                    startRefresh(released);
                } else {
                    released.hide();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pulling.hide();
                pulling = null;
                return true;
        }
        return true;
    }
}
