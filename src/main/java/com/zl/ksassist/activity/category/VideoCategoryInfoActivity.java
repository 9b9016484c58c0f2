/*
 * Shows a two-level list of video categories read from the SQLite category table, and opens the
 * video list for whichever category is tapped. A background thread runs `updateData`: it reads the
 * rows whose parent is a given id, asks `hasChild` about each one, and loads the children of those
 * that have any through `initChildren`. The results are gathered in `tmpData` and then copied into
 * `categoryInfos` on the UI thread, and the `CategorysAdapter` renders that list. Every query is
 * limited to one product type, 10 or 1, picked by the boolean extra passed to `actionLaunch`. Back
 * presses first unwind the `parent` stack before closing the screen.
 */
package com.zl.ksassist.activity.category;

import SQLite3.Database;
import SQLite3.TableResult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.db.DatabaseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class VideoCategoryInfoActivity extends SecondaryBaseActivity {
    private ExpandableListView lvCategoryInfo;
    private List<CategoryInfo> categoryInfos = new ArrayList<>();
    private CategorysAdapter adapter;
    /**
     * Breadcrumb of category levels used by doBack; while it holds entries, back reloads a level
     * instead of finishing.
     */
    private Stack<CategoryInfo> parent = new Stack<>();
    private CompoundButton compoundButton;
    /**
     * Filled by the worker thread and copied into categoryInfos on the UI thread, so the adapter's
     * list is only changed on the UI thread.
     */
    private List<CategoryInfo> tmpData = new ArrayList<>();

    /**
     * Passing true makes every query on the new screen use proType 10; false, or a missing extra,
     * uses proType 1.
     */
    public static void actionLaunch(final Activity context, boolean video10) {
        Intent it = new Intent(context, VideoCategoryInfoActivity.class);
        it.putExtra("vten", video10);
        context.startActivity(it);
    }

    private boolean video10() {
        return getIntent().getBooleanExtra("vten", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts loading the top level (parent id 0) before the views exist; the result is posted
        // back through runOnUiThread, so it is applied after onCreate returns.
        updateData(0);
        setContentView(R.layout.activity_practice_video);
        this.initTitleBar(getString(R.string.home_item_video));
        lvCategoryInfo = (ExpandableListView) this.findViewById(R.id.lv_practice);
        compoundButton = (CompoundButton) this.findViewById(R.id.switch_main);
        // The shared layout's switch has no role on this screen.
        compoundButton.setVisibility(View.GONE);
        adapter = new CategorysAdapter();
        lvCategoryInfo.setAdapter(adapter);
        lvCategoryInfo.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false keeps the default expand and collapse behaviour, so a category
                // with children just toggles open; only a leaf category opens its video list.
                CategoryInfo info = categoryInfos.get(groupPosition);
                if (!info.isHasChildren()) {
                    VideoListActivity.actionLaunch(info.getCategoryId(), info.getName(), VideoCategoryInfoActivity.this, video10());
                }
                return false;
            }
        });
        lvCategoryInfo.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Children are loaded only one level deep, so any child is treated as a leaf and
                // always opens a video list.
                CategoryInfo info = categoryInfos.get(groupPosition);
                info = info.getChildren().get(childPosition);
                VideoListActivity.actionLaunch(info.getCategoryId(), info.getName(), VideoCategoryInfoActivity.this, video10());
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and goes through the same breadcrumb logic as doBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void doBack(boolean fromKeyback) {
        // Pops one level, shows the name of the new top entry or the default title, and reloads
        // the level the popped category sat in, taken from its pId; with an empty stack the base
        // class handles back.
        if (!parent.isEmpty()) {
            CategoryInfo info = parent.pop();
            if (!parent.isEmpty())
                tvTitle.setText(parent.get(parent.size() - 1).getName());
            else
                tvTitle.setText(getString(R.string.home_item_video));
            updateData(info.getpId());
        } else {
            super.doBack(fromKeyback);
        }
    }

    /**
     * Reads the categories whose faId equals pId, ordered by ord and then cateId, off the UI
     * thread, and swaps them into the list when done; a failed query leaves the list empty for
     * that level.
     */
    private void updateData(final int pId) {
        tmpData.clear();
        showProgress("正在加载数据……");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query expects select * to return cateId, name and faId as columns 0, 1 and
                // 2, which the row parsing below relies on.
                String sql = "select * from "+ DatabaseUtil.Cate()+" where faId = %d and proType = " + (video10() ? 10 : 1) + " order by ord, cateId";
                Database db = MainApplication.getDb();
                TableResult result = null;
                try {
                    // Without a database nothing is read, and the UI update below still runs.
                    result = db == null ? null : db.get_table(String.format(Locale.getDefault(), sql, pId));
                    if (result != null) {
                        for (String[] row : result.rows) {
                            CategoryInfo info = new CategoryInfo();
                            info.setCategoryId(Integer.valueOf(row[0]));
                            info.setName(row[1]);
                            info.setpId(Integer.valueOf(row[2]));
                            // Each row costs one count query, plus a child query when that count
                            // is non-zero.
                            info.setHasChildren(hasChild(info.getCategoryId()));
                            if (info.isHasChildren())
                                initChildren(info, db);
                            tmpData.add(info);
                        }
                    }
                } catch (SQLite3.Exception e) {
                    e.printStackTrace();
                } finally {
                    // Clearing the result releases its rows whether or not parsing succeeded.
                    if (result != null)
                        result.clear();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        // Skips the copy if the adapter has not been created yet; otherwise
                        // replaces the whole list and redraws.
                        if (adapter != null) {
                            categoryInfos.clear();
                            categoryInfos.addAll(tmpData);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the worker thread with the caller's database and appends one level of direct
     * children to cate; the children's own hasChildren flag is not set.
     */
    private void initChildren(final CategoryInfo cate, Database db) {
        String sql = "select * from "+ DatabaseUtil.Cate()+" where faId = %d and proType = " + (video10() ? 10 : 1) + " order by ord, cateId";
        TableResult result = null;
        try {
            // Uses the parent's own cateId as faId, so these are its direct children.
            result = db.get_table(String.format(Locale.getDefault(), sql, cate.getCategoryId()));
            if (result != null) {
                for (String[] row : result.rows) {
                    CategoryInfo target = new CategoryInfo();
                    target.setCategoryId(Integer.valueOf(row[0]));
                    target.setName(row[1]);
                    target.setpId(Integer.valueOf(row[2]));
                    cate.getChildren().add(target);
                }
            }
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        } finally {
            if (result != null)
                result.clear();
        }

    }

    /**
     * Counts the rows whose faId is cId within the current product type; a missing database, a
     * failed query or an empty result all give false.
     */
    private boolean hasChild(int cId) {
        boolean result = false;
        TableResult res = null;
        Database db = MainApplication.getDb();
        if (db != null) {
            // Fetches its own database handle rather than taking the caller's.
            String sql = "select count(*) from "+ DatabaseUtil.Cate()+" where faId = %d  and proType = " + (video10() ? 10 : 1);
            try {
                res = db.get_table(String.format(Locale.getDefault(), sql, cId));
            } catch (SQLite3.Exception e) {
                e.printStackTrace();
            }
            if (res != null && res.rows.size() > 0) {
                result = Integer.valueOf(res.rows.get(0)[0]) > 0;
                res.clear();
            }
        }
        return result;
    }

    /**
     * Groups map to the top-level categories in categoryInfos, and children map to each group's
     * loaded child list.
     */
    class CategorysAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return categoryInfos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return categoryInfos.get(groupPosition).getChildren().size();
        }

        @Override
        public CategoryInfo getGroup(int groupPosition) {
            return categoryInfos.get(groupPosition);
        }

        @Override
        public CategoryInfo getChild(int groupPosition, int childPosition) {
            return categoryInfos.get(groupPosition).getChildren().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Packs both positions into one id, for example group 3 and child 7 give 307; the ids
            // are distinct only while every group has fewer than 100 children.
            return groupPosition * 100 + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids come from positions, so they change when the list is reloaded.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolderGroup holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_category_layout_group, null);
                holder = new ViewHolderGroup();
                holder.ibtnTika = (ImageButton) convertView.findViewById(R.id.ibtn_tika);
                // A focusable button inside a row would take the touch away from the list, so it
                // is made non-focusable to keep group clicks working.
                holder.ibtnTika.setFocusable(false);
                holder.ibtnTika.setFocusableInTouchMode(false);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderGroup) convertView.getTag();
            }
            CategoryInfo info = getGroup(groupPosition);
            // The button is tagged with its category but hidden, as is the count, so each row
            // shows only the name and the arrow.
            holder.ibtnTika.setTag(getGroup(groupPosition));
            holder.ibtnTika.setVisibility(View.GONE);
            holder.tvCount.setVisibility(View.GONE);
            holder.tvName.setText(info.getName());
            // A leaf gets a right arrow pointing to its video list; a parent gets an up or down
            // arrow from the list's current expand state.
            if (!info.isHasChildren())
                holder.arrow.setImageResource(R.drawable.ic_arrow_right);
            else if (lvCategoryInfo.isGroupExpanded(groupPosition))
                holder.arrow.setImageResource(R.drawable.arrow_up);
            else
                holder.arrow.setImageResource(R.drawable.arrow_down);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Uses a different layout from the group row and has no arrow, since children are
                // always leaves here.
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_category_layout_video_child, null);
                holder = new ViewHolder();
                holder.ibtnTika = (ImageButton) convertView.findViewById(R.id.ibtn_tika);
                holder.ibtnTika.setFocusable(false);
                holder.ibtnTika.setFocusableInTouchMode(false);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.ibtnTika.setTag(getChild(groupPosition, childPosition));
            holder.ibtnTika.setVisibility(View.GONE);
            holder.tvCount.setVisibility(View.GONE);
            holder.tvName.setText(getChild(groupPosition, childPosition).getName());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for onChildClick to fire.
            return true;

        }

        /**
         * Caches the group row's views in the row's tag so a recycled row skips the findViewById
         * lookups.
         */
        class ViewHolderGroup {
            ImageButton ibtnTika;
            TextView tvName;
            TextView tvCount;
            ImageView arrow;
        }

        /**
         * Caches the child row's views in the same way, without the arrow.
         */
        class ViewHolder {
            ImageButton ibtnTika;
            TextView tvName;
            TextView tvCount;
        }

    }
}
