/*
 * Shows the videos of one category, read from a SQLite table, and puts each tap through a
 * video-permission check before starting the player. updateData fills tmpData on a background
 * thread. It then copies tmpData into infoList on the UI thread, refreshes the adapter and calls
 * updateMenu. infoList is the list the adapter and every click handler read. Tapping a row calls
 * onItem. It asks MainApplication for permission, through getVideoAuth10 when the vten extra is
 * set and getVideoAuth otherwise, and the callback plays the full video, offers a purchase or
 * offers the free preview. Rows also show a delete button when a downloaded copy of the video
 * exists on disk.
 */
package com.zl.ksassist.activity.category;

import SQLite3.Database;
import SQLite3.TableResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zl.ksassist.MainApplication;
import com.zl.ksassist.R;
import com.zl.ksassist.activity.base.SecondaryBaseActivity;
import com.zl.ksassist.activity.regist.ValidateBuyActivity;
import com.zl.ksassist.activity.subject.Subject;
import com.zl.ksassist.db.DatabaseUtil;
import com.zl.ksassist.util.FileUtil;
import com.zl.ksassist.video.DownloadManager;
import com.zl.ksassist.video.VideoPlayActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoListActivity extends SecondaryBaseActivity implements AdapterView.OnItemClickListener{
    /**
     * One row of the category table: name, vid from the appVideo column and fVid from the
     * appVideoDemo column. Both video fields are path-like strings, and the id is cut out of them
     * with split("/").
     */
    public class VCInfo {
        public String name;
        public String vid;
        public String fVid;
    }

    private CategoryInfoAdapter adapter;
    /**
     * Backing list for the adapter; it is replaced only on the UI thread, after loading finishes.
     */
    private List<VCInfo> infoList = new ArrayList<>();
    /**
     * Filled by the loader thread; it is copied into infoList only inside runOnUiThread.
     */
    private List<VCInfo> tmpData = new ArrayList<>();
    private TextView textMenu;

    /**
     * Packs the extras that the accessors below read back: cid for the query, tt for the title,
     * and vten to pick which auth call is used.
     */
    public static  void actionLaunch(int cateId, String title, Activity activity, boolean vten) {
        Intent intent = new Intent(activity, VideoListActivity.class);
        intent.putExtra("cid", cateId);
        intent.putExtra("tt", title);
        intent.putExtra("vten", vten);
        activity.startActivity(intent);
    }

    private boolean vten() {
        return getIntent().getBooleanExtra("vten", false);
    }

    /**
     * Falls back to 0 when the extra is absent; the query is then run with cateId = 0.
     */
    private int cid() {
        return getIntent().getIntExtra("cid", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading starts before the views exist. The UI-thread runnable is posted from a worker
        // thread, so it runs after onCreate returns, when the adapter is already set.
        updateData();
        setContentView(R.layout.activity_practice);

        initTitleBar(getIntent().getStringExtra("tt"));

        ListView lvCategoryInfo = (ListView)findViewById(R.id.lv_practice);
        CompoundButton swMain = (CompoundButton)findViewById(R.id.switch_main);
        swMain.setVisibility(View.GONE);

        adapter = new CategoryInfoAdapter();
        lvCategoryInfo.setAdapter(adapter);

        lvCategoryInfo.setOnItemClickListener(this);
        textMenu = (TextView)findViewById(R.id.textMenu);
        // Kept hidden until updateMenu decides the user lacks permission and a preview exists.
        textMenu.setVisibility(View.GONE);
        textMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoList.size() > 0) {
                    VCInfo info = infoList.get(0);
                    String fVid = info.fVid.replace("://", "").split("/")[1];
                    VideoPlayActivity.actionLaunch(VideoListActivity.this, fVid, true);
                }
            }
        });
    }

    /**
     * Shows the preview shortcut only when the first item has a non-empty fVid and the auth answer
     * is NO. Any other answer, no current subject or an empty list leaves it hidden. It must run
     * after infoList is filled.
     */
    private void updateMenu() {
        final Subject curSubject = MainApplication.getInstance().getCurrentSubject();
        if (infoList.size() > 0 && curSubject != null) {
            VCInfo info = infoList.get(0);
            if (!TextUtils.isEmpty(info.fVid)) {
                if (vten()) {
                    MainApplication.getInstance().getVideoAuth10(curSubject.getId(), new MainApplication.AuthCallback() {
                        @Override
                        public void callback(MainApplication.AUTH auth) {
                            if (auth == MainApplication.AUTH.NO) {
                                textMenu.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                else {
                    MainApplication.getInstance().getVideoAuth(curSubject.getId(), new MainApplication.AuthCallback() {
                        @Override
                        public void callback(MainApplication.AUTH auth) {
                            if (auth == MainApplication.AUTH.NO) {
                                textMenu.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The auth call returns a boolean, stored in show, which decides whether a progress indicator
     * appears. Each callback dismisses it first.
     */
    private void onItem(final VCInfo info) {
        final Subject curSubject = MainApplication.getInstance().getCurrentSubject();
        final boolean show = vten() ? MainApplication.getInstance().getVideoAuth10(curSubject.getId(), new MainApplication.AuthCallback() {
            @Override
            public void callback(MainApplication.AUTH auth) {
                dismissProgress();
                // A network error only shows a toast; no dialog and no playback.
                if (auth == MainApplication.AUTH.NETERROR) {
                    Toast.makeText(getBaseContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    return;
                }

                // msg stays null for YES and for any value not listed, so no dialog follows. NO
                // and TIMEOUT each set a purchase prompt.
                String msg = null;
                if (auth == MainApplication.AUTH.NO ) {
                    msg = "没有视频权限，是否购买？";
                } else if (auth == MainApplication.AUTH.YES) {
                    // An item without a full-video path does nothing even when permitted.
                    // Otherwise the id is extracted as in the preview path and played with the
                    // false flag.
                    if (TextUtils.isEmpty(info.vid)) return;
                    String vid = info.vid.replace("://","").split("/")[1];
                    VideoPlayActivity.actionLaunch(VideoListActivity.this, vid, false);
                } else if (auth == MainApplication.AUTH.TIMEOUT) {
                    msg = "视频会员已过期，是否购买？";
                }

                if (msg != null) {
                    // With no preview available, the dialog offers only the purchase screen.
                    // Otherwise showAlertDialog adds a second button that plays the preview.
                    if (TextUtils.isEmpty(info.fVid)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(VideoListActivity.this).
                                setTitle("提示").
                                setMessage(msg).
                                setPositiveButton("立即购买", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(VideoListActivity.this , ValidateBuyActivity.class));
                                    }
                                }
                        ).create();
                        alertDialog.show();
                    }
                    else {
                        showAlertDialog("提示", msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(VideoListActivity.this , ValidateBuyActivity.class));
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (TextUtils.isEmpty(info.fVid)) return;
                                String fVid = info.fVid.replace("://", "").split("/")[1];
                                VideoPlayActivity.actionLaunch(VideoListActivity.this, fVid, true);
                            }
                        }, "立即购买", "免费试看");

                    }
                }

            }
        }) : MainApplication.getInstance().getVideoAuth(curSubject.getId(), new MainApplication.AuthCallback() {
            // Same handling as the vten branch above, but the answer comes from getVideoAuth.
            // Changes to one branch have to be copied to the other.
            @Override
            public void callback(MainApplication.AUTH auth) {
                dismissProgress();
                if (auth == MainApplication.AUTH.NETERROR) {
                    Toast.makeText(getBaseContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    return;
                }

                String msg = null;
                if (auth == MainApplication.AUTH.NO ) {
                    msg = "没有视频权限，是否购买？";
                } else if (auth == MainApplication.AUTH.YES) {
                    if (TextUtils.isEmpty(info.vid)) return;
                    String vid = info.vid.replace("://","").split("/")[1];
                    VideoPlayActivity.actionLaunch(VideoListActivity.this, vid, false);
                } else if (auth == MainApplication.AUTH.TIMEOUT) {
                    msg = "视频会员已过期，是否购买？";
                }

                if (msg != null) {
                    if (TextUtils.isEmpty(info.fVid)) {
                        AlertDialog alertDialog = new AlertDialog.Builder(VideoListActivity.this).
                                setTitle("提示").
                                setMessage(msg).
                                setPositiveButton("立即购买", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        startActivity(new Intent(VideoListActivity.this , ValidateBuyActivity.class));
                                    }
                                }
                        ).create();
                        alertDialog.show();
                    }
                    else {
                        showAlertDialog("提示", msg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(VideoListActivity.this , ValidateBuyActivity.class));
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (TextUtils.isEmpty(info.fVid)) return;
                                String fVid = info.fVid.replace("://", "").split("/")[1];
                                VideoPlayActivity.actionLaunch(VideoListActivity.this, fVid, true);
                            }
                        }, "立即购买", "免费试看");

                    }
                }

            }
        });

        // Shown after the auth call has been issued and only when it returned true.
        if (show) showProgress("加载中...");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes infoList directly through the adapter.
        onItem(adapter.getItem(position));
    }

    class CategoryInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infoList.size();
        }

        @Override
        public VCInfo getItem(int position) {
            return infoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever infoList is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates the row and caches its child views in a ViewHolder on first use. Recycled
            // rows reuse the cached holder from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.item_category_layout, null);
                holder = new ViewHolder();
                holder.ibtnTika = (ImageButton) convertView.findViewById(R.id.ibtn_tika);
                // A focusable button inside a ListView row would take the row's clicks, so
                // onItemClick would not fire.
                holder.ibtnTika.setFocusable(false);
                holder.ibtnTika.setFocusableInTouchMode(false);
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
                holder.buttonDelete = (Button)convertView.findViewById(R.id.buttonDelete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.ibtnTika.setTag(getItem(position));

            // Visibility is set on every bind because a recycled row may carry state from another
            // item.
            holder.ibtnTika.setVisibility(View.GONE);
            holder.tvCount.setVisibility(View.GONE);
            holder.tvName.setText(getItem(position).name);


            String vid = "";
            if (!TextUtils.isEmpty(getItem(position).vid)) {
                String[] vids = getItem(position).vid.split("/");
                if (vids.length > 2) {
                    vid = vids[vids.length -2];
                }
            }
            String localPath = DownloadManager.instance(MainApplication.getInstance().getApplicationContext()).localPath(vid);
            // Reset before the checks so a recycled row never keeps another item's delete button.
            holder.buttonDelete.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(getItem(position).vid) && !TextUtils.isEmpty(localPath)) {
                File file = new File(localPath);
                if (file.exists()) {
                    holder.buttonDelete.setVisibility(View.VISIBLE);
                    // The path is carried in the tag so the listener deletes the file belonging to
                    // the row as last bound.
                    holder.buttonDelete.setTag(localPath);
                    holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String p = (String) v.getTag();
                            showAlertDialog("", "是否删除视频？", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After deletion, notifyDataSetChanged rebinds the rows. The
                                    // file no longer exists, so its delete button is hidden again.
                                    FileUtil.deleteFileByRoute(p);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageButton ibtnTika;
            TextView tvName;
            TextView tvCount;
            Button buttonDelete;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to doBack(false); other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                doBack(false);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateData() {
        // Cleared on the UI thread before the worker starts appending. Otherwise rows from an
        // earlier load would be copied again.
        tmpData.clear();
        showProgress("正在加载数据……");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The %d is filled with cid() using the default locale, and rows come in ord
                // order. Column order must match the row[0..2] reads below.
                String sql = "select name,appVideo,appVideoDemo from "+DatabaseUtil.CateList()+" where cateId = %d order by ord";
                Database db = MainApplication.getDb();
                // With no database, nothing is added, but the UI runnable still runs, dismissing
                // progress and showing an empty list.
                if (db != null) {
                    TableResult result = null;
                    try {
                        result = db.get_table(String.format(Locale.getDefault(), sql, cid()));
                        if (result != null) {
                            for (String[] row : result.rows) {
                                VCInfo info = new VCInfo();
                                info.name = row[0];
                                info.vid = row[1];
                                info.fVid = row[2];
                                tmpData.add(info);
                            }
                        }
                    } catch (SQLite3.Exception e) {
                        // A query failure is only printed. Any rows already added stay in tmpData
                        // and are still shown.
                        e.printStackTrace();
                    } finally {
                        if (result != null) {
                            // The result is cleared in finally, so it is released after both
                            // success and failure.
                            result.clear();
                        }
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        // Runs after onCreate, so the adapter is normally set; the check skips the
                        // copy when it is not.
                        if (adapter != null) {
                            infoList.clear();
                            infoList.addAll(tmpData);
                            // Called after infoList is filled because updateMenu inspects its
                            // first item.
                            updateMenu();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }
}
