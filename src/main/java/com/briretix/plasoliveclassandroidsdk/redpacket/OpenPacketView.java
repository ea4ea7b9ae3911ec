/*
 * Displays the result of opening a red packet: after inflating its layout, it switches the picture
 * and text according to the score it is given. Callers create it with a context and then call
 * showResult once the score is known.
 */
package com.briretix.plasoliveclassandroidsdk.redpacket;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.plasoliveclassandroidsdk.R;

public class OpenPacketView extends RelativeLayout
{
    Context context;

    ImageView image;

    TextView tvGoOn;

    RelativeLayout rlGetScore;

    TextView tvGetScore;

    View view;

    public OpenPacketView(Context context)
    {
        super(context);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_open_packet, this);
        initViews();
    }

    private void initViews()
    {
        image = view.findViewById(R.id.image);
        tvGoOn = view.findViewById(R.id.tvGoOn);
        rlGetScore = view.findViewById(R.id.rlGetScore);
        tvGetScore = view.findViewById(R.id.tvGetScore);
    }

    /**
     * Any score above zero counts as a win, so zero and negative scores both take the no-score
     * branch. Views are only ever made visible here and are never hidden again.
     */
    public void showResult(int score)
    {
        boolean hasScore = score > 0;
        image.setImageResource(hasScore ? R.drawable.redpacket_hascore : R.drawable.redpacket_noscore);
        if (hasScore)
        {
            rlGetScore.setVisibility(View.VISIBLE);
            tvGetScore.setText(String.format(getResources().getString(R.string.get_score), score));
            // The score panel slides up from 30 pixels below its laid-out spot to its resting
            // place over 100 ms, so the win text moves into view instead of just appearing.
            ObjectAnimator animator = ObjectAnimator.ofFloat(rlGetScore, "translationY", 30f, 0f);
            animator.setDuration(100);
            animator.start();
        } else
        {
            tvGoOn.setVisibility(View.VISIBLE);
        }
    }


}
