/*
 * Shows the teacher a red-packet ranking list under a header with the total of all scores.
 * showRanking sets the header and then attaches a RankingAdapter over the same list. The close
 * button closes through RedPacketUtil's shared instance.
 */
package com.briretix.plasoliveclassandroidsdk.redpacket;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.plasoliveclassandroidsdk.R;

import java.util.List;

public class RankingForTeacherView extends RelativeLayout implements View.OnClickListener
{
    Context context;

    View view;

    ImageView ivClose;

    ListView lvRanking;

    TextView tvTotalScore;

    public RankingForTeacherView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_redpacket_ranking, this);
        tvTotalScore = view.findViewById(R.id.tvTotalScore);
        lvRanking = view.findViewById(R.id.lvRanking);
        ivClose = view.findViewById(R.id.ivClose);
        if (ivClose != null)
        {
            ivClose.setOnClickListener(this);
        }
    }

    public void showRanking(List<RankingBean> data)
    {
        // The summed score is put into the R.string.lost format before the header text is set.
        String totalScore = String.format(getResources().getString(R.string.lost), totalScore(data));
        tvTotalScore.setText(totalScore);
        RankingAdapter adapter = new RankingAdapter(context, data);
        lvRanking.setAdapter(adapter);
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.ivClose)
        {
            RedPacketUtil.getInstance().close();
        }
    }

    /**
     * Adds up the score of every entry. For example, scores 5, 0 and 3 give 8, and an empty list
     * gives 0. The sum is a plain int with no guard against overflow.
     */
    private int totalScore(List<RankingBean> data)
    {
        int score = 0;
        for (RankingBean bean : data)
        {
            score = score + bean.score;
        }
        return score;
    }

}
