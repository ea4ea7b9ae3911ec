/*
 * Shows a listener's own red-packet result above a ranking list. showRanking searches the list for
 * the entry whose loginName matches the given login, fills in the personal header from that entry,
 * and then hands the list to a RankingAdapter. The close button routes to RedPacketUtil's shared
 * instance, which makes the dismiss logic common with the teacher's view.
 */
package com.briretix.plasoliveclassandroidsdk.redpacket;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briretix.Globals;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.util.ImageUtil;
import com.briretix.plasoliveclassandroidsdk.view.CircleImage;

import java.util.List;

public class RankingForListenerView extends RelativeLayout implements View.OnClickListener
{
    Context context;

    View view;

    ImageView ivClose;

    ListView lvRanking;

    TextView tvDetail;

    TextView tvRanking;

    TextView tvTopThree;

    TextView tvScore;

    CircleImage ivHead;

    TextView tvName;

    /**
     * Medal backgrounds for places one to three, indexed by ranking minus one.
     */
    int[] rankingDraw = {R.drawable.ranking_first, R.drawable.ranking_second, R.drawable.ranking_third};

    public RankingForListenerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.layout_redpacket_ranking_listener, this);
        ivClose = view.findViewById(R.id.ivClose);
        tvDetail = view.findViewById(R.id.tvDetail);
        tvRanking = view.findViewById(R.id.tvRanking);
        tvTopThree = view.findViewById(R.id.tvTopThree);
        ivHead = view.findViewById(R.id.ivHead);
        tvName = view.findViewById(R.id.tvName);
        tvScore = view.findViewById(R.id.tvScore);
        lvRanking = view.findViewById(R.id.lvRanking);
        // The close button may be missing from the inflated layout, so a listener is attached only
        // when it exists.
        if (ivClose != null)
        {
            ivClose.setOnClickListener(this);
        }
    }

    public void showRanking(List<RankingBean> data, String loginName)
    {
        RankingBean bean = null;
        // TextUtils.equals also returns true when both values are null, and the loop stops at the
        // first match. If nothing matches, bean stays null, the header is left as it was, and the
        // whole list is still shown.
        for (RankingBean temp : data)
        {
            if (TextUtils.equals(loginName, temp.loginName))
            {
                bean = temp;
                break;
            }
        }
        if (bean != null)
        {
            if (bean.score == 0)
            {
                tvDetail.setText(getResources().getString(R.string.pity));
            } else
            {
                tvDetail.setText(String.format(getResources().getString(R.string.congratulation), bean.score));
            }
            // Rankings 1 to 3 take a medal background; for example, ranking 2 takes
            // rankingDraw[1]. Any other value, including zero or a negative number, hides the
            // medal and shows the number as text.
            if (bean.ranking > 0 && bean.ranking <= 3)
            {
                tvTopThree.setBackgroundResource(rankingDraw[bean.ranking - 1]);
            } else
            {
                tvTopThree.setVisibility(View.GONE);
                tvRanking.setText(String.valueOf(bean.ranking));
            }
            ivHead.setImageBitmap(ImageUtil.getInstance().createTextImage1609(bean.name, bean.loginName));
            tvName.setText(bean.name);
            tvScore.setText(String.valueOf(bean.score));

        }
        // When the viewer holds first place, their entry is removed from the list the caller
        // passed in before the adapter is built. The caller's list is changed and must support
        // remove.
        if (bean != null && bean.ranking == 1)
        {
            data.remove(bean);
        }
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

    private String acquireRealImageUrl(String image)
    {
        if (TextUtils.isEmpty(image))
        {
            return "";
        }
        return Globals.INSTANCE.getEnvFactory().acquireImageHead(image);

    }

}
