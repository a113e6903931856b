/*
 * Compound view that inflates a layout holding a view with id vwCircle and recolours that view's
 * background. The colour comes from the circleTint XML attribute or from a later setTint call. The
 * attribute is read in the two- and three-argument constructors, and the tint is applied in
 * onFinishInflate, once vwCircle can be found.
 */
package com.fenvora.finnsys.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvora.finnsys.R;

public class CircleView extends LinearLayout {
    private View view;
    private int tint;
    private Context context;

    public CircleView(Context context) {
        super(context);
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        parseAttributeSet(attrs);
        initializeViews(context);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        parseAttributeSet(attrs);
        initializeViews(context);
    }

    private void parseAttributeSet(AttributeSet attrs) {
        // The styled array is recycled straight after reading because TypedArray instances are
        // pooled and must be handed back.
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        if (attrArray != null) {
            // circleTint reads -1 when absent, which means keep the drawable's own colour.
            tint = attrArray.getInt(R.styleable.CircleView_circleTint, -1);
        }
        if (attrArray != null) {
            attrArray.recycle();
        }
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views directly under this LinearLayout.
        inflater.inflate(R.layout.view_circle, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layout();
    }

    private void layout() {
        // view is assigned only here, so setTint may be called only after onFinishInflate has run.
        view = findViewById(R.id.vwCircle);
        setTint(tint);
    }

    /**
     * Only ShapeDrawable, GradientDrawable and ColorDrawable backgrounds are recoloured. Any other
     * background type is left as it is.
     */
    public void setTint(int tint) {
        if (tint != -1) {
            Drawable background = view.getBackground();
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor(tint);
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(tint);
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor(tint);
            }
        }
    }
}
