/*
 * Puts the messages and assessments inbox buttons into a screen's action bar, fills their unread
 * badges from the message content provider, and opens the inbox activity when one is tapped.
 * addInboxButton counts the unread rows once at set-up. setUnreadMessagesCount is public, so a
 * screen can refresh the badges later with the same layout. countUnread builds one SQL selection
 * per badge, limited to the current user's unread rows of the given message types, and returns the
 * number of rows in the resulting cursor.
 */
package com.altelin.ui.actionbar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.R;

/**
 * The inbox buttons of a screen's action bar, as on the home screen: the messages button and the
 * assessments button, each with its unread count.
 */
public class ActionBarUtils {

    /** Adds the two inbox buttons into the layout; each opens the inbox on its own list. */
    public static void addInboxButton(final Activity activity, RelativeLayout actionBarLayout) {
        // Passing the action bar as root attaches the inflated buttons to it, so the ids looked up
        // below are found inside actionBarLayout.
        View.inflate(activity, R.layout.inbox_btn_layout, actionBarLayout);
        // The badges are filled only after the inflate, because the views they need exist only
        // from then on.
        setUnreadMessagesCount(activity, actionBarLayout);
        actionBarLayout.findViewById(R.id.msg_icon_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchInbox(activity, false);
            }
        });
        actionBarLayout.findViewById(R.id.layout_assessment_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchInbox(activity, true);
            }
        });
    }

    /** Unread messages (content, reports, alerts) and unread tests (mock tests, assessments). */
    public static void setUnreadMessagesCount(Context context, RelativeLayout layout) {
        int userId = DeviceUtils.getUserID(context, ActionBarUtils.class.getSimpleName());
        setCount(layout, R.id.msg_count_outer, R.id.msg_count,
                countUnread(context, userId, "Content", "Report", "Centerreport", "Alert"));
        setCount(layout, R.id.assessment_msg_count_outer, R.id.assessment_msg_count,
                countUnread(context, userId, "Mocktest", "Assessment"));
    }

    /** A count below 10 shows zero-padded ("07"); none hides the badge. */
    private static void setCount(RelativeLayout layout, int outerId, int textId, int count) {
        View outer = layout.findViewById(outerId);
        // A count of 0 hides the badge. countUnread also returns 0 when the query gives no cursor.
        if (count > 0) {
            ((TextView) outer.findViewById(textId)).setText(count < 10 ? "0" + count : "" + count);
            // The badge background is set again each time the badge is shown.
            outer.setBackgroundResource(R.drawable.ping);
            outer.setVisibility(View.VISIBLE);
        } else {
            outer.setVisibility(View.GONE);
        }
    }

    private static int countUnread(Context context, int userId, String... types) {
        // For Mocktest and Assessment this becomes "recipient_id=? and state=? and (message_type=?
        // or message_type=?)".
        StringBuilder selection = new StringBuilder("recipient_id=? and state=? and (");
        // Two slots hold the user id and the state, then one slot per type, in the same order as
        // the placeholders.
        String[] args = new String[types.length + 2];
        args[0] = userId + "";
        args[1] = "0";
        for (int i = 0; i < types.length; i++) {
            selection.append(i == 0 ? "message_type=?" : " or message_type=?");
            args[i + 2] = types[i];
        }
        selection.append(")");
        Cursor cursor = context.getContentResolver().query(MessageEntry.CONTENT_URI, MessageEntry.PROJECTION,
                selection.toString(), args, null);
        // With no cursor there is nothing to close, and the badge is hidden.
        if (cursor == null)
            return 0;
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static void launchInbox(Activity activity, boolean isFromAssessmentList) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // The inbox starts in its own task. An inbox already in that task comes to the top, and
        // the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Names another package and class explicitly, so startActivity throws
        // ActivityNotFoundException if that activity is not installed.
        intent.setComponent(new ComponentName("com.schand.mystudygear", "com.altelin.inbox.activities.InboxActivity"));
        // true opens the inbox on its assessments list, false on its messages list.
        intent.putExtra("ASSESSMENTS", isFromAssessmentList);
        activity.startActivity(intent);
    }
}
