/*
 * Builds the side navigation menu from a list of label strings and turns a tapped label into an
 * action. One of the initialize overloads must run before any other call: it finds the
 * DrawerLayout and ListView, creates the ActionBarDrawerToggle and fills the list through
 * initSideDrawer. A tap goes through DrawerItemClickListener to setItemClicked, which compares the
 * label case-insensitively. Most labels start an explicit activity by package and class name
 * through launchActivity; some instead open dialogs, a web view screen or a background join
 * request. The progress dialog pd is shared by every JoinClassroomAsyncTask.
 */
package com.altelin.ignitor.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.common.app.settings.AboutAppActivity;
import com.altelin.ignitor.IgnitorHomeScreenActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.MDMHelper;
import com.altelin.lib.AccountManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationDrawer {
    /**
     * Created by the first join request and shown again by later ones.
     */
    private ProgressDialog pd;
    public DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    public ActionBarDrawerToggle mDrawerToggle;
    private int profilePicId;
    /**
     * Menu labels in display order; list positions index straight into this list, since the list
     * has no header.
     */
    private List<String> navigationItems;
    private Context mContext;

    public NavigationDrawer(Context context, String[] strings, int profilePicId){
        mContext = context;
        // Copied into a new ArrayList, so later writes to the caller's array do not change the
        // menu.
        this.navigationItems = new ArrayList<String>(Arrays.asList(strings));
        this.profilePicId = profilePicId;
    }

    public NavigationDrawer(Context context, String[] strings) {
        this(context, strings, 0);
    }

    /**
     * Variant for screens with a Toolbar: the toggle is tied to that toolbar, and syncState sets
     * the drawer icon to match the drawer's current state.
     */
    public void initialize(Activity activity, Toolbar toolbar){
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) activity.findViewById(R.id.left_drawer);

        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // initSideDrawer uses mDrawerList, so the views are looked up first.
        initSideDrawer();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    private void initSideDrawer() {
        List<String> values = this.navigationItems;

        NsMenuAdapter mSideMenuAdapter = new NsMenuAdapter(mContext);

        for (String s : values) {
            // The icon is found by name: the label lowercased with spaces removed, so Contact Us
            // looks for a drawable named contactus; getIdentifier returns 0 when no such drawable
            // exists.
            int id = mContext.getResources().getIdentifier(s.toLowerCase().replace(" ", ""), "drawable", mContext.getPackageName());
            NsMenuItemModel item = new NsMenuItemModel(s, id);
            // Every item starts with a zero counter.
            item.counter = 0;
            mSideMenuAdapter.addItem(item);
        }

        // setting the nav drawer list adapter
        mDrawerList.setAdapter(mSideMenuAdapter);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    /**
     * For the screens whose own action bar holds the drawer button: the toggle is made on the
     * screen that created this drawer.
     */
    public void initialize(int drawerLayoutId, int drawerListId) {
        // The context given to the constructor must be an Activity, or this cast throws
        // ClassCastException. Unlike the Toolbar variant, syncState is not called here.
        Activity activity = (Activity) mContext;
        mDrawerLayout = (DrawerLayout) activity.findViewById(drawerLayoutId);
        mDrawerList = (ListView) activity.findViewById(drawerListId);
        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        initSideDrawer();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Same setup as the Toolbar variant but with the default drawer ids, a toggle built without a
     * toolbar and no syncState call.
     */
    public void initialize(Activity activity) {
            mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            mDrawerList = (ListView) activity.findViewById(R.id.left_drawer);
            mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
            initSideDrawer();
            mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void launchActivity(String packName,String qualifyClass) {
        try {
            // Explicit MAIN intent aimed at one class. NEW_TASK lets mContext start it even when
            // the context is not an Activity, and CLEAR_TOP closes screens above an existing
            // instance.
            Intent i = new Intent("android.intent.action.MAIN");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ComponentName component = new ComponentName( packName, qualifyClass);
            i.setComponent(component);
            // Only the annotations screen gets the isFromHome extra.
            if (qualifyClass.equalsIgnoreCase("com.altelin.ignitor.AnnotationsActivity")) {
                i.putExtra("isFromHome", true);
            }
            mContext.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A Library item does nothing unless the store is active; any other item runs its
                // action, is marked checked and closes the drawer.
                if (!navigationItems.get(position).equalsIgnoreCase("library")||Constants.store.isActive()) {
                    setItemClicked(position);
                    mDrawerList.setItemChecked(position, true);
                    mDrawerLayout.closeDrawer(GravityCompat.START );
                }
        }
    }

    public void setItemClicked(int position) {
        // A label that matches no branch below leads to no action.
        String value = navigationItems.get(position);
        if (value.equalsIgnoreCase("Messages")) {
            // Both build branches launch the same inbox screen.
            if(Constants.BUILD_NAME == BuildName.GT) {
                launchActivity("com.schand.mystudygear", "com.altelin.inbox.activities.InboxActivity");
            }
            else {
                launchActivity("com.schand.mystudygear", "com.altelin.inbox.activities.InboxActivity");
            }
        }
        else if (value.equalsIgnoreCase("Tasks")) {
            launchActivity("com.schand.mystudygear","com.altelin.app.calendar.month.MonthActivity");
        }
        else if (value.equalsIgnoreCase("Discussions")) {
            launchActivity("com.schand.mystudygear","com.altelin.forum.AltelinForumActivity");
        }
        else if (value.equalsIgnoreCase("Stats")) {
            launchActivity("com.schand.mystudygear", "com.altelin.common.reports.dashboard.DashboardActivity");
        }
        else if (value.equalsIgnoreCase("Notes")) {
            launchActivity("com.schand.mystudygear", "com.altelin.ignitor.AnnotationsActivity");
        }
        else if (value.equalsIgnoreCase("Apps")) {
            launchActivity("com.schand.mystudygear", "com.altelin.ignitor.AppsWorkspaceActivity");
        }
        else if (value.equalsIgnoreCase("Profile")) {
            launchActivity("com.schand.mystudygear", "com.altelin.ignitor.NewProfileActivity");
        }
        else if (value.equalsIgnoreCase("Settings")) {
            launchActivity("com.schand.mystudygear", "com.altelin.common.app.settings.AltelinSettings");
            // After settings opens, the device is unlocked through MDMHelper if a file named
            // unlock.txt exists in the app's internal files directory.
            File unlock_file = new File(mContext.getFilesDir(), "unlock.txt");
            if (unlock_file.exists()) {
                new MDMHelper(mContext).unLockDevice();
            }
        }
        else if (value.equalsIgnoreCase("Store")) {
            // For this build, the store is the web page at the store's base URL, opened with an
            // ACTION_VIEW intent; other builds open the in-app store screen.
            if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
                Uri uri = Uri.parse(Constants.store.getBaseUrl());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mContext.startActivity(intent);
            }
            else {
                launchActivity("com.schand.mystudygear", "com.altelin.ignitor.StoreFragmentActivity");
            }
        }
        else if (value.equalsIgnoreCase("Contact Us")) {
            launchActivity("com.schand.mystudygear", "com.altelin.ignitor.ContactUs");
        }
        else if (value.equalsIgnoreCase("Privacy policy")) {
            Intent i = new Intent(mContext, AboutAppActivity.class);
            i.putExtra("lnp", "privacypolicy");
            mContext.startActivity(i);
        }
        else if (value.equalsIgnoreCase("Support")) {
            // Support opens the same screen as Contact Us.
            launchActivity("com.schand.mystudygear", "com.altelin.ignitor.ContactUs");
        }
        else if (value.equalsIgnoreCase("SelfTest")) {
            launchActivity("com.schand.mystudygear", "com.altelin.student.testcreation.TestCreationActivity");
        }
        else if (value.equalsIgnoreCase("Join Classroom")) {
            // The code typed here is read only when Join is pressed. It is then sent by
            // JoinClassroomAsyncTask on the shared thread pool executor rather than AsyncTask's
            // serial default.
            final EditText input = new EditText(mContext);
            input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setTitle("Join Classroom").setMessage("Please enter code to join classroom").setView(input).setPositiveButton("Join", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    String value = input.getText().toString();
                    new  JoinClassroomAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, value);
                    dialog.dismiss();
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            }).create().show();

        }
        else if (value.equalsIgnoreCase("Epub")) {
            // Starts the shelf screen directly, without the task flags or the exception handling
            // that launchActivity adds.
            Intent i = new Intent("android.intent.action.MAIN");
            ComponentName component = new ComponentName("com.schand.mystudygear", "com.altelin.ignitor.ShelfManagerActivity");
            i.setComponent(component);
            mContext.startActivity(i);
        }
        else if (value.equalsIgnoreCase("Logout")) {
            final Dialog logoutDialog = new Dialog(mContext);
            logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            logoutDialog.setContentView(R.layout.logout_custom_dialog);

            LinearLayout logLayout = (LinearLayout) logoutDialog.findViewById(R.id.logoutTitleLayout);
            TextView docTextMsg = (TextView) logoutDialog.findViewById(R.id.Do_you_want_logout);
            docTextMsg.setText("Are you sure you want to log out");

            logLayout.setBackgroundColor(Color.parseColor("#13b4d7"));
            Button logoutOkButton = (Button) logoutDialog.findViewById(R.id.logout_ok_button);
            logoutOkButton.setBackgroundColor(Color.parseColor("#3bade2"));
            Button logoutCancelButton = (Button) logoutDialog.findViewById(R.id.logout_cancel_button);
            logoutCancelButton.setBackgroundColor(Color.parseColor("#3bade2"));

            logoutOkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    logoutDialog.dismiss();
                    // Logout happens before finish. The cast requires mContext to be an
                    // IgnitorHomeScreenActivity; from any other screen it throws
                    // ClassCastException.
                    AccountManager.get().logout();
                    ((IgnitorHomeScreenActivity) mContext).finish();
                }
            });
            logoutCancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    logoutDialog.dismiss();
                }
            });
            logoutDialog.show();
        }
        else if (value.equalsIgnoreCase("Times")) {
            launchActivity("com.schand.mystudygear", "com.altelin.ignitor.IgnitorTimes");
        }
        else if (value.equalsIgnoreCase("Redeem")) {
            launchActivity("com.schand.mystudygear", "com.altelin.ignitor.QrScannerActivity");
        }
        else if (value.equalsIgnoreCase("Scan QrCode")) {
            launchActivity("com.schand.mystudygear", "com.altelin.ignitor.AssestQRScannerActivity");
        } else if (value.equalsIgnoreCase("Portal") || value.equalsIgnoreCase("Dashboard")) {

            Intent i = new Intent("android.intent.action.MAIN");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ComponentName component = new ComponentName( "com.schand.mystudygear", "com.altelin.ignitor.PortalWebviewActivity");
            i.setComponent(component);
            String baseAddress = "http://" + DeviceUtils.getServerIp(mContext);
            i.putExtra("KEY_BASE_URL", baseAddress);
            if(value.equalsIgnoreCase("dashboard")) {
                i.putExtra("KEY_TITLE", "Dashboard");
                i.putExtra("KEY_URL_PATH", "");
            }
            mContext.startActivity(i);
        }
    }

    public void toggleDrawerState() {
        // Closes the START drawer when it is open and opens it otherwise; initialize must have set
        // mDrawerLayout first.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Sends a classroom code to the server and shows the reply as a toast, with pd shown while the
     * request runs.
     */
    class JoinClassroomAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // pd is built once per drawer and reused, so repeated joins do not stack new dialogs.
            if (pd == null) {
                pd = new ProgressDialog(mContext);
                pd.setMessage("Please wait...");
                pd.setCanceledOnTouchOutside(false);
            }
            pd.show();

        }

        @Override
        protected String doInBackground(String... param) {

            // The code is sent as the class_code POST parameter to the add_to_classroom_by_code
            // endpoint under the server address from DeviceUtils.
            String url = DeviceUtils.getServerAddress(mContext) + "/api/v2/user/add_to_classroom_by_code";
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("class_code", param[0]);
            String result = NetworkHelper.getJsonResponse(url, postParams, mContext);
            try {
                // Returns the response's message field. If the body is not JSON or has no message,
                // the JSONException is printed and the raw body is returned instead.
                JSONObject object = new JSONObject(result);
                return object.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread, where the dialog is dismissed and the returned text is
            // shown as a toast.
            pd.dismiss();
            Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
        }
    }
}
