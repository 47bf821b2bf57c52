/*
 * Builds the home screen: a two-page image banner, a list of headline items and a grid of shortcut
 * views. loadData fills the banner, shows a progress dialog and asks HomePresenter for the
 * headlines. The presenter then calls back onGetHomeTouTiaoSuccess or onError through the
 * ICPHomeView interface. initView routes nine clickable views to the single onClick switch. Each
 * lottery shortcut builds a CPKaiJiang and opens KaiJiangActivity with it. Provincial games get a
 * czId and name, and national games get a lottery code.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao1;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.Bind;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBean;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiang;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.KaiJiangActivity;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.Main1Activity;
import com.mirebex.yqcaibaodian.ui.activity.caipiao1.QiuActivity;
import com.mirebex.yqcaibaodian.ui.adapter.caipiao1.HomeTouTiaoAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewActivity;
import com.mirebex.yqcaibaodian.ui.presenter.HomePresenter;
import com.mirebex.yqcaibaodian.utils.DialogUtils;
import com.mirebex.yqcaibaodian.utils.NetWorkUtils;
import com.mirebex.yqcaibaodian.utils.UIUtils;
import com.mirebex.yqcaibaodian.view.ICPHomeView;
import com.chaychan.uikit.powerfulrecyclerview.PowerfulRecyclerView;
import com.chaychan.uikit.refreshlayout.BGANormalRefreshViewHolder;

import java.util.Arrays;
import java.util.List;

public class CpHomeFragment extends BaseFragment<HomePresenter> implements ICPHomeView, View.OnClickListener {
    @Bind(R.id.banner)
    BGABanner bgaBanner;
    @Bind(R.id.recyclerView)
    PowerfulRecyclerView mRvNews;
    @Bind(R.id.scrollView)
    ScrollView scrollView;

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_home1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the scroll position to the top every time the fragment comes back to the
        // foreground.
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void loadData() {
        bgaBanner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                // Only positions 0 and 1 set an image, and the String model is ignored. The banner
                // therefore relies on the data list below having exactly two entries.
                if (position == 0) {
                    itemView.setImageResource(R.drawable.banner1);
                } else if (position == 1) {
                    itemView.setImageResource(R.drawable.banner2);
                }
            }
        });
        // The two-entry list sets the page count to two. The tips list holds two empty strings,
        // one per page.
        bgaBanner.setData(Arrays.asList("imgurl", "imgurl2"), Arrays.asList("", ""));
        DialogUtils.showProgressDialog(getActivity(), "请稍后...");
        // The progress dialog is shown before the request starts, so it covers the wait for the
        // presenter's callback.
        mPresenter.getHomeTouTiao();
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        mRvNews.setLayoutManager(new GridLayoutManager(mActivity, 1));
        //刷新背景色
        BGANormalRefreshViewHolder refreshViewHolder = new BGANormalRefreshViewHolder(mActivity, false);
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.color_F3F5F4);
        refreshViewHolder.setPullDownRefreshText(UIUtils.getString(R.string.refresh_pull_down_text));
        refreshViewHolder.setReleaseRefreshText(UIUtils.getString(R.string.refresh_release_text));
        refreshViewHolder.setRefreshingText(UIUtils.getString(R.string.refresh_ing_text));
        refreshViewHolder.setRefreshViewBackgroundColorRes(R.color.colorPrimary1);

        // Every registration passes this fragment as the listener, so each of the nine views is
        // handled by a case in onClick.
        this.setOnClickListener(R.id.lay_shuangseqiu,this);
        this.setOnClickListener(R.id.lay_fc3d,this);
        this.setOnClickListener(R.id.lay_qlc,this);
        this.setOnClickListener(R.id.lay_15x5,this);
        this.setOnClickListener(R.id.lay_df61,this);
        this.setOnClickListener(R.id.lay_kuaisan,this);
        this.setOnClickListener(R.id.tv_wanfa,this);
        this.setOnClickListener(R.id.tv_kaijiang,this);
        this.setOnClickListener(R.id.tv_analysis,this);

    }

    private ImageView getItemImageView(int resId) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resId);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void onGetHomeTouTiaoSuccess(TouTiaoBeans touTiaoBeans) {
        // Content is shown before the null checks, so the loading state ends even when the
        // response or its list is null.
        mStateView.showContent();
        if (touTiaoBeans == null || touTiaoBeans.getDataList() == null) {
            return;
        }
        List<TouTiaoBean> beans = touTiaoBeans.getDataList();

        // A new adapter is built on each success call, which replaces any earlier list in the
        // RecyclerView.
        HomeTouTiaoAdapter adapter = new HomeTouTiaoAdapter(getActivity(), beans);
        mRvNews.setAdapter(adapter);

        // The lambda captures the same beans list given to the adapter, so the click position
        // indexes the item that was tapped.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            CPWebViewActivity.launch(getActivity(), beans.get(position).getUrl(), R.dimen.y30);
        });
    }

    @Override
    public void onGetOneKaiJiangSuccess(CPKaiJiangs kaiJiangs) {

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Provincial games such as this one set only czId and name and leave lottery empty.
            // KaiJiangFragment later uses the empty lottery to choose its provincial query.
            case R.id.lay_15x5:
                CPKaiJiang kaiJiang=new CPKaiJiang();
                kaiJiang.setCzId("256");
                kaiJiang.setCzname("15选5");
                KaiJiangActivity.launch(getActivity(),kaiJiang);
                break;
            case R.id.lay_df61:
                CPKaiJiang kaiJiang1=new CPKaiJiang();
                kaiJiang1.setCzId("321");
                kaiJiang1.setCzname("东方6+1");
                KaiJiangActivity.launch(getActivity(),kaiJiang1);
                break;
            // National games set only the lottery code, for example "FC_3D" here, and leave czId
            // unset.
            case R.id.lay_fc3d:
                CPKaiJiang kaiJiang2=new CPKaiJiang();
                kaiJiang2.setLottery("FC_3D");
                KaiJiangActivity.launch(getActivity(),kaiJiang2);
                break;
            case R.id.lay_kuaisan:
                CPKaiJiang kaiJiang3=new CPKaiJiang();
                kaiJiang3.setCzId("563");
                kaiJiang3.setCzname("快3");
                KaiJiangActivity.launch(getActivity(),kaiJiang3);
                break;
            case R.id.lay_qlc:
                CPKaiJiang kaiJiang4=new CPKaiJiang();
                kaiJiang4.setLottery("FC_QLC");
                KaiJiangActivity.launch(getActivity(),kaiJiang4);
                break;
            case R.id.lay_shuangseqiu:
                CPKaiJiang kaiJiang5=new CPKaiJiang();
                kaiJiang5.setLottery("FC_SSQ");
                KaiJiangActivity.launch(getActivity(),kaiJiang5);
                break;
            // The cast assumes this fragment is hosted by Main1Activity; any other host throws
            // ClassCastException. The call switches the host to page index 3.
            case R.id.tv_analysis:
                ((Main1Activity)getActivity()).showPageItem(3);
                break;
            case R.id.tv_kaijiang:
                KaiJiangListFragment.launch(getActivity());
                break;
            case R.id.tv_wanfa:
                QiuActivity.launch(getActivity(),1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onError() {
        // The retry view appears only when no network is available. With a working network, an
        // error leaves the current view state unchanged.
        if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
            mStateView.showRetry();
        }
    }
}
