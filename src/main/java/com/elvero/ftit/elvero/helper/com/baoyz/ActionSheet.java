/*
 * Shows a bottom menu over the current activity: a dimmed full-screen layer holds a panel with one
 * button per other title, then a cancel button. The Builder fills a fresh ActionSheet and adds it
 * as a fragment, and onCreateView then attaches the layer to the activity's content view. The
 * buttons and the layer all carry an index tag, so a single onClick handles them. It reports
 * other-button taps to the listener and then dismisses, which removes both the layer and the
 * fragment.
 */
package com.elvero.ftit.elvero.helper.com.baoyz;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 底部弹出的操作菜单：按钮 index 从 0 起，取消按钮和点击外部都算取消。
 */
public class ActionSheet extends Fragment implements View.OnClickListener {
    /**
     * Tag values below zero mark the cancel paths, while other buttons use their array index from
     * 0 up, so the two ranges never collide.
     */
    private static final int CANCEL = -1;
    private static final int OUTSIDE = -2;

    private String cancelButtonTitle;
    private String[] otherButtonTitles = new String[0];
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    private View layer;
    /**
     * Set on the first dismiss, so a second tap or a later call does nothing.
     */
    private boolean dismissed;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        FrameLayout frame = new FrameLayout(context);
        // Semi-transparent black behind the panel; its OUTSIDE tag makes taps on the dimmed area
        // count as outside touches.
        frame.setBackgroundColor(0x88000000);
        frame.setTag(OUTSIDE);
        frame.setOnClickListener(this);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.LTGRAY);
        // Being clickable, the panel swallows taps on its own gaps, so they don't reach the
        // frame's OUTSIDE handler.
        panel.setClickable(true);
        for (int i = 0; i < otherButtonTitles.length; i++) {
            panel.addView(createButton(context, otherButtonTitles[i], i));
        }
        panel.addView(createButton(context, cancelButtonTitle, CANCEL));
        frame.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The layer goes into the activity's content view instead of being returned, so the
        // fragment itself has no view and super's result is returned.
        layer = frame;
        ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(layer);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private Button createButton(Context context, String title, int index) {
        Button button = new Button(context);
        button.setText(title);
        button.setTextColor(index == CANCEL ? Color.RED : Color.BLUE);
        button.setBackgroundColor(Color.WHITE);
        button.setTag(index);
        button.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The cancel button sits 16 px apart from the others; other buttons get a 1 px gap.
        params.topMargin = index == CANCEL ? 16 : 1;
        button.setLayoutParams(params);
        return button;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        if (index == OUTSIDE && !cancelableOnTouchOutside) {
            return;
        }
        if (index >= 0 && listener != null) {
            listener.onOtherButtonClick(this, index);
        }
        // Cancel (-1) and outside (-2) give isCancel true; for example, tapping the second other
        // button calls onOtherButtonClick with 1, then onDismiss with false.
        dismiss(index < 0);
    }

    private void dismiss(boolean isCancel) {
        if (dismissed) {
            return;
        }
        dismissed = true;
        ((ViewGroup) layer.getParent()).removeView(layer);
        // commitAllowingStateLoss lets a dismiss that comes after the activity has saved its state
        // go through instead of throwing.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (listener != null) {
            listener.onDismiss(this, isCancel);
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final ActionSheet actionSheet = new ActionSheet();

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            actionSheet.cancelButtonTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            actionSheet.otherButtonTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            actionSheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            actionSheet.listener = listener;
            return this;
        }

        public ActionSheet show() {
            // All setters write into this one instance, so they must be called before show for the
            // built view to include them.
            fragmentManager.beginTransaction().add(actionSheet, "actionSheet").commit();
            return actionSheet;
        }
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
