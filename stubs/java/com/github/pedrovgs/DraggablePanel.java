/*
 * Stand-in for the draggable panel library (package com.github.pedrovgs, the obfuscated fork the
 * app was built against, which no registry serves). A small working replacement with only the
 * members the app calls: it holds a top and a bottom fragment in a DraggableView, maximizes,
 * minimizes and closes to either side, and tells its listeners.
 */
package com.github.pedrovgs;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A panel with a top fragment (e.g. a player) over a bottom fragment. Set the fragment manager,
 * the fragments and the sizes, then call {@link #initializeView()}.
 */
public class DraggablePanel extends FrameLayout {
    /** Ids of the two fragment containers, fixed so that restored fragments find them again. */
    static final int TOP_VIEW_ID = 0x0dd60001, BOTTOM_VIEW_ID = 0x0dd60002;

    /** The view holding both fragments (the name the app's obfuscated calls use). */
    public DraggableView a;

    private DraggableListener draggableListener;
    private DraggableListener viewCallbackListener;
    private FragmentManager fragmentManager;
    private Fragment topFragment;
    private Fragment bottomFragment;
    boolean clickToMaximizeEnabled;
    boolean horizontalAlphaEffect = true;
    boolean topFragmentResize;
    int screenWidth;
    int topViewWidth;
    float xScaleFactor = 2f;
    float yScaleFactor = 2f;
    int topFragmentMarginRight;
    int topFragmentMarginBottom;

    public DraggablePanel(Context context) {
        super(context);
    }

    public DraggablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDraggableListener(DraggableListener listener) {
        this.draggableListener = listener;
    }

    /** A second listener, told of the same state changes (the top fragment's). */
    public void setDraggableViewCallbackListener(DraggableListener listener) {
        this.viewCallbackListener = listener;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setTopFragment(Fragment topFragment) {
        this.topFragment = topFragment;
    }

    public void setBottomFragment(Fragment bottomFragment) {
        this.bottomFragment = bottomFragment;
    }

    public void setClickToMaximizeEnabled(boolean enabled) {
        this.clickToMaximizeEnabled = enabled;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /** How many times smaller the top view gets when minimized, across. */
    public void setXScaleFactor(float xScaleFactor) {
        this.xScaleFactor = xScaleFactor > 0 ? xScaleFactor : 1f;
    }

    public void setYScaleFactor(float yScaleFactor) {
        this.yScaleFactor = yScaleFactor > 0 ? yScaleFactor : 1f;
    }

    public void setTopFragmentMarginRight(int margin) {
        this.topFragmentMarginRight = margin;
    }

    public void setTopFragmentMarginBottom(int margin) {
        this.topFragmentMarginBottom = margin;
    }

    /** Whether the minimized top view fades while dragged sideways. */
    public void setEnableHorizontalAlphaEffect(boolean enabled) {
        this.horizontalAlphaEffect = enabled;
    }

    public void setTopViewWidth(int width) {
        this.topViewWidth = width;
        if (a != null && width > 0) {
            a.setTopViewWidth(width);
        }
    }

    /** Whether the minimized top view is laid out at the smaller size rather than scaled down. */
    public void setTopFragmentResize(boolean resize) {
        this.topFragmentResize = resize;
    }

    /** Builds the draggable view and puts the two fragments into it, maximized. */
    public void initializeView() {
        removeAllViews();
        a = new DraggableView(getContext(), this, TOP_VIEW_ID, BOTTOM_VIEW_ID);
        addView(a, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setTopViewWidth(topViewWidth > 0 ? topViewWidth : screenWidth);
        fragmentManager.beginTransaction()
                .replace(TOP_VIEW_ID, topFragment)
                .replace(BOTTOM_VIEW_ID, bottomFragment)
                .commitAllowingStateLoss();
    }

    public void maximize() {
        a.maximize();
    }

    public void minimize() {
        a.minimize();
    }

    public void closeToLeft() {
        a.close();
    }

    public void closeToRight() {
        a.dismiss();
    }

    public boolean isMaximized() {
        return a != null && a.state == DraggableView.MAXIMIZED;
    }

    public boolean isMinimized() {
        return a != null && a.state == DraggableView.MINIMIZED;
    }

    public boolean isClosedAtLeft() {
        return a != null && a.state == DraggableView.CLOSED_AT_LEFT;
    }

    void notifyState(int state) {
        DraggableListener[] listeners = {draggableListener, viewCallbackListener};
        for (DraggableListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            switch (state) {
                case DraggableView.MAXIMIZED:
                    listener.a();
                    break;
                case DraggableView.MINIMIZED:
                    listener.b();
                    break;
                case DraggableView.CLOSED_AT_LEFT:
                    listener.c();
                    break;
                default:
                    listener.d();
                    break;
            }
        }
    }
}
