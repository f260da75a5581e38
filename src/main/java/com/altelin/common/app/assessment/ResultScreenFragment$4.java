package com.altelin.common.app.assessment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Mirror of the rank toggle: shows the section label and list. The rank label stays laid out but
 * invisible, and the rank container becomes GONE and takes no space.
 */
class ResultScreenFragment$4 implements View.OnClickListener {
    final ResultScreenFragment this$0;
    final TextView val$rank_tv;
    final TextView val$section_tv;
    final RelativeLayout val$myrank_container;
    final ListView val$mysection_container;
    
    ResultScreenFragment$4(final ResultScreenFragment this$0, final TextView val$rank_tv, final TextView val$section_tv, final RelativeLayout val$myrank_container, final ListView val$mysection_container) {
        this.this$0 = this$0;
        this.val$rank_tv = val$rank_tv;
        this.val$section_tv = val$section_tv;
        this.val$myrank_container = val$myrank_container;
        this.val$mysection_container = val$mysection_container;
    }
    
    @Override
    public void onClick(final View view) {
        this.val$rank_tv.setVisibility(View.INVISIBLE);
        this.val$section_tv.setVisibility(View.VISIBLE);
        this.val$myrank_container.setVisibility(View.GONE);
        this.val$mysection_container.setVisibility(View.VISIBLE);
    }
}
