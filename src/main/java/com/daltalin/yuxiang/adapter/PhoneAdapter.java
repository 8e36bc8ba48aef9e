/*
 * Backs a picture-picking grid whose first cell is a fixed phone_zhaoxiang tile and whose other
 * cells show the paths in list, offset by one. Each photo cell's checkbox adds or removes its path
 * in checks, which is the list the caller handed in, held by reference, so the selection is shared
 * with its owner. At most nine paths are accepted, and every checkbox change passes the new count
 * to PhoneActivity.setImageNum. Images come from NativeImageLoader at the size held in mPoint, and
 * a late result is matched back to its cell through the image view's tag.
 */
package com.daltalin.yuxiang.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.daltalin.yuxiang.activity.PhoneActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.utils.NativeImageLoader;
import com.daltalin.yuxiang.utils.YXUtils;
import com.daltalin.yuxiang.view.MeasureImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片选择的适配器
 *
 */
public class PhoneAdapter extends BaseAdapter {

    @SuppressWarnings("unused")
    private HashMap<Integer, Boolean> mSelectMap = new HashMap<>();
    protected LayoutInflater mInflater;
    /**
     * Selected paths; this is the caller's own list object, so adds and removes here change the
     * caller's list too.
     */
    private ArrayList<String> checks;
    private ArrayList<String> list;
    private Context context;
    private GridView mGridView;
    /**
     * One point for all cells: the last size any MeasureImageView reported, passed to the loader
     * for every request; it stays 0,0 until some cell has been measured.
     */
    private Point mPoint = new Point(0, 0);//用来封装ImageView的宽和高的对象

    public PhoneAdapter(Context con, ArrayList<String> list,
                        ArrayList<String> checks, GridView GridView) {
        this.list = list;
        mGridView = GridView;
        context = con;
        this.checks = checks;
        mInflater = LayoutInflater.from(con);
    }

    public PhoneAdapter(Context con, ArrayList<String> list,
                        ArrayList<String> checks, GridView GridView,
                        SelectPicturesAdapter checkAdapter) {
        this.list = list;
        mGridView = GridView;
        context = con;
        this.checks = checks;
        mInflater = LayoutInflater.from(con);
    }

    @Override
    public int getCount() {
        // The extra cell is the leading tile, so an empty list still gives one cell.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the tile and has no path; position 3, for example, returns list.get(2).
        return position == 0 ? null : list.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        String path = null;
        // path stays null for the tile.
        if (position != 0) {
            path = list.get(position - 1);
        }
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_phones, null);
            viewHolder = initView(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs for both new and recycled views, so every cell is fully rebound each time.
        initData(position, convertView, viewHolder, path);

        return convertView;
    }

    private void initData(final int position, View convertView, final ViewHolder viewHolder, final String finalPath) {
        // The tag lets the load callback find this view through findViewWithTag; the tile gets a
        // null tag.
        viewHolder.mImageView.setTag(finalPath);
        // Tapping the image toggles the checkbox, which runs the checked-change listener below.
        viewHolder.mImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewHolder.mCheckBox.setChecked(!viewHolder.mCheckBox
                        .isChecked());

            }
        });
        // This listener is installed before the checked state is restored at the end of this
        // method, so the restore runs against this cell's new path. Otherwise the listener from
        // the cell's previous binding, with its old path, would remove that path from checks when
        // a recycled checked box is cleared.
        viewHolder.mCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // At most 9 paths may be selected; a path already selected (restored on a
                        // rebind) is within them. Unchecking here runs the listener again with
                        // isChecked false, and that pass removes nothing because the path was never
                        // added.
                        if (isChecked && !isExist(finalPath)
                                && PhoneAdapter.this.checks.size() >= 9) {
                            viewHolder.mCheckBox.setChecked(false);
                            Toast.makeText(context, "最多选取9张图片", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (PhoneAdapter.this.checks.size() < 9
                                && isChecked && !isExist(finalPath)) {
                            viewHolder.mCheckBox
                                    .setButtonDrawable(R.drawable.phone_xuan);
                            PhoneAdapter.this.checks.add(finalPath);

                        } else if (!isChecked && isExist(finalPath)) {
                            viewHolder.mCheckBox
                                    .setButtonDrawable(R.drawable.phone_buxuan);
                            if (isExist(finalPath)) {
                                PhoneAdapter.this.checks.remove(finalPath);
                            }
                        }
                        // Reported after every change, including a refused tenth pick, so the
                        // shown count follows checks.
                        PhoneActivity.setImageNum(checks.size());

                    }
                });
        Bitmap bmp = null;
        // The tile hides the checkbox, is not clickable as an image and gets the textColorTwo
        // background.
        if (position == 0) {
            viewHolder.mImageView
                    .setImageResource(R.drawable.phone_zhaoxiang);
            viewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            viewHolder.mCheckBox.setVisibility(View.GONE);
            viewHolder.mImageView.setClickable(false);
            convertView.setBackgroundColor(context.getResources().getColor(
                    R.color.textColorTwo));
        } else {
            // A recycled tile view must have all three things the tile branch changed put back:
            // clickability, the checkbox and the background.
            viewHolder.mImageView.setClickable(true);
            convertView.setBackgroundColor(Color.parseColor("#20000000"));
            viewHolder.mCheckBox.setVisibility(View.VISIBLE);
            // A non-null return is shown at once below; otherwise the placeholder is shown, and
            // this callback may replace it later.
            bmp = NativeImageLoader.getInstance().loadNativeImage(finalPath,
                    mPoint, new NativeImageLoader.NativeImageCallBack() {
                        @Override
                        public void onImageLoader(Bitmap bitmap, String path) {
                            ImageView mImageView = (ImageView) mGridView
                                    .findViewWithTag(path);
                            // The result goes only to the view in the grid that still carries this
                            // path as its tag, not to a cell since rebound to another path.
                            if (bitmap != null && mImageView != null) {
                                mImageView
                                        .setScaleType(ImageView.ScaleType.CENTER_CROP);
                                mImageView.setImageBitmap(bitmap);
                            }
                            // A null result for a cell still in the grid puts the placeholder
                            // back, centred inside rather than cropped.
                            if (null == bitmap && mImageView != null) {
                                mImageView
                                        .setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                mImageView
                                        .setImageResource(R.drawable.phone_zhaoxiang);
                            }

                        }
                    });
        }
        // For the tile this repeats what the branch above already set.
        if (bmp == null) {
            viewHolder.mImageView
                    .setImageResource(R.drawable.phone_zhaoxiang);
            viewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            viewHolder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            viewHolder.mImageView.setImageBitmap(bmp);
        }

        // 用来标志是否被选中
        boolean flag = false;
        // Restores the checkbox by scanning checks for this path; the tile's null path never
        // matches.
        for (int i = 0; i < checks.size(); i++) {
            if (checks.size() != 0
                    && checks.get(i).equals(finalPath)) {
                flag = true;
            }
        }
        // setChecked fires the listener only when the state changes. The listener then finds the
        // path already present or already absent, so nothing is added or removed, and only the
        // count is reported again.
        if (flag) {
            viewHolder.mCheckBox.setChecked(flag);
            viewHolder.mCheckBox.setButtonDrawable(R.drawable.phone_xuan);
        } else {
            viewHolder.mCheckBox.setChecked(flag);
            viewHolder.mCheckBox.setButtonDrawable(R.drawable.phone_buxuan);
        }
    }

    private ViewHolder initView(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mImageView = convertView.findViewById(R.id.phone_img);
        ViewGroup.LayoutParams params = viewHolder.mImageView.getLayoutParams();
        // The context must be an Activity for this cast.
        Window localWindow = ((Activity) context).getWindow();
        // 得到屏幕的宽
        int SCREEN_WIDTH = localWindow.getDecorView().getWidth();
        int magin = YXUtils.dip2px(context, 5);
        // The height is a third of the decor view's width after two 5dp margins; for example, a
        // width of 1080 with dip2px giving 15 yields (1080 - 30) / 3 = 350 px.
        params.height = (SCREEN_WIDTH - magin * 2) / 3;
        viewHolder.mImageView.setLayoutParams(params);
        viewHolder.mCheckBox = convertView.findViewById(R.id.phone_checked);
        // 为了获取ImageView的宽和高
        viewHolder.mImageView
                .setOnMeasureListener(new MeasureImageView.OnMeasureListener() {

                    @Override
                    public void onMeasureSize(int width, int height) {
                        // Every cell writes the same mPoint, so later loads use the size of
                        // whichever cell was measured last.
                        mPoint.set(width, height);

                    }
                });
        return viewHolder;
    }

    /**
     * Linear scan with equals that stops at the first match; the listener relies on it to choose
     * between adding and removing.
     */
    private boolean isExist(String finalPath) {
        boolean flag = false;
        for (int i = 0; i < checks.size(); i++) {
            if (checks.size() != 0
                    && checks.get(i).equals(finalPath)) {
                flag = true;
                return flag;
            }
        }
        return flag;
    }

    /**
     * Kept in each cell view's tag so that recycled views skip findViewById.
     */
    public static class ViewHolder {
        public MeasureImageView mImageView;
        public CheckBox mCheckBox;
    }

}
