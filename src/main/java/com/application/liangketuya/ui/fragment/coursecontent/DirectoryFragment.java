/*
 * Loads a course's table of contents, shows it as lists, and opens its lessons. initView reads the
 * fragment arguments and, depending on "type", requests either the plan for a MyCourses entry
 * (state 2) or a course's public plan (state 1). onSuccess parses the JSON by that state and fills
 * the RecyclerView; for the public plan it also groups the items into catalogs for the expandable
 * list. Row clicks check the buy and trailer flags, may first report study through myCourseStudy,
 * then send videos to the host's LoadVideo, open other material in PdfActivity, or offer purchase
 * through showBuyDialog. The host must set LoadImage and LoadVideo through their setters before
 * results arrive or rows are clicked.
 */
package com.application.liangketuya.ui.fragment.coursecontent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.application.liangketuya.R;
import com.application.liangketuya.base.BaseApplication;
import com.application.liangketuya.base.BaseFragment;
import com.application.liangketuya.entity.CourseDetail;
import com.application.liangketuya.entity.CoursePlan;
import com.application.liangketuya.entity.MyCoursePlan;
import com.application.liangketuya.entity.MyCourses;
import com.application.liangketuya.net.ApiMethods;
import com.application.liangketuya.net.MyObserver;
import com.application.liangketuya.net.interfaces.RequestDataListen;
import com.application.liangketuya.ui.activity.PdfActivity;
import com.application.liangketuya.ui.activity.pay.PaymentActivity;
import com.application.liangketuya.ui.activity.user.LoginActivity;
import com.application.liangketuya.utlis.ActivityManager;
import com.application.liangketuya.utlis.AppUtils;
import com.application.liangketuya.utlis.GlideUtils;
import com.application.liangketuya.utlis.LogUtils;
import com.application.liangketuya.utlis.PreferencesUtil;
import com.application.liangketuya.utlis.ScreenUtils;
import com.application.liangketuya.utlis.ToastUtils;
import com.application.liangketuya.view.AutoAdjustHeightExpendListView;
import com.application.liangketuya.view.CustomViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own RequestDataListen for both plan requests made in initView; the state number
 * given to each MyObserver is what selects the branch in onSuccess.
 */
public class DirectoryFragment extends BaseFragment implements RequestDataListen {


    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.empty_view)
    LinearLayout emptyView;
    @BindView(R.id.tv_empty_content)
    TextView tvEmptyContent;
    /**
     * Used for a type "1" response (MyCoursePlan items); DirectoryAdapter below is used for a type
     * "2" response. Each onSuccess branch creates only its own adapter.
     */
    private MyDirectoryAdapter directoryAdapter;
    private DirectoryAdapter adapter;
    /**
     * Argument "type": "1" loads the plan of the passed MyCourses, "2" loads a plan by CourseId.
     * Any other value, or none, sends no request and leaves both lists and the empty view
     * untouched.
     */
    private String type;
    private MyCourses myCourses;
    /**
     * OrderId and courseId are only filled for type "2". A non-empty OrderId makes lesson clicks
     * in DirectoryAdapter and CourseExpandableListAdapter report through myCourseStudy before
     * anything opens.
     */
    private String OrderId;
    private String courseId;
    private CourseExpandableListAdapter courseExpandableListAdapter;
    @BindView(R.id.expandable_listview)
    AutoAdjustHeightExpendListView expandableListView;
    /**
     * Read from the arguments for every type. Its buy flag drives the lock and trial marks and the
     * click handling of both public-plan adapters, which dereference it without a null check, and
     * showBuyDialog passes it on to PaymentActivity.
     */
    private CourseDetail courseDetail;

    private Unbinder unbinder;
    /**
     * Key under which this fragment's view is registered with viewPager. It is written by
     * onSaveInstanceState so that the no-argument constructor path can restore it; it stays 0 if
     * nothing sets it.
     */
    private int fragmentID = 0;
    private CustomViewPager viewPager;

    /**
     * Normal construction path: the pager and the key come from the caller, so onCreateView skips
     * its restore branch.
     */
    public DirectoryFragment(int fragmentID, CustomViewPager viewPager) {
        this.fragmentID = fragmentID;
        this.viewPager = viewPager;
    }

    /**
     * Used by the framework when it recreates the fragment. fragmentID then comes back from the
     * saved state, and viewPager is the pager that onCreateView receives as its container.
     */
    public DirectoryFragment() {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because recreation goes through the no-argument constructor, which would otherwise
        // leave fragmentID at 0 and register the view under the wrong key.
        outState.putInt("fragmentID", fragmentID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directory, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        // viewPager is null only after the no-argument constructor. This branch assumes the
        // container is a CustomViewPager and that savedInstanceState is non-null and holds the
        // "fragmentID" written by onSaveInstanceState.
        if (viewPager == null) {
            viewPager = (CustomViewPager) container;
            fragmentID = savedInstanceState.getInt("fragmentID");
        }
        // Hands the newly inflated view to the pager under fragmentID. This runs on every
        // onCreateView because each call produces a new view object.
        viewPager.setObjectForPosition(view, fragmentID);
        // ButterKnife.bind above must come first, because the responses requested by initView fill
        // the bound RecyclerView, list and empty view.
        initView();
        initEvent();
        return view;
    }


    private void initView() {
        // getArguments() must be non-null here; both branches and the courseDetail read below
        // depend on it.
        type = getArguments().getString("type");
        LogUtils.e("type = " + type);
        courseDetail = (CourseDetail) getArguments().getSerializable("courseDetail");
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("1")) {
                myCourses = (MyCourses) getArguments().getSerializable("myCourses");
                LogUtils.e("myCourses = " + myCourses);
                // Without a MyCourses entry no request is made, so the fragment stays blank with
                // no empty view.
                if (myCourses != null) {
                    // State 2 routes the reply to the MyCoursePlan branch of onSuccess.
                    ApiMethods.myCoursePlan(myCourses.getOrderId(), myCourses.getCourseId(), new MyObserver<String>(this, 2));
                }
            } else if (type.equals("2")) {
                OrderId = getArguments().getString("OrderId");
                courseId = getArguments().getString("CourseId");
                // State 1 routes the reply to the CoursePlan branch; an empty CourseId sends
                // nothing.
                if (!TextUtils.isEmpty(courseId)) {
                    ApiMethods.coursePlan(courseId, new MyObserver<String>(this, 1));
                }
            }
        }
    }

    @Override
    public void onSuccess(String json, int state) {
        // State 1 carries a list of CoursePlan, state 2 a list of MyCoursePlan; any other state is
        // ignored.
        Gson gson = new Gson();
        if (state == 1) {
            List<CoursePlan> coursePlanList = gson.fromJson(json, new TypeToken<List<CoursePlan>>() {
            }.getType());
            // A null parse result, such as from a JSON null body, and an empty array both show the
            // empty view and skip loadImage.
            if (coursePlanList == null || coursePlanList.size() == 0) {
                showEmpty();
            } else {
                // Sends the first item's materials picture to the host's LoadImage, which must
                // already be set at this point.
                loadImage.loadImage(coursePlanList.get(0).getMaterialsPic());
                // The flat list goes into the RecyclerView in server order; the grouped version
                // built below goes into the expandable list, so both views are filled from the
                // same response.
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter = new DirectoryAdapter(coursePlanList);
                recyclerView.setAdapter(adapter);

                List<CoursePlan> nodes = new ArrayList<>();
                List<CoursePlan> list = new ArrayList<>();
                // Items with isCatalog "1" become groups in server order. Other items with a null
                // parentId are set aside as unfiled. Non-catalog items that have a parentId are
                // placed by the next loop.
                for (CoursePlan coursePlan : coursePlanList) {
                    if ("1".equals(coursePlan.getIsCatalog())) {
                        nodes.add(coursePlan);
                    } else if (coursePlan.getParentId() == null) {
                        list.add(coursePlan);
                    }
                }

                // Each group scans the whole list for items whose parentId equals its planId, so
                // the cost is groups times items, and a catalog whose parentId names another
                // catalog is nested too. Example: catalog A (planId "10"), B (parent "10"), C (no
                // parent), D (parent "99") gives A with [B] and a synthetic group with [C]; D ends
                // up in no group.
                for (CoursePlan coursePlan : nodes) {
                    for (CoursePlan child : coursePlanList) {
                        // Every catalog must have a non-null planId. A child with a null parentId
                        // simply fails to match.
                        if (coursePlan.getPlanId().equals(child.getParentId())) {
                            coursePlan.getChildList().add(child);
                        }
                    }
                }

                // Unfiled items go into a synthetic catalog with planId "0", appended after the
                // real catalogs so they can still be reached. A freshly built CoursePlan's
                // getChildList() must already return a non-null list for addAll.
                if (list.size() > 0) {
                    CoursePlan coursePlan = new CoursePlan();
                    coursePlan.setIsCatalog("1");
                    coursePlan.setPlanId("0");
                    coursePlan.setPlanName("未分类内容");
                    coursePlan.getChildList().addAll(list);
                    nodes.add(coursePlan);
                }


                courseExpandableListAdapter = new CourseExpandableListAdapter(nodes, getActivity());
                expandableListView.setAdapter(courseExpandableListAdapter);
                // Opens the first group: the first catalog in server order, or the synthetic group
                // when the response contains no catalogs.
                expandableListView.expandGroup(0);
                // Passing null removes the default expand indicator from the group rows.
                expandableListView.setGroupIndicator(null);

            }
        } else if (state == 2) {
            List<MyCoursePlan> myCoursePlanList = gson.fromJson(json, new TypeToken<List<MyCoursePlan>>() {
            }.getType());
            if (myCoursePlanList == null || myCoursePlanList.size() == 0) {
                showEmpty();
            } else {
                // The same LoadImage precondition applies as in the state 1 branch.
                loadImage.loadImage(myCoursePlanList.get(0).getMaterialsPic());
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // MyDirectoryAdapter shows study status and never reads courseDetail's buy flag.
                directoryAdapter = new MyDirectoryAdapter(myCoursePlanList);
                recyclerView.setAdapter(directoryAdapter);

                // Builds the same catalog grouping as the state 1 branch, including the synthetic
                // planId "0" group for unfiled items.
                List<MyCoursePlan> nodes = new ArrayList<>();
                List<MyCoursePlan> list = new ArrayList<>();
                for (MyCoursePlan coursePlan : myCoursePlanList) {
                    if ("1".equals(coursePlan.getIsCatalog())) {
                        nodes.add(coursePlan);
                    } else if (coursePlan.getParentId() == null) {
                        list.add(coursePlan);
                    }
                }

                for (MyCoursePlan coursePlan : nodes) {
                    for (MyCoursePlan child : myCoursePlanList) {
                        if (coursePlan.getPlanId().equals(child.getParentId())) {
                            coursePlan.getChildList().add(child);
                        }
                    }
                }

                if (list.size() > 0) {
                    MyCoursePlan coursePlan = new MyCoursePlan();
                    coursePlan.setIsCatalog("1");
                    coursePlan.setPlanId("0");
                    coursePlan.setPlanName("未分类内容");
                    coursePlan.getChildList().addAll(list);
                    nodes.add(coursePlan);
                }
            }
        }
    }

    @Override
    public void errorMessage(String msg) {
        // Failures reported by the server are only shown as a toast. The lists stay unfilled and
        // no empty view appears.
        ToastUtils.show(msg);
    }

    @Override
    public void error(Throwable throwable) {
        String msg = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
        ToastUtils.show(msg);
        // Status codes are found by substring search in the exception message, or in the exception
        // itself when it has none. That text is always shown first, and a "500" adds a second toast.
        if (msg.contains("500")) {
            ToastUtils.show(getResources().getString(R.string.server_abnormal));
        } else {
            // Checked only when the text has no "500". A 401 deletes the stored Login and
            // Mindistance records and the saved "phone" key, opens LoginActivity, and then has
            // ActivityManager finish activities.
            if (msg.contains("401")) {
                BaseApplication.getDaoSession().getLoginDao().deleteAll();
                BaseApplication.getDaoSession().getMindistanceDao().deleteAll();
                PreferencesUtil.clearKey("phone");
                startActivity(new Intent(getActivity(), LoginActivity.class));
                ActivityManager.getAppManager().finishAllActivity();
            }
        }
    }

    /**
     * Flat list of the public plan. Each row shows a lock or a trial mark from courseDetail's buy
     * flag and the item's trailer flag; clicking a video row highlights it through selectPosition.
     */
    class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.ViewHolder> {

        List<CoursePlan> coursePlanList;
        // The highlighted row, -1 for none. Every bind draws its row's colour from it.
        private int selectPosition = -1;

        public DirectoryAdapter(List<CoursePlan> coursePlanList) {
            this.coursePlanList = coursePlanList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Any materialsType other than "video" gets the graphic icon and, when clicked, opens
            // in PdfActivity.
            if (coursePlanList.get(position).getMaterialsType().equals("video")) {
                GlideUtils.showImage(getActivity(), holder.ivType, R.mipmap.icon_video);
            } else {
                GlideUtils.showImage(getActivity(), holder.ivType, R.mipmap.icon_graphic);
            }
            holder.tvDirectory.setText(coursePlanList.get(position).getPlanName());
            holder.tvDirectory.setTextColor(Color.parseColor(position == selectPosition ? "#FD8E24" : "#13252E"));

            // Buy flag "0" (not bought): trial items show the learning-type strip and others show
            // the lock. Flag "1": neither is shown. Any other value leaves both as the recycled
            // view had them.
            if (courseDetail.getBuyFlag().equals("0")) {
                if (coursePlanList.get(position).getTrailersFlag().equals("1")) {
                    holder.llLearningType.setVisibility(View.VISIBLE);
                    holder.tvLock.setVisibility(View.GONE);
                } else {
                    holder.llLearningType.setVisibility(View.GONE);
                    holder.tvLock.setVisibility(View.VISIBLE);
                }
            } else if (courseDetail.getBuyFlag().equals("1")) {
                holder.llLearningType.setVisibility(View.GONE);
                holder.tvLock.setVisibility(View.GONE);
            }


            // The list never changes after construction, so the position captured at bind time
            // keeps pointing at this row's item.
            holder.itemView.setOnClickListener(view ->
            {
                if (courseDetail.getBuyFlag().equals("0")) {
                    if (coursePlanList.get(position).getTrailersFlag().equals("1")) {//试学
                        // With an OrderId, the view is first reported through myCourseStudy and
                        // the item opens only when that succeeds; both failure callbacks just
                        // close the progress dialog, so nothing opens. Without an OrderId the item
                        // opens at once and is not reported.
                        if (!TextUtils.isEmpty(OrderId)) {
                            showProgressDialog(getResources().getString(R.string.kcxxz));
                            // This listener ignores the state 1 given to MyObserver.
                            ApiMethods.myCourseStudy(coursePlanList.get(position).getPlanId(), OrderId, courseId, new MyObserver<String>(new RequestDataListen() {
                                @Override
                                public void onSuccess(String json, int state) {
                                    dismissProgressDialog();
                                    if (coursePlanList.get(position).getMaterialsType().equals("video")) {
                                        loadVideo.loadVideo(coursePlanList.get(position).getMaterialsUrl(), coursePlanList.get(position).getPlanName());
                                        // Set before notifyItemChanged so that the rebind it
                                        // triggers draws the new selection.
                                        selectPosition = position;
                                        // Passing the TextView as the payload causes a partial
                                        // rebind of this one row, which draws the highlight.
                                        notifyItemChanged(position, holder.tvDirectory);
                                    } else {
                                        Intent intent = new Intent(getActivity(), PdfActivity.class);
                                        intent.putExtra("url", coursePlanList.get(position).getMaterialsUrl());
                                        intent.putExtra("title", coursePlanList.get(position).getPlanName());
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void errorMessage(String msg) {
                                    dismissProgressDialog();
                                }

                                @Override
                                public void error(Throwable throwable) {
                                    dismissProgressDialog();
                                }
                            }, 1));
                        } else {
                            if (coursePlanList.get(position).getMaterialsType().equals("video")) {
                                loadVideo.loadVideo(coursePlanList.get(position).getMaterialsUrl(), coursePlanList.get(position).getPlanName());
                                selectPosition = position;
                                notifyItemChanged(position, holder.tvDirectory);
                            } else {
                                Intent intent = new Intent(getActivity(), PdfActivity.class);
                                intent.putExtra("url", coursePlanList.get(position).getMaterialsUrl());
                                intent.putExtra("title", coursePlanList.get(position).getPlanName());
                                startActivity(intent);
                            }
                        }
                    } else {
                        // Locked items require a login first. Without a token only the login
                        // prompt appears and the buy dialog is not shown.
                        if (TextUtils.isEmpty(AppUtils.getToken())) {
                            AppUtils.showNoLoginDialog(getActivity());
                            return;
                        }
                        showBuyDialog(position);
                    }
                } else if (courseDetail.getBuyFlag().equals("1")) {
                    // Bought courses follow the same report-then-open path as trial items, but
                    // videos opened here are not highlighted.
                    if (!TextUtils.isEmpty(OrderId)) {
                        showProgressDialog(getResources().getString(R.string.kcxxz));
                        ApiMethods.myCourseStudy(coursePlanList.get(position).getPlanId(), OrderId, courseId, new MyObserver<String>(new RequestDataListen() {
                            @Override
                            public void onSuccess(String json, int state) {
                                dismissProgressDialog();
                                if (coursePlanList.get(position).getMaterialsType().equals("video")) {
                                    loadVideo.loadVideo(coursePlanList.get(position).getMaterialsUrl(), coursePlanList.get(position).getPlanName());
                                } else {
                                    Intent intent = new Intent(getActivity(), PdfActivity.class);
                                    intent.putExtra("url", coursePlanList.get(position).getMaterialsUrl());
                                    intent.putExtra("title", coursePlanList.get(position).getPlanName());
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void errorMessage(String msg) {
                                dismissProgressDialog();
                            }

                            @Override
                            public void error(Throwable throwable) {
                                dismissProgressDialog();
                            }
                        }, 1));
                    } else {
                        if (coursePlanList.get(position).getMaterialsType().equals("video")) {
                            loadVideo.loadVideo(coursePlanList.get(position).getMaterialsUrl(), coursePlanList.get(position).getPlanName());
                        } else {
                            Intent intent = new Intent(getActivity(), PdfActivity.class);
                            intent.putExtra("url", coursePlanList.get(position).getMaterialsUrl());
                            intent.putExtra("title", coursePlanList.get(position).getPlanName());
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return coursePlanList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {


            @BindView(R.id.iv_type)
            ImageView ivType;
            @BindView(R.id.tv_directory)
            TextView tvDirectory;
            @BindView(R.id.ll_learning_type)
            LinearLayout llLearningType;
            @BindView(R.id.tv_permissions_type)
            TextView tvPermissionsType;
            @BindView(R.id.tv_time)
            TextView tvTime;
            @BindView(R.id.tv_lock)
            ImageView tvLock;


            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }


    /**
     * Catalog groups of the public plan with their child items. The highlight is a (group, child)
     * pair, -1 and -1 for none, and it changes only through setSelectPosition.
     */
    class CourseExpandableListAdapter extends BaseExpandableListAdapter {
        private int mGroupPosition = -1;
        private int mChildPosition = -1;
        private List<CoursePlan> catalogNode;
        private Context context;

        public CourseExpandableListAdapter(List<CoursePlan> resList, Context context) {
            this.catalogNode = resList;
            this.context = context;
        }

        /**
         * Redraws all visible rows, so the old highlight clears and the new one appears in a
         * single pass.
         */
        public void setSelectPosition(int mGroupPosition, int mChildPosition) {
            this.mGroupPosition = mGroupPosition;
            this.mChildPosition = mChildPosition;
            notifyDataSetChanged();
        }

        @Override
        public int getGroupCount() {
            return catalogNode.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return catalogNode.get(groupPosition).getChildList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return catalogNode.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return catalogNode.get(groupPosition).getChildList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, so a child id is unique only
            // within its own group.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // convertView is ignored, so a group row is inflated on every call; the row only shows
            // the catalog name.
            convertView = View.inflate(context, R.layout.item_group_directory, null);
            TextView tvGroup = convertView.findViewById(R.id.tv_group);
            tvGroup.setText(catalogNode.get(groupPosition).getPlanName());
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ChildHolderView holderView;
            // Child rows are recycled. The first inflate stores a ChildHolderView in the tag and
            // reuse reads it back, so every visual field below must be set on each bind.
            if (convertView == null) {
                holderView = new ChildHolderView();
                convertView = View.inflate(context, R.layout.item_directory, null);
                holderView.llTop = convertView.findViewById(R.id.ll_top);
                holderView.ivType = convertView.findViewById(R.id.iv_type);
                holderView.tvDirectory = convertView.findViewById(R.id.tv_directory);
                holderView.llLearningType = convertView.findViewById(R.id.ll_learning_type);
                holderView.tvPermissionsType = convertView.findViewById(R.id.tv_permissions_type);
                holderView.tvTime = convertView.findViewById(R.id.tv_time);
                holderView.tvLock = convertView.findViewById(R.id.tv_lock);
                convertView.setTag(holderView);
            } else {
                holderView = (ChildHolderView) convertView.getTag();
            }

            final CoursePlan coursePlan = catalogNode.get(groupPosition).getChildList().get(childPosition);
            if (coursePlan.getMaterialsType().equals("video")) {
                GlideUtils.showImage(context, holderView.ivType, R.mipmap.icon_video);
            } else {
                GlideUtils.showImage(context, holderView.ivType, R.mipmap.icon_graphic);
            }
            holderView.tvDirectory.setText(coursePlan.getPlanName());

            // Same lock and trial rule as DirectoryAdapter. With a buy flag other than "0" or "1",
            // the recycled row keeps its earlier visibility.
            if (courseDetail.getBuyFlag().equals("0")) {
                if (coursePlan.getTrailersFlag().equals("1")) {
                    holderView.llLearningType.setVisibility(View.VISIBLE);
                    holderView.tvLock.setVisibility(View.GONE);
                } else {
                    holderView.llLearningType.setVisibility(View.GONE);
                    holderView.tvLock.setVisibility(View.VISIBLE);
                }
            } else if (courseDetail.getBuyFlag().equals("1")) {
                holderView.llLearningType.setVisibility(View.GONE);
                holderView.tvLock.setVisibility(View.GONE);
            }

            // Both indices must match, so a child at the same index in another group is not
            // highlighted.
            if (mGroupPosition == groupPosition && mChildPosition == childPosition) {
                holderView.tvDirectory.setTextColor(Color.parseColor("#FD8E24"));
            } else {
                holderView.tvDirectory.setTextColor(Color.parseColor("#13252E"));
            }

            // The listener is registered again on every child bind and the last registration wins.
            // It reads group and child from its own parameters, which shadow the outer ones, so
            // any single registration serves every child.
            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    CoursePlan coursePlan = catalogNode.get(groupPosition).getChildList().get(childPosition);
                    if (courseDetail.getBuyFlag().equals("0")) {
                        if (coursePlan.getTrailersFlag().equals("1")) {//试学
                            if (!TextUtils.isEmpty(OrderId)) {
                                showProgressDialog(getResources().getString(R.string.kcxxz));
                                ApiMethods.myCourseStudy(coursePlan.getPlanId(), OrderId, courseId, new MyObserver<String>(new RequestDataListen() {
                                    @Override
                                    public void onSuccess(String json, int state) {
                                        dismissProgressDialog();
                                        if (coursePlan.getMaterialsType().equals("video")) {
                                            loadVideo.loadVideo(coursePlan.getMaterialsUrl(), coursePlan.getPlanName());
                                            setSelectPosition(groupPosition, childPosition);
                                        } else {
                                            Intent intent = new Intent(getActivity(), PdfActivity.class);
                                            intent.putExtra("url", coursePlan.getMaterialsUrl());
                                            intent.putExtra("title", coursePlan.getPlanName());
                                            startActivity(intent);
                                        }
                                    }

                                    @Override
                                    public void errorMessage(String msg) {
                                        dismissProgressDialog();
                                    }

                                    @Override
                                    public void error(Throwable throwable) {
                                        dismissProgressDialog();
                                    }
                                }, 1));
                            } else {
                                if (coursePlan.getMaterialsType().equals("video")) {
                                    loadVideo.loadVideo(coursePlan.getMaterialsUrl(), coursePlan.getPlanName());
                                    // As after a study report, the highlight is stored in the
                                    // adapter, so it survives rebinds and recycling.
                                    setSelectPosition(groupPosition, childPosition);
                                } else {
                                    Intent intent = new Intent(getActivity(), PdfActivity.class);
                                    intent.putExtra("url", coursePlan.getMaterialsUrl());
                                    intent.putExtra("title", coursePlan.getPlanName());
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // Same login gate as in DirectoryAdapter; the click is left
                            // unconsumed.
                            if (TextUtils.isEmpty(AppUtils.getToken())) {
                                AppUtils.showNoLoginDialog(getActivity());
                                return false;
                            }
                            // showBuyDialog does not read its argument; the dialog always passes
                            // courseDetail to payment.
                            showBuyDialog(childPosition);
                        }
                    } else if (courseDetail.getBuyFlag().equals("1")) {
                        // Bought courses report through myCourseStudy when an OrderId exists, with
                        // no highlight afterwards.
                        if (!TextUtils.isEmpty(OrderId)) {
                            showProgressDialog(getResources().getString(R.string.kcxxz));
                            ApiMethods.myCourseStudy(coursePlan.getPlanId(), OrderId, courseId, new MyObserver<String>(new RequestDataListen() {
                                @Override
                                public void onSuccess(String json, int state) {
                                    dismissProgressDialog();
                                    if (coursePlan.getMaterialsType().equals("video")) {
                                        loadVideo.loadVideo(coursePlan.getMaterialsUrl(), coursePlan.getPlanName());
                                    } else {
                                        Intent intent = new Intent(getActivity(), PdfActivity.class);
                                        intent.putExtra("url", coursePlan.getMaterialsUrl());
                                        intent.putExtra("title", coursePlan.getPlanName());
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void errorMessage(String msg) {
                                    dismissProgressDialog();
                                }

                                @Override
                                public void error(Throwable throwable) {
                                    dismissProgressDialog();
                                }
                            }, 1));
                        } else {
                            if (coursePlan.getMaterialsType().equals("video")) {
                                loadVideo.loadVideo(coursePlan.getMaterialsUrl(), coursePlan.getPlanName());
                            } else {
                                Intent intent = new Intent(getActivity(), PdfActivity.class);
                                intent.putExtra("url", coursePlan.getMaterialsUrl());
                                intent.putExtra("title", coursePlan.getPlanName());
                                startActivity(intent);
                            }
                        }
                    }
                    // Returning false leaves the click unconsumed on every path.
                    return false;
                }
            });

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Views of one child row, cached in the row's tag by getChildView.
         */
        class ChildHolderView {
            LinearLayout llTop;
            ImageView tvLock;
            ImageView ivType;
            TextView tvDirectory;
            LinearLayout llLearningType;
            TextView tvPermissionsType;
            TextView tvTime;

        }
    }


    /**
     * Flat list of a MyCourses plan. It shows study status instead of locks, ignores
     * courseDetail's buy flag, and opens items without reporting through myCourseStudy.
     */
    class MyDirectoryAdapter extends RecyclerView.Adapter<MyDirectoryAdapter.ViewHolder> implements RequestDataListen {

        private List<MyCoursePlan> myCoursePlanList;


        public MyDirectoryAdapter(List<MyCoursePlan> myCoursePlanList) {
            this.myCoursePlanList = myCoursePlanList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_directory, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (myCoursePlanList.get(position).getMaterialsType().equals("video")) {
                GlideUtils.showImage(getActivity(), holder.ivType, R.mipmap.icon_video);
            } else {
                GlideUtils.showImage(getActivity(), holder.ivType, R.mipmap.icon_graphic);
            }
            holder.tvDirectory.setText(myCoursePlanList.get(position).getPlanName());
            // The learning-type strip is always shown and the lock always hidden, because this
            // list carries a study status rather than a purchase state.
            holder.llLearningType.setVisibility(View.VISIBLE);
            holder.tvLock.setVisibility(View.GONE);
            // Study flag "1" reads as studied; any other value reads as not yet studied.
            if (myCoursePlanList.get(position).getStudyFlag().equals("1")) {
                holder.tvPermissionsType.setText("已学习");
            } else {
                holder.tvPermissionsType.setText("未学习");
            }
            holder.itemView.setOnClickListener(view -> {
                LogUtils.e("getMaterialsType = " + myCoursePlanList.get(position).getMaterialsType());
                // Only trailer flag "1" opens the item. Any other value goes straight to the buy
                // dialog, with no login check in this adapter.
                if (myCoursePlanList.get(position).getTrailersFlag().equals("1")) {
                    if (myCoursePlanList.get(position).getMaterialsType().equals("video")) {
                        loadVideo.loadVideo(myCoursePlanList.get(position).getMaterialsUrl(), myCoursePlanList.get(position).getPlanName());
                    } else {
                        Intent intent = new Intent(getActivity(), PdfActivity.class);
                        intent.putExtra("url", myCoursePlanList.get(position).getMaterialsUrl());
                        intent.putExtra("title", myCoursePlanList.get(position).getPlanName());
                        startActivity(intent);
                    }
                } else {
                    showBuyDialog(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return myCoursePlanList.size();
        }

        @Override
        public void onSuccess(String json, int state) {

        }

        @Override
        public void errorMessage(String msg) {

        }

        @Override
        public void error(Throwable throwable) {

        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.iv_type)
            ImageView ivType;
            @BindView(R.id.tv_directory)
            TextView tvDirectory;
            @BindView(R.id.ll_learning_type)
            LinearLayout llLearningType;
            @BindView(R.id.tv_permissions_type)
            TextView tvPermissionsType;
            @BindView(R.id.tv_time)
            TextView tvTime;
            @BindView(R.id.tv_lock)
            ImageView tvLock;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }


    /**
     * Cancel and touches outside the dialog dismiss it. Confirm opens PaymentActivity with type
     * "2" and courseDetail as "order", then dismisses. The position argument is not read.
     */
    private void showBuyDialog(int position) {
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.buy_dialog_layout, null, false);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        TextView cancel = dialogView.findViewById(R.id.tv_cancel);
        TextView determine = dialogView.findViewById(R.id.tv_determine);
        cancel.setOnClickListener(v -> {
            alertDialog.dismiss();
        });

        determine.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), PaymentActivity.class);
            intent.putExtra("type", "2");
            intent.putExtra("order", courseDetail);
            startActivity(intent);
            alertDialog.dismiss();
        });

        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // Applied after show(). The width is three quarters of the screen, with the integer
        // division done first: for a width of 1082, 1082 / 4 = 270, times 3 = 810.
        alertDialog.getWindow().setLayout(ScreenUtils.getScreenWidth(getActivity()) / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void showEmpty() {
        // Hides only the RecyclerView; the expandable list is left as it was.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        tvEmptyContent.setText(getResources().getString(R.string.zwml));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the @BindView fields. onSuccess and showEmpty dereference those fields, so they
        // depend on running before this.
        unbinder.unbind();
    }

    private void initEvent() {


    }

    /**
     * Host callback that receives the first plan item's materials picture; it must be set before a
     * non-empty plan response arrives.
     */
    private LoadImage loadImage;

    public void setLoadImage(LoadImage loadImage) {
        this.loadImage = loadImage;
    }

    public interface LoadImage {
        void loadImage(String url);
    }

    /**
     * Host callback that plays a video item by URL and title. Video clicks in all three adapters
     * call it, so it must be set before the lists are used.
     */
    LoadVideo loadVideo;

    public interface LoadVideo {
        void loadVideo(String url, String title);
    }

    public void setLoadVideo(LoadVideo loadVideo) {
        this.loadVideo = loadVideo;
    }
}
