/*
 * Home screen for lottery trend charts. loadData fills the banner with three bundled images, and
 * initData writes a fixed disclaimer into the description text. Tapping a lottery row opens a web
 * view page with that lottery's chart address and title, and two text entries open about pages. Of
 * the HomePresenter callbacks, only the headline success and the error touch mStateView, and the
 * error shows retry only when there is no network. The bound fields are filled by the view binder,
 * so they are null before binding and after unbind.
 */
package com.mirebex.yqcaibaodian.ui.fragment.caipiao6;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.model.entity.TouTiaoBeans;
import com.mirebex.yqcaibaodian.model.entity.kaijiang.CPKaiJiangs;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.common.CPWebViewMyFragment;
import com.mirebex.yqcaibaodian.ui.fragment.caipiao1.AboutUsFragment;
import com.mirebex.yqcaibaodian.ui.presenter.HomePresenter;
import com.mirebex.yqcaibaodian.utils.NetWorkUtils;
import com.mirebex.yqcaibaodian.view.ICPHomeView;

import java.util.ArrayList;
import java.util.List;

public class CpHome6Fragment extends BaseFragment<HomePresenter> implements ICPHomeView {


    /**
     * Filled by the view binder from R.id.scrollView; no code in this fragment reads it.
     */
    @Bind(R.id.scrollView)
    ScrollView scrollView;
    @Bind(R.id.tv_desc)
    TextView tvDesc;
    @Bind(R.id.banner)
    BGABanner bgaBanner;

    @Override
    protected HomePresenter createPresenter() {
        return new HomePresenter(this);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_home6;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void loadData() {
        // The list order is the slide order, so banner1 shows first and banner3 last.
        List<View> views = new ArrayList<>();
        views.add(getItemImageView(R.drawable.banner1));
        views.add(getItemImageView(R.drawable.banner2));
        views.add(getItemImageView(R.drawable.banner3));
        // The banner takes views rather than image ids, which is why each drawable is first
        // wrapped by getItemImageView.
        bgaBanner.setData(views);
    }

    @Override
    public void initView(View view) {
        super.initView(view);
    }

    @Override
    public void initData() {
        super.initData();
        // The leading spaces act as first-line indents for both paragraphs, and the \n splits
        // them.
        tvDesc.setText("        彩种历史走势图，开奖资源均来源于网络，所有数据需用户自行考虑对比。\n" +
                "        应主管部门要求，本APP只提供历史走势给用户参考，不涉及线上购买。购买彩票建议您到附近的实体网点购买。就此给您带来的不便，敬请谅解！");
    }

    /**
     * Builds a new ImageView on the fragment's activity, so it needs getActivity() to be non-null
     * when loadData runs.
     */
    private ImageView getItemImageView(int resId) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setImageResource(resId);
        // FIT_XY stretches the image to fill the banner in both directions, without keeping its
        // aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void onGetHomeTouTiaoSuccess(TouTiaoBeans touTiaoBeans) {
        // The headline data itself is ignored; this success only switches the state view to the
        // content layout.
        mStateView.showContent();

    }

    @Override
    public void onGetOneKaiJiangSuccess(CPKaiJiangs kaiJiangs) {
    }

    @Override
    public void onError() {
        // When the network is available the error is ignored and the state view stays as it was.
        if (!NetWorkUtils.isNetworkAvailable(getActivity())) {
            mStateView.showRetry();
        }
    }

    @OnClick({R.id.lay_ssq, R.id.lay_qlc, R.id.lay_sfc, R.id.lay_dlt,
            R.id.lay_cqssc, R.id.lay_klpk, R.id.lay_df61,
            R.id.lay_js11x5, R.id.lay_pl5, R.id.lay_pl3,
            R.id.lay_qxc, R.id.lay_fc3d, R.id.tv_about, R.id.tv_setting})
    protected void OnClick(View view) {
        switch (view.getId()) {
            case R.id.lay_ssq:
                // Every chart case passes the same dimension resource R.dimen.y30; only the chart
                // address and page title change from case to case.
                CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/ssq/jb.html", "双色球走势", R.dimen.y30);
                break;
            case R.id.lay_dlt:
                CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/dlt/jb.html", "超级大乐透走势", R.dimen.y30);
                break;
            case R.id.lay_fc3d:
                CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/sd/jb.html", "福彩3D走势", R.dimen.y30);
                break;
            case R.id.lay_pl3:
                CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/pls/", "排列3走势", R.dimen.y30);
                break;
            case R.id.lay_qxc:
                CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/qxc/zx/0.html", "七星彩走势", R.dimen.y30);
                break;
            case R.id.lay_qlc:
                CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/qlc/jb.html", "七乐彩走势", R.dimen.y30);
                break;
            case R.id.lay_cqssc:
                CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/ssc/zx/jb.html", "重庆时时彩走势", R.dimen.y30);
                break;
            case R.id.lay_js11x5:
                CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/jssyxw/", "江苏11选5走势", R.dimen.y30);
                break;
            case R.id.lay_sfc:
                CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/sfc/zfb/2.html", "胜负彩走势", R.dimen.y30);
                break;
            case R.id.lay_pl5:
                CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/plw/zx/0.html", "排列5走势", R.dimen.y30);
                break;
            case R.id.lay_klpk:
                CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/klpk3/jb.html", "快乐扑克3走势", R.dimen.y30);
                break;
            case R.id.lay_df61:
                CPWebViewMyFragment.launch(getActivity(), "https://m.500.com/datachart/df6j1/zx/jb.html", "东方6+1走势", R.dimen.y30);
                break;
            case R.id.tv_about://关于我们
                About6Fragment.launch(getActivity());
                break;
            case R.id.tv_setting:
                // The settings entry opens AboutUsFragment from the caipiao1 package, not
                // About6Fragment.
                AboutUsFragment.launch(getActivity());
                break;
            default:
                // Only reached by an id that is not in the @OnClick list, so nothing happens.
                break;
        }
    }
}
