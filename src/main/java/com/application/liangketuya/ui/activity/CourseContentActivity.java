/*
 * Hosts a one-page CustomViewPager whose only page is a DirectoryFragment. The activity hands the
 * page the intent's extras and two callbacks: one loads a cover url into the cover image through
 * Glide, the other sets the title and plays a video url. The page reaches the screen only through
 * those callbacks; the activity keeps no other state.
 */
package com.application.liangketuya.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.application.liangketuya.R;
import com.application.liangketuya.ui.fragment.coursecontent.DirectoryFragment;
import com.application.liangketuya.utlis.GlideUtils;
import com.application.liangketuya.view.CustomViewPager;

import java.util.List;

/**
 * The course screen: the cover, the video player and the course's directory. The intent's extras
 * ("type", "CourseId", "OrderId", "courseDetail", "myCourses") are the directory's arguments.
 */
public class CourseContentActivity extends FragmentActivity {

    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.view_pager)
    CustomViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_content);
        ButterKnife.bind(this);

        // After a recreation the framework has already rebuilt the page; it gets the host's calls.
        List<Fragment> restored = getSupportFragmentManager().getFragments();
        // After recreation, the restored instance is reused, so the page the framework rebuilt is
        // the one that gets this activity's callbacks. The cast assumes the first restored
        // fragment is a DirectoryFragment.
        DirectoryFragment directoryFragment = restored.isEmpty() ? new DirectoryFragment(0, viewPager) : (DirectoryFragment) restored.get(0);
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle becomes an empty one, so the page always has arguments to read.
        directoryFragment.setArguments(extras == null ? new Bundle() : extras);
        directoryFragment.setLoadImage(url -> GlideUtils.showImage(this, ivCover, url));
        // Calling start right after setVideoPath is allowed; VideoView begins playing once the
        // media is prepared.
        directoryFragment.setLoadVideo((url, title) -> {
            tvTitle.setText(title);
            videoView.setVideoPath(url);
            videoView.start();
        });
        // FragmentPagerAdapter first looks for a fragment already added under position 0's tag and
        // calls getItem only when none exists. Together with the reuse above, a recreated screen
        // keeps one page instance.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return directoryFragment;
            }

            @Override
            public int getCount() {
                // The pager holds only the directory page.
                return 1;
            }
        });
    }
}
