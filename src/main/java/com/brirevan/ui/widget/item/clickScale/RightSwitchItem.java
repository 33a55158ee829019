/*
 * Inflates a row holding a title, a summary and a SwitchButton, and keeps references to those
 * views. Clicks on the click area go to a RightSwitchClickListener built with this item. XML
 * attributes can set the initial title, summary and summary visibility. The setters pass their
 * values straight to the child views. The click area is also handed to the root layout through
 * setForbidView.
 */
package com.brirevan.ui.widget.item.clickScale;

import app.util.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirevan.ui.R;
import com.brirevan.ui.widget.scalablecontainer.AppLinearLayout;
import com.brirevan.ui.widget.toggleswitch.SwitchButton;

import listener.RightSwitchClickListener;

public class RightSwitchItem extends FrameLayout {
    public View clickArea;
    public AppLinearLayout rootLayout;
    public SwitchButton switchButton;
    public TextView summaryView;
    public TextView titleView;

    public RightSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // With attachToRoot set to true, the layout's views become children of this FrameLayout.
        // Every findViewById call below depends on that and would return null if it ran first.
        LayoutInflater.from(context).inflate(R.layout.right_switch_item, this, true);
        this.rootLayout = findViewById(R.id.rsi_root);
        this.titleView = findViewById(R.id.rsi_title);
        this.summaryView = findViewById(R.id.rsi_summary);
        this.switchButton = findViewById(R.id.rsi_switch);
        this.clickArea = findViewById(R.id.rsi_click_area);
        this.clickArea.setOnClickListener(new RightSwitchClickListener(this));
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RightSwitchItem);
        if (array != null) {
            String title = array.getString(R.styleable.RightSwitchItem_rsi_title);
            // A missing or empty attribute leaves whatever text the layout file gives the title.
            // The summary works the same way.
            if (!TextUtils.isEmpty(title)) {
                this.titleView.setText(title);
            }
            String summary = array.getString(R.styleable.RightSwitchItem_rsi_summary);
            if (!TextUtils.isEmpty(summary)) {
                this.summaryView.setText(summary);
            }
            // The default View.GONE keeps the summary hidden unless the attribute sets it. The
            // value goes straight to setVisibility, so it should be 0, 4 or 8.
            this.summaryView.setVisibility(array.getInt(R.styleable.RightSwitchItem_rsi_summary_visibility, View.GONE));
            // The TypedArray must not be read after recycle, so all three attributes are taken
            // before this line.
            array.recycle();
        }
        this.rootLayout.setForbidView(this.clickArea);
    }

    /**
     * Overrides View.getRootView with a narrower return type. Callers get this item's inner layout
     * rather than the top of the view hierarchy.
     */
    @Override
    public AppLinearLayout getRootView() {
        return this.rootLayout;
    }

    @Deprecated
    public SwitchButton getSwitchButton() {
        return this.switchButton;
    }

    @Deprecated
    public TextView getTextView() {
        return this.titleView;
    }

    public void setChecked(boolean checked) {
        this.switchButton.setChecked(checked);
    }

    public void setOnCheckedChangeListener(SwitchButton.OnCheckedChangeListener listener) {
        this.switchButton.setOnCheckedChangeListener(listener);
    }

    public void setSummary(String summary) {
        this.summaryView.setText(summary);
    }

    /**
     * Takes the View visibility constants VISIBLE, INVISIBLE or GONE, like the
     * rsi_summary_visibility attribute.
     */
    public void setSummaryVisibility(int visibility) {
        this.summaryView.setVisibility(visibility);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }
}
