/*
 * Builds the "my" tab, with a header showing the stored member's nickname, avatar and membership
 * and a seven-entry menu whose positions open sharing or other screens. refreshMemberInfo reads
 * the member from SpUtil and redraws the header. It runs from initView, onResume, loadData, the
 * login result with request code 100 and the member info change broadcast, which the receiver
 * turns into loadData. The receiver is registered in initView and unregistered in onDestroy, and
 * AppConfig.enabledVip decides whether the member section shows and how tall the title area is.
 */
package com.jalnotor.street3d.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.infrastructure.net.ImageLoader;
import com.infrastructure.util.LogUtil;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.R;
import com.jalnotor.street3d.activity.LoginWXActivity;
import com.jalnotor.street3d.activity.my.ContactUsActivity;
import com.jalnotor.street3d.activity.my.MemberRchargeActivity;
import com.jalnotor.street3d.activity.my.MyObjectionActivity;
import com.jalnotor.street3d.activity.my.MySetActivity;
import com.jalnotor.street3d.activity.my.PrivacyActivity;
import com.jalnotor.street3d.activity.my.ProblemActivity;
import com.jalnotor.street3d.activity.my.UserAgreementActivity;
import com.jalnotor.street3d.adapter.my.ImageTextAdapter;
import com.jalnotor.street3d.base.DialogBaseActivity;
import com.jalnotor.street3d.entity.AppMember;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.DateUtil;
import com.jalnotor.street3d.util.SpUtil;
import com.jalnotor.street3d.util.StringUtils;
import com.jalnotor.street3d.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyFragment extends DialogBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static String TAG = "MyFragment";
    private ImageLoader imageLoader;
    ListView listView;
    LinearLayout loginLayout;
    ConstraintLayout titleLayout, memberLayout;
    ImageTextAdapter memberAdapter;
    AppMember member;
    TextView memberTypeText, expirationTimeText, nicknameText;
    Button upgradeButton;
    ImageView memberHeadImage;
    /**
     * Each entry maps "ItemText" to a label and "ItemImage" to a drawable id, and some also carry
     * "group" = 1. The list is filled in initData and given to ImageTextAdapter in initView.
     */
    ArrayList<Map<String, Object>> menuItems = new ArrayList<>();
    /**
     * Created in registerMemberInfoReceiver; onDestroy unregisters this same instance.
     */
    private MemberInfoReceiver memberInfoReceiver;

    @Override
    public void onClick(View v) {
        // 避免连续点击
        if (AppUtils.isDoubleClickView(v)) {
            return;
        }
        switch (v.getId()) {
            case R.id.my_member_ctl: {
                MemberRchargeActivity.start(mContext);
                break;
            }
            case R.id.login_layout: {
                // The login screen opens only for a logged-out user; a tap while logged in does
                // nothing.
                boolean res = AppUtils.isLoggedIn(mContext);
                if (!res) {
                    Intent intent = new Intent();//创建Intent对象
                    intent.setClass(getActivity(), LoginWXActivity.class);
                    // Request code 100 is the one onActivityResult checks before redrawing the
                    // member header.
                    startActivityForResult(intent, 100);
                }
                break;
            }
        }
    }

    private void refreshMemberInfo() {
        // The broadcast receiver can call this at any time, so the redraw is skipped while the
        // fragment is not attached.
        if (!isAdded()) {
            return;
        }
        // 展示用户信息
        member = SpUtil.getObject(mContext, "KEY_MEMBER_INFO", AppMember.class);
        LogUtil.d(TAG, "用户信息：" + member);
        // The three texts are reset to their defaults first, so a logged-out user or a non-member
        // never keeps values drawn for an earlier member.
        memberTypeText.setText(R.string.my_member_type_text);
        expirationTimeText.setText(R.string.my_member_expiration_time_text);
        upgradeButton.setText(R.string.my_member_button_text);
        // With no stored member, the default head image and the login prompt are shown.
        if (member == null) {
            memberHeadImage.setImageResource(R.mipmap.my_default_nan);
            nicknameText.setText(R.string.my_login_text);
        } else {
            nicknameText.setText(member.getNickName());
            // An empty avatar falls back to a local image; otherwise the avatar value is loaded
            // through imageLoader.
            if (StringUtils.isEmpty(member.getAvatar())) {
                memberHeadImage.setImageResource(R.mipmap.tx_man_3);
            } else {
                imageLoader.load(member.getAvatar(), memberHeadImage, R.mipmap.my_default_nan);
            }

            // Only a member gets the type name, expiry date and the second button label; a missing
            // expiry date shows fixed text instead of a formatted date.
            if (member.verifyIsMember()) {
                memberTypeText.setText("" + member.getMemberTypeName());
                String expirationTime = member.getExpirationTime() == null ? "未获取到" : DateUtil.formatDate(member.getExpirationTime());
                expirationTimeText.setText("到期日期 " + expirationTime);
                upgradeButton.setText(R.string.my_member_button_text_1);
            }

        }
    }

    private void registerMemberInfoReceiver() {
        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalnotor.ACTION_MEMBER_INFO_CHANGE");
        memberInfoReceiver = new MemberInfoReceiver();
        // The receiver is registered on mContext, so onDestroy unregisters it through the same
        // mContext.
        mContext.registerReceiver(memberInfoReceiver, intentFilter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //ListView中显示的文本内容
        String[] carmanage_name = new String[] { "分享好友", "常见问题", "用户协议", "隐私政策", "意见反馈", "联系我们", "设置" };
        //ListView中显示的图像文件
        Integer[] menuImageIdArray = new Integer[] { R.drawable.ic_my_0, R.drawable.ic_my_4, R.drawable.ic_my_5, R.drawable.ic_my_6, R.drawable.ic_my_7, R.drawable.ic_my_8, R.drawable.ic_my_set };
        // Labels and icons are paired by index, so both arrays must keep the same order and the
        // image array must be at least as long as the names, or menuImageIdArray[i] throws.
        for (int i = 0; i < carmanage_name.length; i++) {
            HashMap<String, Object> temp = new HashMap<String, Object>();
            temp.put("ItemText", carmanage_name[i]);
            temp.put("ItemImage", menuImageIdArray[i]);
            // Only positions 1, 3 and 5 get a "group" key; the other entries have none.
            if (i == 1 || i == 3 || i == 5) {
                temp.put("group", 1);
            }
            menuItems.add(temp);
        }

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        imageLoader = ImageLoader.getInstance(mContext);
        listView = (ListView) findView(R.id.my_listview);
        loginLayout = (LinearLayout) findView(R.id.login_layout);
        memberLayout = (ConstraintLayout) findView(R.id.my_member_ctl);
        titleLayout = (ConstraintLayout) findView(R.id.title_cl);
        memberTypeText = (TextView) findView(R.id.member_type_text);
        expirationTimeText = (TextView) findView(R.id.expiration_time_text);
        upgradeButton = (Button) findView(R.id.upgrade_to_member_button);
        nicknameText = (TextView) findView(R.id.nickname);
        memberHeadImage = (ImageView) findView(R.id.member_head_iv);
        memberAdapter = new ImageTextAdapter(mContext, menuItems);
        listView.setAdapter(memberAdapter);
        listView.setOnItemClickListener(this);
        loginLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
        // With VIP enabled the member section is shown and the title area is 200 dp tall;
        // otherwise the section is gone and the title area is 150 dp.
        if (AppConfig.enabledVip) {
            // 显示
            memberLayout.setVisibility(View.VISIBLE);
            layoutParams.height = DensityUtil.dp2px(mContext, 200.0F);
            titleLayout.setLayoutParams(layoutParams);
        } else {
            // 隐藏
            memberLayout.setVisibility(View.GONE);
            layoutParams.height = DensityUtil.dp2px(mContext, 150.0F);
            titleLayout.setLayoutParams(layoutParams);
        }
        // The redraw and the registration come after every view above is found, since both lead to
        // refreshMemberInfo writing to those views.
        refreshMemberInfo();
        registerMemberInfoReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each resume, so a member stored while another screen was open shows on
        // return.
        refreshMemberInfo();
    }

    @Override
    public void loadData() {
        super.loadData();
        refreshMemberInfo();
    }

    // 获取点击事件
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Positions follow the order of carmanage_name in initData, not the order of the cases, so
        // reordering the menu means changing both together.
        switch (position) {
            case 0:
                // The string resource is formatted with AppConfig.shareHost and sent as plain text
                // through the system chooser.
                String shareText = getResources().getString(R.string.my_shape_text, AppConfig.shareHost);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(intent, "分享"));
                break;
            case 3:
                // 隐私政策
                mContext.startActivity(PrivacyActivity.class);
                break;
            case 1:
                // 常见问题
                mContext.startActivity(ProblemActivity.class);
                break;
            case 2:
                // 用户协议
                mContext.startActivity(UserAgreementActivity.class);
                break;
            case 4:
                // 意见反馈
                mContext.startActivity(MyObjectionActivity.class);
                break;
            case 5:
                // 联系我们
                mContext.startActivity(ContactUsActivity.class);
                break;
            case 6:
                // 设置
                mContext.startActivity(MySetActivity.class);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code is accepted, including a cancelled login; the redraw just reads whatever
        // member is stored.
        if (requestCode == 100) {
            LogUtil.d("登录页面返回");
            refreshMemberInfo();
        }
    }

    class MemberInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("LocationPermissionChangeBroadcastReceiver", "获取定位权限成功！开始刷新");
            // Only the member info change action triggers loadData, which ends in
            // refreshMemberInfo.
            if (intent.getAction().equals("com.jalnotor.ACTION_MEMBER_INFO_CHANGE")) {
                loadData();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this depends on initView having registered it.
        mContext.unregisterReceiver(memberInfoReceiver);
    }
}
