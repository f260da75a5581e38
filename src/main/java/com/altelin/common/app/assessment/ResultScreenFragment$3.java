package com.altelin.common.app.assessment;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Switches the result screen to the rank view. The section label becomes INVISIBLE and keeps its
 * space in the layout, while the section list becomes GONE and takes none.
 */
class ResultScreenFragment$3 implements View.OnClickListener {
    final ResultScreenFragment this$0;
    final TextView val$rank_tv;
    final TextView val$section_tv;
    final RelativeLayout val$myrank_container;
    final ListView val$mysection_container;
    
     ResultScreenFragment$3(final ResultScreenFragment this$0, final TextView val$rank_tv, final TextView val$section_tv, final RelativeLayout val$myrank_container, final ListView val$mysection_container) {
        this.this$0 = this$0;
        this.val$rank_tv = val$rank_tv;
        this.val$section_tv = val$section_tv;
        this.val$myrank_container = val$myrank_container;
        this.val$mysection_container = val$mysection_container;
    }
    
    @Override
    public void onClick(final View view) {
        this.val$rank_tv.setVisibility(View.VISIBLE);
        this.val$section_tv.setVisibility(View.INVISIBLE);
        this.val$myrank_container.setVisibility(View.VISIBLE);
        this.val$mysection_container.setVisibility(View.GONE);
    }
}
