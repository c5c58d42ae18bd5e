/*
 * Lists launchable apps in a four-column grid and returns the chosen package name to the calling
 * activity. onCreate queries the activities that answer the main/launcher intent, removes this
 * launcher and every package named in MainActivity.app_list, and hands the list to the inner
 * adapter. onRestart repeats the query so that apps installed or removed in the meantime show up.
 * Cell and icon sizes scale from h_p, which must be set before the adapter creates any view
 * holder. Tapping a cell calls result, which sets RESULT_OK with the package under the
 * "package_txt" extra and finishes.
 */
package com.qualelin.weblink.launcher.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualelin.weblink.launcher.R;

import java.util.Iterator;
import java.util.List;

public class AppListActivity extends Activity {
    RecyclerView grid_lay;
    RecyclerViewAdapter adapter;
    GridLayoutManager layoutManager;
    /**
     * This holds one hundredth of the screen height in landscape, or of the width in portrait, in
     * pixels. View holders multiply it to size cells and icons.
     */
    float h_p;
    Context con;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration config = Resources.getSystem().getConfiguration(); // Gets config object.
        if (config.orientation != Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); // Forces landscape.
        }
        setContentView(R.layout.activity_applist);
        con = this;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a landscape display 1080 pixels high gives h_p = 10.8, so each grid cell
        // later becomes 518 pixels tall and each icon 280 pixels square.
        if( config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            h_p = dm.heightPixels/100f;
        }else{
            h_p = dm.widthPixels/100f;
        }


        grid_lay = (RecyclerView) findViewById(R.id.grid_lay);
        ConstraintLayout.LayoutParams grid_params= (ConstraintLayout.LayoutParams)grid_lay.getLayoutParams();
        grid_lay.setLayoutParams(grid_params);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The query returns one ResolveInfo per launcher activity, so a package with two launcher
        // entries gets two cells. The filtering below removes every entry whose package matches.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        // Removal goes through the iterator because list.remove inside this loop would throw
        // ConcurrentModificationException. The launcher itself is removed before the app_list
        // check, so it is left out even when MainActivity.app_list is empty.
        Iterator<ResolveInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ResolveInfo item = iterator.next();
            if (item.activityInfo.packageName.equals("com.qualelin.weblink.launcher")) {
                iterator.remove();
                continue;
            }
            for (String exclude : MainActivity.app_list) {
                if (item.activityInfo.packageName.equals(exclude)) {
                    iterator.remove();
                    break;
                }
            }
        }

        layoutManager = new GridLayoutManager(getApplicationContext(), 4);

        // The adapter inflates views with the application context, while icon loading uses the
        // activity held in con.
        adapter = new RecyclerViewAdapter(getApplicationContext(),list);
        grid_lay.setLayoutManager(layoutManager);
        grid_lay.setAdapter(adapter);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // h_p is recomputed for the new orientation, but existing holders keep the sizes they were
        // built with; only holders created afterwards use the new value. Orientations other than
        // portrait or landscape leave h_p unchanged.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ){
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            h_p = dm.widthPixels/100f;
        }else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            h_p = dm.heightPixels/100f;
        }
    }

    @Override
    protected void onRestart() { //다른 앱을 끄고 켰을때 동작할 함수
        super.onRestart();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

        Iterator<ResolveInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ResolveInfo item = iterator.next();
            if (item.activityInfo.packageName.equals("com.qualelin.weblink.launcher")) {
                iterator.remove();
                continue;
            }
            for (String exclude : MainActivity.app_list) {
                if (item.activityInfo.packageName.equals(exclude)) {
                    iterator.remove();
                    break;
                }
            }
        }
        // Filtering matches onCreate. The new list replaces the adapter's list, and the full
        // refresh rebinds every visible cell.
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * The result is truncated to an int before it is returned as a float. For example, 10 dp at a
     * density of 2.625 gives 26.25, which becomes 26.0.
     */
    public float dpToPx(Context con, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, con.getResources().getDisplayMetrics());
    }

    /**
     * Binds each ResolveInfo to a grid cell by position, reading the current list. Any setList
     * therefore needs a notify call afterwards, as onRestart does.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
        Context context;
        List<ResolveInfo> list;

        public RecyclerViewAdapter(Context context,List<ResolveInfo> list) {
            this.context = context;
            this.list = list;
        }

        public void setList(List<ResolveInfo> list) {
            this.list = list;
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            try{
                // If the package is gone, getApplicationIcon throws and the holder's image is
                // cleared, so a recycled holder shows no other app's icon.
                Glide.with(con).load(getPackageManager().getApplicationIcon(list.get(position).activityInfo.packageName)).into(holder.image);
            }catch (Exception e){
                Glide.with(con).clear(holder.image);
            }
            // The label is loaded from the resolved activity entry on every bind, with no caching.
            holder.name.setText(list.get(position).loadLabel(getPackageManager()).toString());

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view  = LayoutInflater.from(context).inflate(R.layout.gridview_item,parent,false);

            return new MyViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Sizes are fixed once per holder from h_p at creation: the cell is 48·h_p tall and the
         * icon 26·h_p square, both truncated to whole pixels. Recycled holders keep these sizes.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder{
            RelativeLayout item_layout;
            ImageView image;
            TextView name;
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                item_layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
                image  = (ImageView) itemView.findViewById(R.id.item_icon);
                name = (TextView) itemView.findViewById(R.id.itme_txt);
                ViewGroup.LayoutParams icon_params= item_layout.getLayoutParams();
                icon_params.height = (int)(48*h_p);
                item_layout.setLayoutParams(icon_params);
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)image.getLayoutParams();
                param.height = (int)(26*h_p);
                param.width = (int)(26*h_p);
                image.setLayoutParams(param);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time rather than captured at bind, so
                        // it reflects the holder's current place in the list.
                        int pos = getAdapterPosition(); // 클릭한 위치 구하기
                        result(list.get(pos).activityInfo.packageName);
                    }
                });
            }
        }
    }

    /**
     * This is the only exit that returns a package. The caller gets RESULT_OK and reads the name
     * from the package_txt extra, while leaving by back gives RESULT_CANCELED.
     */
    public void result(String package_txt){
        Intent data = new Intent();
        data.putExtra("package_txt",package_txt);
        setResult(Activity.RESULT_OK,data);
        finish();
    }

    public void init(){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage("com.waze");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        try{
            getPackageManager().getApplicationInfo("com.waze",0);
        }catch (Exception e){

        }

    }

}
