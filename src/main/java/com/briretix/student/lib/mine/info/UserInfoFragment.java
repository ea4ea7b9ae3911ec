/*
 * Shows the signed-in student's profile and lets the student edit it. Fields are filled from the
 * locally cached login record and refreshed from the server on every resume. Each row opens one
 * of: an editor screen, a grade wheel, an area dialog, a location lookup or an avatar picker.
 * Changes go to updateInfo as parallel lists of values and numeric field types, and only a
 * successful response makes saveInfo write them into the cached record and persist it.
 * Organisation settings lock fields: enableEditPersonalInformation greys locked rows once, and
 * rejectLockedField blocks their clicks with a toast. The grade list and the server grade id
 * arrive by separate requests, and both callbacks call applyServerGrade.
 */
package com.briretix.student.lib.mine.info;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseActivity;
import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.global.FragmentContainerActivity;
import cn.briretix.yxt.base.util.LocationUtils;
import cn.briretix.yxt.base.util.UpLoadHeadUtils;
import cn.briretix.yxt.commonui.dialog.AreaSelectionDialog;
import cn.briretix.yxt.commonui.theme.ThemeManager;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.util.BitmapUtil;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.commonui.view.CircleImage;
import cn.briretix.yxt.commonui.widget.wheelpicker.WheelPicker;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.BasicReq;
import cn.briretix.yxt.http.api.request.CommonEmptyReq;
import cn.briretix.yxt.http.api.request.UpdateInfoReq;
import cn.briretix.yxt.http.api.response.GetMyAddressResp;
import cn.briretix.yxt.http.api.response.LoginResp;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.string.StringUtil;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.evtatec.image.picturelib.PictureFrom;
import net.evtatec.image.picturelib.PictureProcess;
import net.evtatec.image.picturelib.exception.CameraOpenException;
import net.evtatec.image.picturelib.listener.OnPicturePickListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class UserInfoFragment extends BaseWebViewFragment implements View.OnClickListener {

    private static final String TAG = UserInfoFragment.class.getCanonicalName();

    /**
     * Taken from the host activity in onCreateView and used for toasts, Glide and dialogs, so it
     * is set before any loader started in onViewCreated needs it.
     */
    private Context mContext;
    //更新头像时的图片选择
    private PictureProcess mPictureProcess;
    private ViewGroup rlHeader;
    private RelativeLayout rlUserName;
    private RelativeLayout rlUserNickName;
    private RelativeLayout rlUserGrade;
    private RelativeLayout rlUserPhone;
    private RelativeLayout rlUserEmail;
    private RelativeLayout rlUserSchool;
    private RelativeLayout rlUserAddress;
    private RelativeLayout rlUserArea;
    private TextView userAccount;
    private TextView userName;
    private TextView userNickName;
    private TextView userGrade;
    private TextView userPhone;
    private TextView userEmail;
    private TextView userSchool;
    private TextView userAddress;
    private TextView tvUserArea;
    private TextView tvPositioning;
    private CircleImage headerImage;

    /**
     * Holds the grade wheel. The grade row shows it, and cancel, sure and the name, nickname,
     * email, phone and school rows hide it. While it is visible, the address row ignores clicks.
     */
    private RelativeLayout rlPicker;
    private WheelPicker wheelPicker;
    //获取的原始年级名称列表
    private ArrayList<String> gradeList;
    //获取的原始年级id列表
    private ArrayList<Integer> gradeIdList;

    /**
     * Grade name used to preselect the wheel, taken from the first ';' part of the cached profile
     * or from the server. saveInfo stores the selected id text here.
     */
    private String grade;
    /**
     * Grade id from the latest getMyUserBaseInfo response; null until that call has succeeded.
     */
    private Integer serverGradeId;

    /**
     * Dial prefix and formatted phone text. phoneNumber is only overwritten when a cached mobile
     * exists, so an empty mobile leaves the previous text.
     */
    private String mobileCode = "";
    private String phoneNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.user_info_layout, container, false);
        mContext = getActivity();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first because every later step reads the view fields. initData must
        // come before getOrgGrade so the grade callback can preselect the cached grade.
        initView(view);
        initData();
        loadHeader();
        getOrgGrade();
        enableEditPersonalInformation();
        initPicProcess();
    }

    private void initPicProcess() {

        mPictureProcess = new PictureProcess(getActivity());
        if (DeviceUtil.isPad()){
            mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ((BaseActivity) getActivity()).setListener((requestCode, resultCode, data) -> {
            mPictureProcess.onProcessResult(requestCode, resultCode, data);
        });
    }

    private void initView(View v) {
        // All rows, back, cancel and sure route through onClick by view id; only the nickname tip
        // icon has its own listener, which just shows a toast.
        v.findViewById(R.id.bt_back).setOnClickListener(this);
        rlHeader = v.findViewById(R.id.rl_header);
        rlHeader.setOnClickListener(this);
        rlUserName = v.findViewById(R.id.rl_user_name);
        rlUserName.setOnClickListener(this);
        rlUserNickName = v.findViewById(R.id.rl_user_nickname);
        rlUserNickName.setOnClickListener(this);
        v.findViewById(R.id.iv_nickname_scope).setOnClickListener(view -> {
            YXTLog.i(TAG, "nickname scope tip");
            ToastUtil.showShort(mContext, R.string.nickname_message_scope);
        });
        rlUserGrade = v.findViewById(R.id.rl_user_grade);
        rlUserGrade.setOnClickListener(this);
        rlUserPhone = v.findViewById(R.id.rl_user_phone);
        rlUserPhone.setOnClickListener(this);
        rlUserEmail = v.findViewById(R.id.rl_user_email);
        rlUserEmail.setOnClickListener(this);
        rlUserSchool = v.findViewById(R.id.rl_user_school);
        rlUserSchool.setOnClickListener(this);
        rlUserAddress = v.findViewById(R.id.rl_user_address);
        rlUserAddress.setOnClickListener(this);
        rlUserArea = v.findViewById(R.id.rl_user_area);
        rlUserArea.setOnClickListener(this);
        tvPositioning = v.findViewById(R.id.tv_positioning);
        tvPositioning.setOnClickListener(this);
        userName = v.findViewById(R.id.name_tv);
        userNickName = v.findViewById(R.id.nickname_tv);
        userAccount = v.findViewById(R.id.account_tv);
        userGrade = v.findViewById(R.id.grade_tv);
        userPhone = v.findViewById(R.id.phone_tv);
        userEmail = v.findViewById(R.id.email_tv);
        userSchool = v.findViewById(R.id.school_tv);
        userAddress = v.findViewById(R.id.address_tv);
        headerImage = v.findViewById(R.id.user_header);
        tvUserArea = v.findViewById(R.id.tv_area);
        wheelPicker = v.findViewById(R.id.wheel_picker);
        v.findViewById(R.id.cancel).setOnClickListener(this);
        v.findViewById(R.id.sure).setOnClickListener(this);
        rlPicker = v.findViewById(R.id.rl_picker);
        wheelPicker.setIndicator(true);
    }


    private void initData() {
        // Any exception while reading the cached record is logged and stops filling, leaving the
        // remaining views as they were.
        try {
            LoginResp loginResp = LoginRespUtil.getUser();
            if(loginResp == null)
                return;

            userName.setText(loginResp.getName());
            userNickName.setText(loginResp.getNickName());
            userAccount.setText(loginResp.getLoginName());
            // A profile such as "Grade 3;12" gives the grade name "Grade 3"; saveInfo writes
            // profiles in this name;id form.
            if (!TextUtils.isEmpty(loginResp.getProfile())) {
                grade = loginResp.getProfile().split(";")[0];
                userGrade.setText(grade);
            }

            // Falls back to "+86" when no code is cached; for example code "44" with mobile
            // "5551234" shows "+44 5551234".
            mobileCode = "+86";
            if(!TextUtils.isEmpty(loginResp.getmCode())) {
                mobileCode = "+" + loginResp.getmCode();
            }

            if (!TextUtils.isEmpty(loginResp.getMobile())) {
                phoneNumber = mobileCode + " " + loginResp.getMobile();
            }
            userPhone.setText(phoneNumber);
            userEmail.setText(loginResp.getEmail());
            userSchool.setText(loginResp.getSchool());
            userAddress.setText(loginResp.getCity());
            tvUserArea.setText(loginResp.getState());

        } catch (Exception e) {
            YXTLog.e(TAG, e);
        }

    }

    private void loadHeader() {
        String avatarUrl = LoginRespUtil.getAvatarUrl();

        // Until the avatar URL loads, a generated image of the user's name on the theme's avatar
        // colour is shown.
        BitmapDrawable loadDefaultImage = new BitmapDrawable(mContext.getResources(), BitmapUtil.INSTANCE.createTextImage(LoginRespUtil.getName(), ThemeManager.ct.circleAvatarBg));

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(loadDefaultImage);
        // The placeholder is applied through the default request options of the Glide manager for
        // this context, and the stored URL is resolved against the OEM server before loading.
        Glide.with(mContext).setDefaultRequestOptions(requestOptions)
                .load(StringUtil.getRealImgUrl(avatarUrl, BriretixProp.getOem_server())).into(headerImage);
    }

    private void getOrgGrade() {
        BasicReq basicReq = new BasicReq();

        // Fetched on the io scheduler, delivered on the main thread and disposed with the
        // fragment's lifecycle. The response's toString text is parsed as a JSON array, and a
        // failure leaves gradeList null with only a network-error toast.
        RetrofitHelper.getService().getOrgGrade(basicReq).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(gradeStringObj -> parseGradeInfo(gradeStringObj.toString()), throwable -> ToastUtil.showNetErrorShort(mContext));
    }

    @Override
    public void onResume() {
        // onResume follows onViewCreated, so the cache is read twice on first show. Each return
        // from an editor screen re-reads the cache and refetches from the server, so saved edits
        // appear.
        super.onResume();
        initData();
        loadMyUserBaseInfo();
    }

    /**
     * 拉取用户基本信息
     */
    private void loadMyUserBaseInfo() {

        RetrofitHelper.getHttpService().getMyUserBaseInfo(new CommonEmptyReq()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(resp -> {
                    // The response can arrive after the fragment is detached, and initData writes
                    // to views, so late or null responses are dropped.
                    if (!isAdded() || resp == null)
                        return;

                    // The cache is updated before initData so the refreshed views read the server
                    // values.
                    LoginRespUtil.applyUserBaseInfo(resp);
                    serverGradeId = resp.getGrade();
                    //刷新界面
                    initData();
                    applyServerGrade();
                }, throwable -> YXTLog.e(TAG, "getMyUserBaseInfo " + throwable.getMessage()));
    }

    //使用服务端（真实）grade信息刷新界面
    private void applyServerGrade(){
        // LoginRespUtil.applyGrade maps the server id to a name using the two parallel lists. A
        // null result leaves the display and grade unchanged, which is how a call made before the
        // other request finishes has no effect.
        String newGradeName = LoginRespUtil.applyGrade(serverGradeId, gradeList, gradeIdList);
        if(null == newGradeName)
            return;

        grade = newGradeName;
        userGrade.setText(newGradeName);
        // indexOf returns the first row with that name, so duplicate grade titles would preselect
        // the first one.
        wheelPicker.setSelectedItemPosition(gradeList.indexOf(newGradeName));
    }

    //保存从后台获取到的年级列表信息
    private void parseGradeInfo(String data) {
        // Both lists are replaced on each call and grow together, so index i in gradeList always
        // names the id at index i in gradeIdList. For example,
        // [{"id":3,"title":"A"},{"id":5,"title":"B"}] gives [A,B] and [3,5].
        gradeList = new ArrayList<>();
        gradeIdList = new ArrayList<>();
        JSONArray gradeArray;
        try {
            // 遍历全部的年纪信息
            gradeArray = new JSONArray(data);
            for (int j = 0; j < gradeArray.length(); j++) {
                JSONObject gradeObject = (JSONObject) gradeArray.get(j);
                // 对应id的年级名称
                String gradeName = gradeObject.getString("title");
                gradeList.add(gradeName);
                gradeIdList.add(gradeObject.getInt("id"));
            }
            wheelPicker.setData(gradeList);

            // Preselects the cached grade name; applyServerGrade may then move the wheel to the
            // server grade.
            wheelPicker.setSelectedItemPosition(gradeList.indexOf(grade));

            applyServerGrade();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is built for every click but only the editor rows use it. They all send the
        // same three extras and differ only in the title text and content key.
        Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
        switch (v.getId()) {
            case R.id.bt_back:
                getActivity().finish();
                break;

            case R.id.rl_header:
                // Each locked-field check returns from onClick before any action, and shows a
                // toast naming the field.
                if (rejectLockedField(OrgSettingUtil.Companion.getInstance().getEnableStudentEditAvatar(), R.string.user_header)) return;
                updataHeader();
                break;

            case R.id.rl_user_name:
                // Opening another editor closes the grade wheel first, so it is not left open on
                // return.
                if (rlPicker.getVisibility() == View.VISIBLE){
                    rlPicker.setVisibility(View.GONE);
                }
                if (rejectLockedField(OrgSettingUtil.Companion.getInstance().getEnableStudentEditName(), R.string.student_name)) return;
                intent.putExtra("fragment_param_info", getString(R.string.modify_username));
                intent.putExtra("fragment_content", "modify_user_info");
                intent.putExtra("no_title_bar",true);
                startActivity(intent);
                break;

            case R.id.rl_user_nickname:
                if (rlPicker.getVisibility() == View.VISIBLE){
                    rlPicker.setVisibility(View.GONE);
                }
                if (rejectLockedField(OrgSettingUtil.Companion.getInstance().getEnableStudentEditNickName(), R.string.student_nickname)) return;
                intent.putExtra("fragment_param_info", getString(R.string.modify_nickname));
                intent.putExtra("fragment_content", "modify_user_info");
                intent.putExtra("no_title_bar",true);
                startActivity(intent);
                break;

            case R.id.rl_user_grade:
                if (rejectLockedField(OrgSettingUtil.Companion.getInstance().getEnableStudentEditGrade(), R.string.student_grade)) return;
                // The grade row only reveals the wheel; nothing is sent until the sure button.
                rlPicker.setVisibility(View.VISIBLE);
                break;

            case R.id.rl_user_email:
                if (rlPicker.getVisibility() == View.VISIBLE){
                    rlPicker.setVisibility(View.GONE);
                }
                if (rejectLockedField(OrgSettingUtil.Companion.getInstance().getEnableStudentEditEmail(), R.string.email)) return;

                intent.putExtra("fragment_param_info", getString(R.string.modify_email));
                intent.putExtra("fragment_content", "modify_user_info");
                intent.putExtra("no_title_bar",true);
                startActivity(intent);
                break;

            case R.id.rl_user_phone:
                if (rlPicker.getVisibility() == View.VISIBLE){
                    rlPicker.setVisibility(View.GONE);
                }
                if (rejectLockedField(OrgSettingUtil.Companion.getInstance().getEnableStudentEditPhone(), R.string.user_phone)) return;

                intent.putExtra("fragment_param_info", getString(R.string.modify_phone));
                // The content key depends on whether a phone is shown: with no phone the plain
                // editor opens, otherwise the "verify_home" screen opens.
                if(TextUtils.isEmpty(userPhone.getText())) {
                    intent.putExtra("fragment_content", "modify_user_info");
                } else {
                    intent.putExtra("fragment_content", "verify_home");
                }
                intent.putExtra("no_title_bar",true);
                startActivity(intent);
                break;

            case R.id.rl_user_school:
                if (rlPicker.getVisibility() == View.VISIBLE){
                    rlPicker.setVisibility(View.GONE);
                }
                if (rejectLockedField(OrgSettingUtil.Companion.getInstance().getEnableStudentEditSchool(), R.string.student_scholl)) return;

                intent.putExtra("fragment_param_info", getString(R.string.modify_school));
                intent.putExtra("fragment_content", "modify_user_info");
                intent.putExtra("no_title_bar",true);
                startActivity(intent);
                break;

            case R.id.rl_user_address:
                // The lock is checked before the picker state. While the wheel is open, the click
                // does nothing and the wheel stays open.
                if (rejectLockedField(OrgSettingUtil.Companion.getInstance().getEnableStudentEditHome(), R.string.user_address)) return;
                if (rlPicker.getVisibility() == View.VISIBLE){
                    break;
                }
                intent.putExtra("fragment_param_info",  getString(R.string.modify_address));
                intent.putExtra("fragment_content", "modify_user_info");
                intent.putExtra("no_title_bar",true);
                startActivity(intent);
                break;
            case R.id.rl_user_area:
                if (rejectLockedField(OrgSettingUtil.Companion.getInstance().getEnableStudentEditArea(), R.string.user_area_pad)) return;
                // The dialog starts from the area text currently shown.
                AreaSelectionDialog areaSelectionDialog = AreaSelectionDialog.Companion.getInstance(mContext, tvUserArea.getText().toString());
                areaSelectionDialog.initView(new AreaSelectionDialog.OnAreaSelectedListener() {
                    @Override
                    public void onSelected(String provinceName, String cityName, String districtName) {

                        // Province, city and district are formatted with an empty fourth part.
                        String state = LocationUtils.INSTANCE.formatLocationInfo(provinceName, cityName, districtName, "");
                        tvUserArea.setText(state);
                        // The area text is set before the request, so it stays on screen even if
                        // the update fails. Type 7 is the code saveInfo writes to the cached
                        // state.
                        updateInfo(Arrays.asList(state), Arrays.asList(7) );
                    }
                });
                areaSelectionDialog.show();

                ViewUtil.disallowClick(rlUserArea);
                break;
            case R.id.tv_positioning:
                // Location uses the same area lock as the area row. A failure to get a position is
                // only logged.
                if (rejectLockedField(OrgSettingUtil.Companion.getInstance().getEnableStudentEditArea(), R.string.user_area_pad)) return;
                //定位 获取地址信息
                LocationUtils.INSTANCE.requestLocation(mContext, new LocationUtils.LocationResultListener() {
                    @Override
                    public void onLocationFailure(String errorMsg) {
                        YXTLog.e(TAG,"定位失败：" + errorMsg);
                    }
                    @Override
                    public void onLocationResult(LocationUtils.LatLng latLng) {
                        YXTLog.i(TAG,"Latitude:" + latLng.getLatitude() + "--Longitude:" + latLng.getLongitude());
                        getMyAddress(latLng);
                    }
                });

                ViewUtil.disallowClick(rlUserArea);
                ViewUtil.disallowClick(tvPositioning);
                break;

            case R.id.cancel:
                rlPicker.setVisibility(View.GONE);
                break;

            case R.id.sure:
                // Without a loaded grade list, or with a position past its end, this returns with
                // the wheel still open. For example, with 3 grades, position 3 returns.
                int position = wheelPicker.getCurrentItemPosition();
                if (gradeIdList == null || gradeIdList.size() == 0 || gradeIdList.size() <= position){
                    return;
                }

                // Sends the selected grade id as text with type 4. The wheel is hidden at once,
                // whatever the server answers.
                updateInfo(Arrays.asList(gradeIdList.get(position).toString()), Arrays.asList(4));
                rlPicker.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void getMyAddress(LocationUtils.LatLng latLng) {
        LocationUtils.INSTANCE.getMyAddress(latLng, mContext, this.getChildFragmentManager(), new LocationUtils.LocationDetailsListener() {
            @Override
            public void onLocationDetailsResult(LocationUtils.LatLng latLng, GetMyAddressResp.Regeocode.Poi mPoi, String provinceName, String cityName, String districtName, String streetNumber) {
                // The area text is updated as soon as details arrive, before the server accepts
                // it.
                String state = LocationUtils.INSTANCE.formatLocationInfo(provinceName, cityName, districtName, "");
                tvUserArea.setText(state);

                // When home editing is allowed, the street number, POI address and POI name are
                // joined without separators. Area and address go in one request with types [7, 6];
                // otherwise only the area is sent.
                if (OrgSettingUtil.Companion.getInstance().getEnableStudentEditHome()) {//是否允许学生编辑家庭住址信息
                    String address = streetNumber + mPoi.getAddress() + mPoi.getName();
                    userAddress.setText(address);
                    updateInfo(Arrays.asList(state, address), Arrays.asList(7, 6) );
                } else {
                    updateInfo(Arrays.asList(state), Arrays.asList(7) );
                }
            }

            // A failed address lookup is ignored with no message.
            @Override
            public void onLocationDetailsFailure(String errorMsg) {

            }
        });
    }

    /**
     * content and fieldType are read by the same index, so fieldType must be at least as long as
     * content. Type 4 writes the profile, 6 the city and 7 the state, and other types are skipped.
     * The cache is persisted once after the loop.
     */
    public void saveInfo(List<String> content, List<Integer> fieldType) {
        if (LoginRespUtil.getUser() == null){
            return;
        }
        for (int i = 0; i < content.size(); i++) {
            String fieldContent = content.get(i);
            if (fieldType.get(i) == 4){
                // Example: content "5" with gradeIdList [3,5] and gradeList [A,B] gives index 1,
                // shows "B" and stores the profile "B;5".
                int index = gradeIdList.indexOf(Integer.parseInt(fieldContent));
                grade = fieldContent;
                String gradeName = gradeList.get(index);
                userGrade.setText(gradeName);
                String profile = gradeName + ";" + fieldContent;
                LoginRespUtil.getUser().setProfile(profile);
            }else if(fieldType.get(i) == 6){
                LoginRespUtil.getUser().setCity(fieldContent);
            }else if(fieldType.get(i) == 7){
                LoginRespUtil.getUser().setState(fieldContent);
            }
        }
        LoginRespUtil.saveUserInfo();
    }

    /**
     * Stores the new avatar path in the cached user and persists it. Only for the "ai" OEM is a
     * "change_head" broadcast sent, carrying the path in "newHead".
     */
    public void saveHeaderUrl(String url) {
        if (LoginRespUtil.getUser() == null){
            return;
        }
        LoginRespUtil.getUser().setAvatarUrl(url);
        LoginRespUtil.saveUserInfo();
        // ai 渠道把新头像广播出去
        if (TextUtils.equals(BriretixProp.getOem(),"ai")) {
            Intent i = new Intent("change_head");//发送头像变化
            i.putExtra("newHead", url);
            requireActivity().sendBroadcast(i);
        }
    }

    private void updataHeader() {
        // 点击上传头像按钮
        AlertDialog.Builder listDialog = new AlertDialog.Builder(UserInfoFragment.this.getActivity());
        // The menu comes from R.array.photo_menu. Item 0 picks from the gallery and item 1 from
        // the camera; any other item just closes the dialog. Both pickers crop and allow a single
        // picture.
        listDialog.setItems(getResources().getStringArray(R.array.photo_menu), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
                    mPictureProcess.setClip(true);
                    mPictureProcess.setMaxPictureCount(1);
                    // The result returns through the activity-result listener set in
                    // initPicProcess and then reaches mPicturePickListener.
                    mPictureProcess.execute(mPicturePickListener);
                }else if (which == 1){
                    mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
                    mPictureProcess.setClip(true);
                    mPictureProcess.setMaxPictureCount(1);
                    mPictureProcess.execute(mPicturePickListener);
                }
                dialog.dismiss();
            }
        });
        listDialog.show();
    }

    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {
        @Override
        public void onSuccess(List<String> pictures) {
            // An empty or null selection is ignored. Only the first picture is used, copied to a
            // fresh avatar path before upload.
            if(pictures != null && pictures.size() > 0){

                try{
                    // 生成头像文件路径
                    String picName = UpLoadHeadUtils.createHeadPath(mContext);
                    // 把选择的图片复制到头像文件
                    UpLoadHeadUtils.copyFileUsingFileStreams(new File(pictures.get(0)), new File(picName));
                    // getUploadToken reports one of three outcomes. succeed gives the stored path
                    // to save and show, fail gives an error toast, and oldMethod hands back a path
                    // for the multipart upload in upLoadHeader.
                    UpLoadHeadUtils.getUploadToken(picName, new UpLoadHeadUtils.SendInterface() {
                        @Override
                        public void succeed(String value, String httpurl) {
                            saveHeaderUrl(value);
                            Glide.with(mContext).load(StringUtil.getRealImgUrl(value, BriretixProp.getOem_server())).into(headerImage);
                            ToastUtil.showShort(mContext, R.string.update_succ);
                        }

                        @Override
                        public void fail() {
                            // The error toast is posted through runOnUiThread. requireActivity
                            // throws IllegalStateException if the fragment is no longer attached.
                            requireActivity().runOnUiThread(() -> {
                                ToastUtil.showShort(mContext, getString(R.string.update_err));
                            });

                        }

                        @Override
                        public void oldMethod(String picName) {
                            upLoadHeader(picName);
                        }
                    });
                }catch (Exception er){
                    YXTLog.d(TAG,er.toString());
                    ToastUtil.showShort(mContext, R.string.update_err);
                }
            }
        }

        @Override
        public void onError(Exception e) {
            // Only a camera-open failure shows a dialog, and only while an activity is attached;
            // other errors are ignored.
            if(e instanceof CameraOpenException){
                if(getActivity()==null){
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToastDialog(getActivity(),R.string.err_open_camera);
                    }
                });
                return;
            }
        }
    };

    private void updateInfo(List<String> content, List<Integer> fieldType) {
        UpdateInfoReq req = new UpdateInfoReq(content, fieldType);
        // The subscription is disposed with the fragment's lifecycle, so a response arriving after
        // that never reaches saveInfo. On failure only a toast is shown, and the cache is left
        // untouched.
        RetrofitHelper.getService().updateInfo(req).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(updateInfoResp -> {
                    saveInfo(content, fieldType);
                    ToastUtil.showShort(mContext, R.string.update_succ);
                }, throwable -> {
                    ToastUtil.showShort(mContext, getString(R.string.update_err));
                });
    }

    private void upLoadHeader(String thumbPath) {
        File file = new File(thumbPath);
        // Sent as one multipart part named "file", with file name "file" and type image/jpg. The
        // response value is saved as the new avatar path.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", "file", requestBody);
        RetrofitHelper.getService().upLoadHeader(filePart).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(filePath -> {
                    saveHeaderUrl(filePath);
                    Glide.with(mContext).load(StringUtil.getRealImgUrl(filePath, BriretixProp.getOem_server())).into(headerImage);
                    ToastUtil.showShort(mContext, R.string.update_succ);
                }, throwable -> ToastUtil.showShort(mContext, getString(R.string.update_err)));
    }

    //是否允许学生编辑个人信息
    private void enableEditPersonalInformation() {
        // The account text is always greyed, since it has no click handler. Locked rows lose focus
        // and are greyed but stay clickable, and their clicks are blocked in rejectLockedField.
        // The avatar lock only clears focus. This runs once from onViewCreated, so a changed
        // setting needs the view to be recreated.
        userAccount.setTextColor(getResources().getColor(R.color.color_acacac));
        if (!OrgSettingUtil.Companion.getInstance().getEnableStudentEditName()){
            rlUserName.clearFocus();
            userName.setTextColor(getResources().getColor(R.color.color_acacac));
        }
        if (!OrgSettingUtil.Companion.getInstance().getEnableStudentEditNickName()){
            rlUserNickName.clearFocus();
            userNickName.setTextColor(getResources().getColor(R.color.color_acacac));
        }
        if (!OrgSettingUtil.Companion.getInstance().getEnableStudentEditAvatar()){
            rlHeader.clearFocus();
        }
        if (!OrgSettingUtil.Companion.getInstance().getEnableStudentEditGrade()){
            rlUserGrade.clearFocus();
            userGrade.setTextColor(getResources().getColor(R.color.color_acacac));
        }
        if (!OrgSettingUtil.Companion.getInstance().getEnableStudentEditPhone()){
            rlUserPhone.clearFocus();
            userPhone.setTextColor(getResources().getColor(R.color.color_acacac));
        }
        if (!OrgSettingUtil.Companion.getInstance().getEnableStudentEditSchool()){
            rlUserSchool.clearFocus();
            userSchool.setTextColor(getResources().getColor(R.color.color_acacac));
        }
        if (!OrgSettingUtil.Companion.getInstance().getEnableStudentEditEmail()){
            rlUserEmail.clearFocus();
            userEmail.setTextColor(getResources().getColor(R.color.color_acacac));
        }
        if (!OrgSettingUtil.Companion.getInstance().getEnableStudentEditArea()){
            rlUserArea.clearFocus();
            // With the area locked, the positioning button is hidden and its text cleared, and
            // only the area text is greyed.
            tvPositioning.setVisibility(View.INVISIBLE);
            tvPositioning.setText("");
            tvUserArea.setTextColor(getResources().getColor(R.color.color_acacac));
        }
        if (!OrgSettingUtil.Companion.getInstance().getEnableStudentEditHome()){
            rlUserAddress.clearFocus();
            userAddress.setTextColor(getResources().getColor(R.color.color_acacac));
        }
    }

    /**
     * Returns false when the field is editable. Otherwise it shows a toast naming the field and
     * returns true, so the caller leaves onClick.
     */
    private boolean rejectLockedField(boolean editable, int field) {
        if (editable) {
            return false;
        }
        String fieldName = getString(field).replace("\u3000","").trim();
        YXTLog.i(TAG, "edit blocked, field=" + fieldName);
        ToastUtil.showShort(mContext, getString(R.string.profile_field_not_editable, fieldName));
        return true;
    }

}
