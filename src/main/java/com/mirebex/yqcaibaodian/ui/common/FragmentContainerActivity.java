/*
 * Hosts any BaseFragment named by class in its start intent and shows it as the single page of a
 * NoScrollViewPager. Callers get the shared launcher object from getInstance, which records the
 * title-bar type in a static field, and then call launch. launch writes the fragment class name,
 * that type and an optional argument Bundle into the intent. onCreate reverses this: it creates
 * the fragment by reflection, applies the Bundle, builds the pager, and either hides the title bar
 * or wires the back button and shows the fragment's title through setNavBarTitle.
 */
package com.mirebex.yqcaibaodian.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.mirebex.yqcaibaodian.R;
import com.mirebex.yqcaibaodian.ui.adapter.MainTabAdapter;
import com.mirebex.yqcaibaodian.ui.base.BaseActivity;
import com.mirebex.yqcaibaodian.ui.base.BaseFragment;
import com.mirebex.yqcaibaodian.ui.base.BasePresenter;
import com.chaychan.uikit.NoScrollViewPager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FragmentContainerActivity extends BaseActivity {
    public static final String TAG = FragmentContainerActivity.class.getSimpleName();
    public static final String CLASSNAME = "className";
    public static final String BUNDLE = "bundle";

    /**
     * A single shared object used only to call launch. The static type is overwritten on every
     * getInstance call, and launch stores whatever value was set last in the intent.
     */
    private static final String TYPE = "fcType";
    private static FragmentContainerActivity instance;
    private static FcTypeEnum jjbType;
    public Bundle mBundle;

    /**
     * 获取实例 -- 默认类型
     */
    public static FragmentContainerActivity getInstance() {
        return getInstance(FcTypeEnum.Normal);
    }

    /**
     * 获取实例
     */
    public static FragmentContainerActivity getInstance(FcTypeEnum type) {
        // The type is overwritten on every call, even when the instance already exists, so
        // getInstance(type) and launch belong together. Any other getInstance call in between
        // changes the type that launch sends.
        jjbType = type;
        // Double-checked creation. The object is built with new and never started as an activity,
        // so it serves only as a launcher.
        if (instance == null) {
            synchronized (FragmentContainerActivity.class) {
                if (instance == null) {
                    instance = new FragmentContainerActivity();
                }
            }
        }
        return instance;
    }

    /**
     * Public, so a subclass can override it to make launch start its own activity class.
     */
    public Class<? extends FragmentContainerActivity> getActivityClass() {
        return FragmentContainerActivity.class;
    }

    public void launch(Activity activity,
                       Class<? extends Fragment> clazz) {
        launch(activity, clazz, null);
    }

    public void launch(Activity activity,
                       Class<? extends Fragment> clazz, Bundle bundle) {
        Intent intent = new Intent(activity, getActivityClass());
        intent.putExtra(CLASSNAME, clazz.getName());
        // The enum travels as a Serializable extra, and onCreate reads it back with
        // getSerializableExtra.
        intent.putExtra(TYPE, jjbType);
        if (bundle != null) {
            intent.putExtra(BUNDLE, bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.common_activity_content;
    }

    private List<BaseFragment> mFragments;

    private MainTabAdapter mTabAdapter;

    @Bind(R.id.vp_content)
    NoScrollViewPager mVpContent;

    private TextView mTvTitle;
    public BaseFragment fragment = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        String className = getIntent().getStringExtra(CLASSNAME);
        // Without a class name there is no fragment to show, so the activity closes at once.
        if (TextUtils.isEmpty(className)) {
            finish();
            return;
        }
        provideContentViewId();
        //将Fragment反射出来
        mBundle = getIntent().getBundleExtra(BUNDLE);
        // The fragment class needs a public no-argument constructor. If it can't be loaded or
        // built, the error is printed and the activity closes. A failing setArguments is ignored,
        // and the fragment then starts without arguments.
        if (fragment == null) {
            try {
                Class clazz = Class.forName(className);
                fragment = (BaseFragment) clazz.newInstance();
                if (mBundle != null) {
                    try {
                        Method method = clazz.getMethod(
                                "setArguments", Bundle.class);
                        method.invoke(fragment, mBundle);
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                return;
            }
        }
        super.onCreate(savedInstanceState);
        //按顺序添加Fragment
        mFragments = new ArrayList<BaseFragment>(1);
        mFragments.add(fragment);

        //创建适配器
        mTabAdapter = new MainTabAdapter(mFragments, getSupportFragmentManager());
        //绑定适配器
        mVpContent.setAdapter(mTabAdapter);
        // With the single page this limit is 1.
        mVpContent.setOffscreenPageLimit(mFragments.size());//viewpager的缓存fragment数量
        FcTypeEnum type = (FcTypeEnum) getIntent().getSerializableExtra(TYPE);
        // In NoTitleBar mode mTvTitle stays null, so later setNavBarTitle calls do nothing.
        if (type == FcTypeEnum.NoTitleBar) {
            findViewById(R.id.lay_title_bar).setVisibility(View.GONE);
        } else {
            ImageView btnBack = (ImageView) findViewById(R.id.iv_back);
            if (btnBack != null) {
                btnBack.setOnClickListener(v -> finish());
            }
            mTvTitle = (TextView) findViewById(R.id.tv_title);
            // The title stays hidden until setNavBarTitle shows it with the fragment's initTitle
            // value.
            mTvTitle.setVisibility(View.GONE);
            setNavBarTitle(fragment.initTitle());
        }
    }


    /**
     * Called by hosted fragments. It has an effect only in Normal mode, where onCreate found
     * tv_title.
     */
    public void setNavBarTitle(String title) {
        if (mTvTitle != null) {
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
    }

    public enum FcTypeEnum {
        /**
         * 默认
         */
        Normal,

        /**
         * 不显示标题栏
         */
        NoTitleBar
    }
}
