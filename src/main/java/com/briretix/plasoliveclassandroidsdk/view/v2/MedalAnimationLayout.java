/*
 * Small overlay holding an animation image and a tip text, with helpers to show or hide the tip,
 * recolour it and swap the image. Both constructors inflate layout_medal_anim into this layout, so
 * the view gets the same child views whether it is built in code or from XML.
 */
package com.briretix.plasoliveclassandroidsdk.view.v2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.plasoliveclassandroidsdk.R;

public class MedalAnimationLayout extends RelativeLayout {
    Context context;
    View view;
    ImageView imageAnim;
    TextView tvTip;

    public MedalAnimationLayout(Context context) {
        super(context);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_medal_anim, this);
        tvTip = view.findViewById(R.id.tvTip);
        imageAnim = view.findViewById(R.id.imageAnim);
    }

    public MedalAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_medal_anim, this);
        tvTip = view.findViewById(R.id.tvTip);
        imageAnim = view.findViewById(R.id.imageAnim);
    }

    /**
     * Hiding uses INVISIBLE, which keeps the tip's space in the layout, and also clears the text.
     */
    public void showTvtip(boolean show, String str) {
        if (show) {
            tvTip.setText(str);
            tvTip.setVisibility(View.VISIBLE);
        } else {
            tvTip.setVisibility(View.INVISIBLE);
            tvTip.setText("");
        }
    }

    /**
     * parseColor throws IllegalArgumentException when the string is not a recognised colour
     * format.
     */
    public void setTextColor(String color) {
        tvTip.setTextColor(Color.parseColor(color));
    }

    /**
     * id must be a drawable resource id; the image is replaced at once.
     */
    public void changeImageResource(int id) {
        imageAnim.setImageResource(id);
    }
}
