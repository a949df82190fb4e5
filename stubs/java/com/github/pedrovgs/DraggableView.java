/*
 * Stand-in for the draggable panel library (package com.github.pedrovgs, the obfuscated fork the
 * app was built against, which no registry serves). Only the members the app calls.
 */
package com.github.pedrovgs;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The view inside a {@link DraggablePanel}: a top view (the player) over a bottom view (the
 * details). Maximized, the top view sits at the top at full size with the bottom view under it;
 * minimized, the top view shrinks by the scale factors into the bottom right corner and the
 * bottom view hides. A minimized top view dragged sideways past half its width closes to that
 * side; dragged down it minimizes, dragged up (or tapped, when enabled) it maximizes.
 */
public class DraggableView extends FrameLayout {
    static final int MAXIMIZED = 0, MINIMIZED = 1, CLOSED_AT_LEFT = 2, CLOSED_AT_RIGHT = 3;

    final FrameLayout topView;
    final FrameLayout bottomView;
    final DraggablePanel panel;
    int state = MAXIMIZED;
    private float downX, downY, lastX;
    private int topWidth, topHeight;

    DraggableView(Context context, DraggablePanel panel, int topId, int bottomId) {
        super(context);
        this.panel = panel;
        bottomView = new FrameLayout(context);
        bottomView.setId(bottomId);
        topView = new FrameLayout(context);
        topView.setId(topId);
        addView(bottomView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(topView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        topView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTopViewTouch(event);
            }
        });
    }

    /** Sizes the top view to the given width at 16:9 and starts the bottom view under it. */
    void setTopViewWidth(int width) {
        topWidth = width;
        topHeight = width * 9 / 16;
        setTopSize(topWidth, topHeight);
        LayoutParams bottomLp = (LayoutParams) bottomView.getLayoutParams();
        bottomLp.topMargin = topHeight;
        bottomView.setLayoutParams(bottomLp);
    }

    private void setTopSize(int width, int height) {
        LayoutParams lp = (LayoutParams) topView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        topView.setLayoutParams(lp);
    }

    /** Maximizes (the obfuscated name the app calls). */
    public void a() {
        maximize();
    }

    public void maximize() {
        if (panel.topFragmentResize && topWidth > 0) {
            setTopSize(topWidth, topHeight);
        }
        topView.setPivotX(0);
        topView.setPivotY(0);
        topView.setScaleX(1f);
        topView.setScaleY(1f);
        topView.setTranslationX(0);
        topView.setTranslationY(0);
        topView.setAlpha(1f);
        bottomView.setVisibility(VISIBLE);
        settle(MAXIMIZED);
    }

    public void minimize() {
        float width = topWidth() / panel.xScaleFactor;
        float height = (topHeight > 0 ? topHeight : topView.getHeight()) / panel.yScaleFactor;
        topView.setPivotX(0);
        topView.setPivotY(0);
        if (panel.topFragmentResize && topWidth > 0) {
            // resized rather than scaled, so the top fragment lays itself out at the small size
            setTopSize((int) width, (int) height);
        } else {
            topView.setScaleX(1f / panel.xScaleFactor);
            topView.setScaleY(1f / panel.yScaleFactor);
        }
        topView.setTranslationX(Math.max(0, getWidth() - width - panel.topFragmentMarginRight));
        topView.setTranslationY(Math.max(0, getHeight() - height - panel.topFragmentMarginBottom));
        topView.setAlpha(1f);
        bottomView.setVisibility(INVISIBLE);
        settle(MINIMIZED);
    }

    /** Closes to the left. */
    public void close() {
        topView.setTranslationX(-closeDistance());
        bottomView.setVisibility(INVISIBLE);
        settle(CLOSED_AT_LEFT);
    }

    /** Closes to the right. */
    public void dismiss() {
        topView.setTranslationX(closeDistance());
        bottomView.setVisibility(INVISIBLE);
        settle(CLOSED_AT_RIGHT);
    }

    private void settle(int newState) {
        state = newState;
        panel.notifyState(newState);
    }

    private int topWidth() {
        return topWidth > 0 ? topWidth : topView.getWidth();
    }

    private int closeDistance() {
        int width = panel.screenWidth > 0 ? panel.screenWidth : getWidth();
        return width > 0 ? width : topWidth();
    }

    private boolean onTopViewTouch(MotionEvent event) {
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                lastX = downX;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == MINIMIZED) {
                    topView.setTranslationX(topView.getTranslationX() + event.getRawX() - lastX);
                    if (panel.horizontalAlphaEffect) {
                        topView.setAlpha(1f - Math.min(1f, Math.abs(dx) / Math.max(1, topWidth())));
                    }
                    lastX = event.getRawX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                float minimizedWidth = topWidth() / panel.xScaleFactor;
                if (state == MINIMIZED && Math.abs(dx) > minimizedWidth / 2) {
                    if (dx < 0) {
                        close();
                    } else {
                        dismiss();
                    }
                } else if (state == MAXIMIZED && dy > slop) {
                    minimize();
                } else if (state == MINIMIZED && dy < -slop) {
                    maximize();
                } else if (state == MINIMIZED && Math.abs(dx) <= slop && Math.abs(dy) <= slop
                        && panel.clickToMaximizeEnabled) {
                    maximize();
                } else if (state == MINIMIZED) {
                    minimize();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (state == MINIMIZED) {
                    minimize();
                }
                return true;
            default:
                return false;
        }
    }
}
