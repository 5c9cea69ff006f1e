/*
 * Shows a list of ApplicationInfoToShow entries as rows with each app's name, its icon and an
 * on/off switch image picked from the entry's selected flag. A row view is reused through a holder
 * kept in its tag, so the three child views are looked up only when the row is first inflated. The
 * adapter keeps the same ArrayList it hands to ArrayAdapter, so its owner can edit that list and
 * call notifyDataSetChanged to refresh the rows. An inner AsyncTask can fetch an app icon from the
 * PackageManager off the main thread and set it into a row's holder.
 */
package com.torreza.oncallsms;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreza.oncallsms.Receiver.ApplicationInfoToShow;

import java.util.ArrayList;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {

    /**
     * Same list object given to super, so getView and ArrayAdapter's own count read one backing
     * list.
     */
    ArrayList<ApplicationInfoToShow> appList = null;
    Context context;
    /**
     * Taken once from the context; LoadAppIcon uses it on its background thread.
     */
    PackageManager packageManager;
    Integer[] data;

    public ApplicationAdapter(Context context, int resource, ArrayList<ApplicationInfoToShow> appList) {
        super(context, resource, appList);
        this.appList = appList;
        this.context = context;
        this.packageManager = context.getPackageManager();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is either a row that is being recycled or null; only a null one is inflated
        // and given a new holder, so findViewById runs once per row view.
        View v = convertView;
        AppViewHolder viewHolder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_app_layout, null);
            viewHolder = new AppViewHolder();
            viewHolder.tvName = v.findViewById(R.id.row_app_layput_tv_name);
            viewHolder.ivIcon = v.findViewById(R.id.row_app_layout_iv_icon);
            viewHolder.ivSelectApp = v.findViewById(R.id.row_app_layout_iv_cb);
            v.setTag(viewHolder);
        } else {
            viewHolder = (AppViewHolder) v.getTag();
        }
        // Every view in the row is set on each call, because a recycled row still shows the data
        // of the item it last displayed.
        ApplicationInfoToShow item = appList.get(position);
        viewHolder.tvName.setText(item.getName());

        viewHolder.ivIcon.setImageDrawable(item.getIcon());


        if (item.isSelected()) {
            viewHolder.ivSelectApp.setImageResource(R.drawable.switchon);
        } else {
            viewHolder.ivSelectApp.setImageResource(R.drawable.switchoff);
        }

        return v;
    }


    /**
     * Takes a package name as params[0], looks up its icon in the background, and on the main
     * thread either sets it on the holder's icon view or removes the entry at the stored position.
     */
    class LoadAppIcon extends AsyncTask<String, Void, Drawable> {
        private AppViewHolder appViewHolder;
        private int position;

        public LoadAppIcon(AppViewHolder appViewHolder, int position ) {
            this.appViewHolder = appViewHolder;
            this.position = position;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            Drawable icon = null;
            try {
                // An unknown package leaves icon null, which sends onPostExecute to its removal
                // branch.
                icon = packageManager.getApplicationIcon(params[0]);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return icon;
        }

        @Override
        protected void onPostExecute(Drawable drawable) {
            if(drawable!=null&&appViewHolder.ivIcon!=null) {
                appViewHolder.ivIcon.setImageDrawable(drawable);
            }
            else{
                appList.remove(position);
            }
        }
    }

    /**
     * Static, so a holder keeps no reference to the adapter; it only caches the row's child views.
     */
    private static class AppViewHolder {
        TextView tvName;
        ImageView ivIcon;
        ImageView ivSelectApp;
    }
}
