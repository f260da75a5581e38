/*
 * Maps a tapped navigation-drawer row to an activity launch. setItemClicked looks up the row's
 * label in Constants.NAVIGATION_MENU_ITEMS by position and compares it case-insensitively against
 * fixed labels. It then passes a fixed package and activity class name to launchActivity, which
 * starts that activity as a new task from the stored context.
 */
package com.altelin.ignitor.navigation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.altelin.android.constants.Constants;
import com.altelin.ignitor.application.MDMHelper;

import java.io.File;

public class NavigationDrawerHandler
{
    /**
     * Context used both to start activities and to locate the app's private files directory; it is
     * supplied once at construction.
     */
    private Context mContext;

    public NavigationDrawerHandler(Context _context)
    {
        mContext = _context;
    }

    /**
     * Builds an explicit MAIN intent for the given component. Any exception, such as the activity
     * not being found, is printed and swallowed, so a bad entry does not crash the drawer.
     */
    private void launchActivity(String _packageName, String _activityName)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // NEW_TASK is needed when the context is not an activity; CLEAR_TOP brings an existing
            // instance forward by clearing the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setComponent(new ComponentName(_packageName, _activityName));
            mContext.startActivity(intent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void setItemClicked(int position)
    {
        // A position outside the array throws here, outside the try in launchActivity; a label
        // that matches no branch does nothing.
        String itemName = Constants.NAVIGATION_MENU_ITEMS[position];
        if(itemName.equalsIgnoreCase("Messages"))
            launchActivity("com.schand.mystudygear", "com.altelin.inbox.activities.InboxActivity");
        else if(itemName.equalsIgnoreCase("Tasks"))
            launchActivity("com.schand.mystudygear", "com.altelin.app.calendar.month.MonthActivity");
        else if(itemName.equalsIgnoreCase("Discussions"))
            launchActivity("com.schand.mystudygear", "com.altelin.forum.AltelinForumActivity");
        else if(itemName.equalsIgnoreCase("Stats"))
            launchActivity("com.schand.mystudygear", "com.altelin.common.reports.dashboard.DashboardActivity");
        else if(itemName.equalsIgnoreCase("Notes"))
            launchActivity("com.schand.mystudygear", "com.altelin.ignitor.NotesActivity");
        else if(itemName.equalsIgnoreCase("Apps"))
            launchActivity("com.schand.mystudygear", "com.altelin.ignitor.AppsWorkspaceActivity");
        else if(itemName.equalsIgnoreCase("Profile"))
            launchActivity("com.schand.mystudygear", "com.altelin.ignitor.ProfileActivity");
        else if(itemName.equalsIgnoreCase("Settings")) {
            launchActivity("com.schand.mystudygear", "com.altelin.common.app.settings.AltelinSettings");
            // Only in the Settings branch: after settings is started, the presence of unlock.txt
            // in the app's files directory triggers MDMHelper.unLockDevice.
            File unlockFile = new File(mContext.getFilesDir(), "unlock.txt");
            if(unlockFile.exists())
            {
                new MDMHelper(mContext).unLockDevice();
            }

        }
        else if(itemName.equalsIgnoreCase("Contact Us"))
            launchActivity("com.schand.mystudygear", "com.altelin.ignitor.ContactUsFragment");
        else if(itemName.equalsIgnoreCase("Self Test"))
            launchActivity("com.schand.mystudygear", "com.altelin.student.testcreation.TestCreationActivity");
    }
}
