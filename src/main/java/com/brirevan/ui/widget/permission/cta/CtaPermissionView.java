/*
 * Builds a permission panel from a layout file: a vertical list filled by a CtaPermissionAdapter
 * that is given this view, and a two-button bar. The constructor sets the left and right button
 * labels from string resources. setCallBack puts a new click listener on each of the two buttons.
 */
package com.brirevan.ui.widget.permission.cta;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirevan.ui.R;
import com.brirevan.ui.widget.button.DoubleFlatButton;

import adapter.CtaPermissionAdapter;
import callback.CtaPermissionCallBack;

public class CtaPermissionView extends RelativeLayout {
    public DoubleFlatButton buttonPair;
    public RecyclerView recyclerView;

    public CtaPermissionView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Because the parent argument is not null, this two-argument inflate adds the layout's
        // views to this RelativeLayout. The findViewById calls below depend on that.
        LayoutInflater.from(context).inflate(R.layout.cta_permission_view, this);
        LinearLayoutManager manager = new LinearLayoutManager(LinearLayoutManager.VERTICAL);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(manager);
        recyclerView.f(new CtaPermissionAdapter(this));
        buttonPair = (DoubleFlatButton) findViewById(R.id.cta_button);
        // The left and right buttons take separate labels, so swapping the two resource ids swaps
        // what each button says.
        buttonPair.getLeftButton().setText(R.string.cws_ui_cta_access_money);
        buttonPair.getRightButton().setText(R.string.cws_ui_cta_agree_and_open);
    }

    /**
     * 设置按钮点击监听
     */
    public void setCallBack(CtaPermissionCallBack callBack) {
        buttonPair.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            }
        });
        buttonPair.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
            }
        });
    }
}
