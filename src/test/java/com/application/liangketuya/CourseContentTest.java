/*
 * Drives the course screen through Robolectric against a local course server, which is started
 * before each test on the port of the app's base URL and stopped after it. Each test seeds sign-in
 * state in the app's DAO session and launches the screen through open with the intent extras a
 * caller would pass. open then pumps the main looper with await until the plan request has
 * settled. Only then does the test check list rows, the chapter tree, the cover, video playback,
 * dialogs and started activities. The static screen controller carries the activity from open to
 * the test that recreates it. The row and child helpers reach views that are actually bound, by
 * adapter or flat position.
 */
package com.application.liangketuya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.liangketuya.base.BaseApplication;
import com.application.liangketuya.entity.CourseDetail;
import com.application.liangketuya.entity.CoursePlan;
import com.application.liangketuya.entity.Login;
import com.application.liangketuya.entity.Mindistance;
import com.application.liangketuya.entity.MyCourses;
import com.application.liangketuya.net.interfaces.RequestDataListen;
import com.application.liangketuya.ui.activity.CourseContentActivity;
import com.application.liangketuya.ui.activity.PdfActivity;
import com.application.liangketuya.ui.activity.pay.PaymentActivity;
import com.application.liangketuya.ui.activity.user.LoginActivity;
import com.application.liangketuya.view.CustomViewPager;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.EOFException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.CourseServer;

/**
 * Starts the course screen as a caller would, against the course server in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseContentTest {
    /**
     * The text colour the tests expect on the selected lesson in the list or tree; parseColor
     * yields opaque ARGB, so it compares directly with getCurrentTextColor.
     */
    private static final int HIGHLIGHT = Color.parseColor("#FD8E24");
    /**
     * The prefix the tests expect on every video path, PDF URL and cover model, with the lesson's
     * file name appended.
     */
    private static final String MEDIA = "http://127.0.0.1:18089/media/";
    /**
     * Static so the test that recreates the screen can reach the controller open built; each call
     * to open overwrites it.
     */
    private static ActivityController<CourseContentActivity> screen;
    private CourseServer server;

    @Before
    public void startServer() throws Exception {
        // The port comes from the base_url resource, so requests the app builds from that resource
        // reach this server.
        server = new CourseServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 200 times, each time advancing the main looper by 50 ms of fake time and
     * sleeping 20 ms of real time so replies from background threads can land, about 4 seconds of
     * real time at most. The last idle flushes callbacks posted just as the condition turned true,
     * and the assertion fails the test if it never did.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(done.getAsBoolean());
    }

    private static void signIn(String token) {
        // The null id lets the DAO assign the key. Each call adds a row, so the expired-token case
        // clears the table first to leave only one token.
        BaseApplication.getDaoSession().getLoginDao().insert(new Login(null, token, "13800000000"));
    }

    /** Starts the course screen with the extras a caller gives, and waits for the plan request. */
    private static CourseContentActivity open(String type, String courseId, String orderId, String buyFlag) throws InterruptedException {
        // Gson reads the single-quoted JSON leniently; an empty orderId becomes orderId:'' rather
        // than a missing field.
        Gson gson = new Gson();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseContentActivity.class)
                .putExtra("type", type).putExtra("CourseId", courseId).putExtra("OrderId", orderId)
                .putExtra("myCourses", gson.fromJson("{orderId:'" + orderId + "',courseId:'" + courseId + "'}", MyCourses.class))
                .putExtra("courseDetail", gson.fromJson("{buyFlag:'" + buyFlag + "',courseName:'Java 入门',price:'99'}", CourseDetail.class));
        // setup runs create, start, resume and visible, so the plan request is already sent when
        // await begins.
        screen = Robolectric.buildActivity(CourseContentActivity.class, intent).setup();
        CourseContentActivity activity = screen.get();
        // The wait ends on any of three outcomes: a loaded list, a toast from a refused or failed
        // request, or the empty view. Toasts shown earlier in the same test also end it at once.
        await(() -> list(activity).getAdapter() != null || ShadowToast.shownToastCount() > 0
                || activity.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static RecyclerView list(CourseContentActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static View row(CourseContentActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not bound, so this only
        // reaches rows already laid out.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static View child(CourseContentActivity activity, int group, int child) {
        ExpandableListView tree = activity.findViewById(R.id.expandable_listview);
        // The flat position counts group headers and expanded children above, and getChildAt
        // indexes only visible rows, hence the subtraction. Example: group 0 expanded, child 2
        // sits at flat 3; with the first visible position at 0 that is getChildAt(3).
        int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        return tree.getChildAt(flat - tree.getFirstVisiblePosition());
    }

    private static void clickChild(CourseContentActivity activity, int group, int child) {
        ExpandableListView tree = activity.findViewById(R.id.expandable_listview);
        // The child index is passed as the id; performItemClick routes through the tree's own
        // click handling as a tap would.
        tree.performItemClick(child(activity, group, child), tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertCover(CourseContentActivity activity) {
        // The target reads the Glide request attached to the cover ImageView; matching the model
        // URL in its description proves c1.png was requested without decoding an image.
        assertTrue(new DrawableImageViewTarget(activity.findViewById(R.id.iv_cover)).getRequest().toString()
                .contains("model=" + MEDIA + "c1.png"));
    }

    private static VideoView video(CourseContentActivity activity) {
        return activity.findViewById(R.id.video_view);
    }

    private static Intent nextStarted() {
        // Each call removes the oldest started intent and gives null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void publicPlanShowsListTreeAndCover() throws Exception {
        CourseContentActivity activity = open("2", "c1", "", "0");

        // c1's plan is expected as seven rows; row 1 is a trial lesson showing its learning state,
        // and row 3 is locked for a visitor.
        assertEquals(7, list(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, visibility(row(activity, 1), R.id.ll_learning_type));
        assertEquals(View.GONE, visibility(row(activity, 1), R.id.tv_lock));
        assertEquals(View.GONE, visibility(row(activity, 3), R.id.ll_learning_type));
        assertEquals(View.VISIBLE, visibility(row(activity, 3), R.id.tv_lock));

        ExpandableListView tree = activity.findViewById(R.id.expandable_listview);
        assertEquals(3, tree.getExpandableListAdapter().getGroupCount());
        String[] groups = {"第一章 基础", "第二章 进阶", "未分类内容"};
        for (int group = 0; group < groups.length; group++) {
            // The flat position is used directly as the child index, which matches only while the
            // tree is scrolled to the top.
            int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
            assertEquals(groups[group], text(tree.getChildAt(flat), R.id.tv_group));
        }
        // Only the first group starts expanded, and plans without a chapter land in the last
        // group.
        assertTrue(tree.isGroupExpanded(0));
        assertFalse(tree.isGroupExpanded(1));
        assertEquals(3, tree.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("1.3 基础练习", text(child(activity, 0, 2), R.id.tv_directory));
        assertEquals("课后答疑", ((CoursePlan) tree.getExpandableListAdapter().getChild(2, 0)).getPlanName());

        assertCover(activity);

        CustomViewPager pager = activity.findViewById(R.id.view_pager);
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        // The pager must size itself to its current page, so a zero-height page would leave the
        // pager collapsed.
        assertTrue(page.getHeight() > 0);
        assertEquals(page.getHeight(), pager.getHeight());

        // A rotation recreates the screen; the framework rebuilds the page, which works as before.
        CourseContentActivity recreated = screen.recreate().get();
        // Only the adapter condition is awaited, since the recreated screen repeats the request
        // that already succeeded.
        await(() -> list(recreated).getAdapter() != null);
        assertEquals(7, list(recreated).getAdapter().getItemCount());
        assertCover(recreated);
        row(recreated, 1).performClick();
        assertEquals(MEDIA + "p11.mp4", shadowOf(video(recreated)).getVideoPath());
        View rebuilt = recreated.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(rebuilt.getHeight(), recreated.findViewById(R.id.view_pager).getHeight());
    }

    @Test
    public void ownPlanShowsStudyStateAndOpensOnlyTrials() throws Exception {
        signIn("token-o1");
        CourseContentActivity activity = open("1", "c1", "o1", "0");

        // Type 1 marks the caller's own plan, so rows show study state and every row, row 3
        // included, loses its lock.
        assertEquals("未学习", text(row(activity, 1), R.id.tv_permissions_type));
        assertEquals("已学习", text(row(activity, 2), R.id.tv_permissions_type));
        assertEquals(View.VISIBLE, visibility(row(activity, 3), R.id.ll_learning_type));
        assertEquals(View.GONE, visibility(row(activity, 3), R.id.tv_lock));
        assertCover(activity);

        // Row 1 is a trial and plays, while row 3 still raises the purchase dialog with its
        // confirm button.
        row(activity, 1).performClick();
        assertEquals(MEDIA + "p11.mp4", shadowOf(video(activity)).getVideoPath());
        row(activity, 3).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_determine).isShown());
    }

    @Test
    public void emptyPlanShowsEmptyView() throws Exception {
        CourseContentActivity activity = open("2", "c2", "", "0");

        // An empty plan hides the list and shows the empty view with the zwml text.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(activity.getString(R.string.zwml), text(activity.findViewById(R.id.empty_view), R.id.tv_empty_content));
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void listClickWithOrderReportsStudyThenOpens() throws Exception {
        signIn("token-o1");
        CourseContentActivity activity = open("2", "c1", "o1", "0");

        // With an order, the click first reports study progress and opens the lesson only after
        // that reply, so the video path is awaited and the progress dialog must be gone.
        row(activity, 1).performClick();
        await(() -> shadowOf(video(activity)).getVideoPath() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MEDIA + "p11.mp4", shadowOf(video(activity)).getVideoPath());
        assertEquals(ShadowVideoView.START, shadowOf(video(activity)).getCurrentVideoState());
        assertEquals("1.1 课程介绍", text(activity.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(HIGHLIGHT, ((TextView) row(activity, 1).findViewById(R.id.tv_directory)).getCurrentTextColor());

        row(activity, 2).performClick();
        // peekNextStartedActivity leaves the intent queued, so nextStarted below still receives
        // the PDF screen's intent.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, nextStarted()).setup().get();
        assertEquals("1.2 课程讲义", text(pdf.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(MEDIA + "p12.pdf", shadowOf((WebView) pdf.findViewById(R.id.web_view)).getLastLoadedUrl());

        // Reopening as the own plan checks that the earlier study report reached the server.
        CourseContentActivity own = open("1", "c1", "o1", "0");
        assertEquals("已学习", text(row(own, 1), R.id.tv_permissions_type));
    }

    @Test
    public void boughtLessonWithoutOrderOpensAtOnce() throws Exception {
        CourseContentActivity activity = open("2", "c1", "", "1");

        // A buyFlag of "1" unlocks every lesson even without an order, so the click plays at once.
        assertEquals(View.GONE, visibility(row(activity, 3), R.id.tv_lock));
        row(activity, 3).performClick();
        assertEquals(MEDIA + "p13.mp4", shadowOf(video(activity)).getVideoPath());
    }

    @Test
    public void treeClickWithOrderKeepsTrialVideoHighlighted() throws Exception {
        signIn("token-o1");
        CourseContentActivity activity = open("2", "c1", "o1", "0");

        clickChild(activity, 0, 0);
        // A tree click also goes through the study report first, so playback is awaited before the
        // highlight is checked.
        await(() -> shadowOf(video(activity)).getVideoPath() != null);
        assertEquals(MEDIA + "p11.mp4", shadowOf(video(activity)).getVideoPath());
        assertEquals(HIGHLIGHT, ((TextView) child(activity, 0, 0).findViewById(R.id.tv_directory)).getCurrentTextColor());
    }

    @Test
    public void lockedLessonAsksForLoginThenPurchase() throws Exception {
        CourseContentActivity activity = open("2", "c1", "", "0");

        row(activity, 3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the positive button's handler, which starts the login screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn("token-o1");
        clickChild(activity, 0, 2);
        Dialog buy = ShadowDialog.getLatestDialog();
        // Integer division happens first: a 480-pixel-wide display gives 480 / 4 = 120, times 3 =
        // 360.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 4 * 3, buy.getWindow().getAttributes().width);
        buy.findViewById(R.id.tv_cancel).performClick();
        assertFalse(buy.isShowing());
        // Cancel only dismisses the dialog; no screen is started.
        assertNull(nextStarted());

        clickChild(activity, 0, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_determine).performClick();
        Intent payment = nextStarted();
        // Type "2" is what the payment screen receives from this purchase path.
        assertEquals("2", payment.getStringExtra("type"));
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        assertEquals("Java 入门", text(pay.getWindow().getDecorView(), R.id.tv_course_name));
    }

    @Test
    public void refusedAndFailedRequestsAreShown() throws Exception {
        CourseContentActivity refused = open("2", "c9", "", "0");
        // The server's refusal message for c9 reaches the user as a toast.
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
        ((RequestDataListen) refused.getSupportFragmentManager().getFragments().get(0)).error(new EOFException());
        // The first fragment handles request callbacks; a failure shows the throwable's toString.
        assertEquals("java.io.EOFException", ShadowToast.getTextOfLatestToast());

        signIn("token-o1");
        open("1", "c3", "o2", "0");
        // For the c3 request the app shows its server_abnormal text, not a server message.
        assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.server_abnormal)));

        BaseApplication.getDaoSession().getLoginDao().deleteAll();
        signIn("expired");
        BaseApplication.getDaoSession().getMindistanceDao().insert(new Mindistance());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("phone", "13800000000").commit();
        // Clears earlier toasts so the open below waits for its own request instead of returning
        // on them.
        ShadowToast.reset();
        CourseContentActivity activity = open("1", "c1", "o1", "0");
        // An expired token signs the user out: the login and Mindistance rows and the stored phone
        // are removed, login is started and the course screen finishes.
        assertEquals(0, BaseApplication.getDaoSession().getLoginDao().count());
        assertEquals(0, BaseApplication.getDaoSession().getMindistanceDao().count());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("phone"));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
