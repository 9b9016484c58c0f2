/*
 * Fills the Cate table directly, builds the category screen and, through loaded, waits for its
 * loading dialog to close before reading the expandable list. The tests show that the launcher
 * opens this screen and that top groups are the faId 0 rows of the chosen proType, ordered by ord.
 * Children follow the same order under their parent. A tap on a childless group or on a child
 * opens VideoListActivity with cid, tt and vten extras, and an empty or unopenable database still
 * ends loading with no groups.
 */
package com.zl.ksassist.activity.category;

import static com.zl.ksassist.TestSupport.insert;
import static com.zl.ksassist.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ExpandableListView;

import com.zl.ksassist.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoCategoryInfoActivityTest {
    private static void cate(int cateId, String name, int faId, int proType, int ord) {
        // Lower ord sorts first: 外科 with ord 1 comes before 内科 with ord 2.
        insert("Cate", "cateId", cateId, "name", name, "faId", faId, "proType", proType, "ord", ord);
    }

    private static ExpandableListView loaded(VideoCategoryInfoActivity activity) {
        // The latest dialog is the loading one; once it stops showing, the background load has
        // posted its result.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity.findViewById(R.id.lv_practice);
    }

    /**
     * Flat positions count group rows and the child rows of expanded groups together.
     */
    private static String name(ExpandableListView list, int flatPosition) {
        return ((CategoryInfo) list.getItemAtPosition(flatPosition)).getName();
    }

    private static void assertOpensVideoList(VideoCategoryInfoActivity activity, int cateId, String title, boolean vten) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cateId, next.getIntExtra("cid", -1));
        assertEquals(title, next.getStringExtra("tt"));
        // The default is the opposite of the expected flag, so a missing extra fails.
        assertEquals(vten, next.getBooleanExtra("vten", !vten));
    }

    @Test
    public void appStartShowsTopCategoriesAndOpensTheirVideos() {
        cate(1, "内科", 0, 1, 2);
        cate(11, "心内", 1, 1, 2);
        cate(12, "呼吸", 1, 1, 1);
        cate(2, "外科", 0, 1, 1);
        // This proType 10 row has the lowest ord, so it would come first if the type were ignored;
        // the group count of 2 shows it is left out.
        cate(3, "十类", 0, 10, 0);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(VideoCategoryInfoActivity.class.getName(), launch.getComponent().getClassName());
        VideoCategoryInfoActivity activity = Robolectric.buildActivity(VideoCategoryInfoActivity.class, launch).setup().get();
        ExpandableListView list = loaded(activity);

        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("外科", name(list, 0));
        assertEquals("内科", name(list, 1));

        // Tapping a group that has children expands it instead of opening videos, so nothing is
        // started.
        list.performItemClick(null, 1, 1);
        assertTrue(list.isGroupExpanded(1));
        assertEquals("呼吸", name(list, 2));
        assertEquals("心内", name(list, 3));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        list.performItemClick(null, 0, 0);
        assertOpensVideoList(activity, 2, "外科", false);
        // Flat position 3 is the second child of group 1, 心内, whose cateId 11 must travel as cid.
        list.performItemClick(null, 3, 101);
        assertOpensVideoList(activity, 11, "心内", false);
    }

    @Test
    public void vtenShowsTheProType10Set() {
        cate(1, "内科", 0, 1, 1);
        cate(3, "十类", 0, 10, 1);
        VideoCategoryInfoActivity home = Robolectric.buildActivity(VideoCategoryInfoActivity.class).setup().get();
        // Launched with true, the next instance shows only proType 10 groups and passes vten on.
        VideoCategoryInfoActivity.actionLaunch(home, true);
        VideoCategoryInfoActivity activity = Robolectric.buildActivity(VideoCategoryInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ExpandableListView list = loaded(activity);

        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals("十类", name(list, 0));
        list.performItemClick(null, 0, 0);
        assertOpensVideoList(activity, 3, "十类", true);
    }

    @Test
    public void emptyDatabaseShowsAnEmptyListAndBackCloses() {
        VideoCategoryInfoActivity activity = Robolectric.buildActivity(VideoCategoryInfoActivity.class).setup().get();
        ExpandableListView list = loaded(activity);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void databaseThatCannotOpenStillEndsTheLoading() {
        // A directory at the database path makes opening fail, so getDb returns null; loading must
        // still end, with no groups.
        RuntimeEnvironment.getApplication().getDatabasePath("ksassist.db").mkdirs();
        VideoCategoryInfoActivity activity = Robolectric.buildActivity(VideoCategoryInfoActivity.class).setup().get();
        assertEquals(0, loaded(activity).getExpandableListAdapter().getGroupCount());
    }
}
