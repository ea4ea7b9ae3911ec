/*
 * Shows a student's profile on a pad screen, lets the student edit the fields the organisation
 * allows, and saves only the fields that changed. On creation the view is filled from the locally
 * cached user and the grade list is requested. Each resume then asks the server for fresh base
 * info, unless the student is editing. The edit button's label is the single edit-mode flag:
 * isEditing, onClick and rejectLockedInput all read it. Saving validates the input, sends parallel
 * lists of changed values and type codes, and on success writes the same values back into the
 * cached user before notifying the listener.
 */
package com.briretix.student.lib.mine.info;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.util.LocationUtils;
import cn.briretix.yxt.commonui.dialog.AreaSelectionDialog;
import cn.briretix.yxt.commonui.dialog.DialogUtil;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.BasicReq;
import cn.briretix.yxt.http.api.request.CommonEmptyReq;
import cn.briretix.yxt.http.api.request.UpdateInfoReq;
import cn.briretix.yxt.http.api.response.GetMyAddressResp;
import cn.briretix.yxt.http.api.response.LoginResp;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.ObjectUtils;
import cn.briretix.yxt.util.logger.YXTLog;

import com.briretix.student.lib.R;
import com.briretix.student.lib.mine.info.phone.APadModifyPhoneFragment;
import com.briretix.student.lib.mine.info.phone.APadVerifyPhoneNumberFragment;
import com.briretix.util.InputCheck;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field has a row container and an input view; taps on the row of a field the organisation
 * locks show a toast instead of allowing the edit.
 */
public class PadStudentMyMessageFragment extends BaseWebViewFragment implements View.OnClickListener {
    private final String TAG = "PadStudentMyMessageFragment";
    private RelativeLayout rlNick,rlGrade,rlSchool,rlEmail,rlArea,rlHome,rlName;
    private TextView tvGrade,tvBindPhone,tvEdit,tvPositioning,tvArea;
    private EditText etName,etNick,etPhone,etEmail,etSchool,etHome;
    private LinearLayout llSPhone;
    /**
     * Free-text inputs that get the line-break filter in setFilter; filled once in initView.
     */
    private List<EditText> list = new ArrayList<>();
    /**
     * True when at least one non-phone field may be edited; when false the edit button is hidden
     * and edit mode can never be entered.
     */
    private boolean mEnableStudentEdit;
    private UpdateMessageSucceed succeed;
    private APadModifyPhoneFragment modifyPhoneFragment;
    private APadVerifyPhoneNumberFragment verifyPhoneNumberFragment;
    /**
     * Grade titles and ids are index-aligned parallel lists, filled pairwise by parseGradeInfo;
     * both stay null until the grade request succeeds.
     */
    ArrayList<String> gradeList;
    ArrayList<Integer> gradeIdList;
    /**
     * Grade id from the latest server base info; applyServerGrade needs both this and the grade
     * lists, whichever arrives first.
     */
    private Integer serverGradeId;
    /**
     * Grade title currently shown, passed to the grade dialog as the preselected value.
     */
    private String grade = "";
    /**
     * Time of the last accepted edit-button tap, used for the 1500 ms debounce in onClick.
     */
    private long clickTime = 0;
    /**
     * Country calling code used for display and for the phone fragments; stays at this default
     * when the cached user has no code.
     */
    private String mobileCode = "86";
    private String mPhoneNumber = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pad_student_my_message, container, false);
        mContext = getActivity();
        initView(view);
        // The grade list loads once per view; base info is loaded in onResume instead, so it
        // refreshes on every return to the screen.
        getOrgGrade();
        return view;
    }

    private void initView(View view) {
        llSPhone = view.findViewById(R.id.llSPhone);
        rlName = view.findViewById(R.id.rlName);
        rlNick = view.findViewById(R.id.rlNick);
        rlGrade = view.findViewById(R.id.rlGrade);
        rlGrade.setOnClickListener(this);
        rlSchool = view.findViewById(R.id.rlSchool);
        rlEmail = view.findViewById(R.id.rlEmail);
        rlArea = view.findViewById(R.id.rlArea);
        rlArea.setOnClickListener(this);
        rlHome = view.findViewById(R.id.rlHome);
        tvGrade = view.findViewById(R.id.tvGrade);
        etSchool = view.findViewById(R.id.etSchool);
        etHome = view.findViewById(R.id.etHome);
        etName = view.findViewById(R.id.etName);
        etNick = view.findViewById(R.id.etNick);
        // The nickname hint icon works in every mode and only shows an informational toast.
        view.findViewById(R.id.iv_nickname_scope).setOnClickListener(v -> {
            YXTLog.i(TAG, "nickname scope tip");
            ToastUtil.showShort(mContext, R.string.nickname_message_scope);
        });
        etPhone = view.findViewById(R.id.etPhone);
        etEmail = view.findViewById(R.id.etEmail);
        tvBindPhone = view.findViewById(R.id.tvBindPhone);
        tvEdit = view.findViewById(R.id.tvEdit);
        tvEdit.setOnClickListener(this);
        tvBindPhone.setOnClickListener(this);
        tvArea = view.findViewById(R.id.tvArea);
        tvPositioning = view.findViewById(R.id.tvPositioning);
        tvPositioning.setOnClickListener(this);
        // Only these five inputs get the line-break filter; the phone input is never editable
        // here.
        list.add(etEmail);
        list.add(etHome);
        list.add(etSchool);
        list.add(etName);
        list.add(etNick);
        // Each row tap goes through rejectLockedInput, which stays silent outside edit mode or
        // when the field is allowed, so only locked fields in edit mode produce a toast.
        rlName.setOnClickListener(v -> rejectLockedInput(OrgSettingUtil.Companion.getInstance().getEnableStudentEditName(), R.string.student_name));
        rlNick.setOnClickListener(v -> rejectLockedInput(OrgSettingUtil.Companion.getInstance().getEnableStudentEditNickName(), R.string.student_nickname));
        rlSchool.setOnClickListener(v -> rejectLockedInput(OrgSettingUtil.Companion.getInstance().getEnableStudentEditSchool(), R.string.student_scholl));
        rlEmail.setOnClickListener(v -> rejectLockedInput(OrgSettingUtil.Companion.getInstance().getEnableStudentEditEmail(), R.string.email));
        rlHome.setOnClickListener(v -> rejectLockedInput(OrgSettingUtil.Companion.getInstance().getEnableStudentEditHome(), R.string.user_address));
        llSPhone.setOnClickListener(v -> rejectLockedInput(OrgSettingUtil.Companion.getInstance().getEnableStudentEditPhone(), R.string.user_phone));
        // Start in read-only mode before filling values, so the inputs are locked from the first
        // frame.
        enableEditPersonalInformation(false);
        bindLocalUser();
        // The phone row is hidden entirely when the organisation does not show phones, and the
        // bind/change button is hidden when phone editing is off.
        if (!OrgSettingUtil.Companion.getInstance().getShowPhone()) {
            llSPhone.setVisibility(View.GONE);
        }
        if (!OrgSettingUtil.Companion.getInstance().getEnableStudentEditPhone()){
            tvBindPhone.setVisibility(View.GONE);
        }
        // Phone is left out here because it is changed through the bind button, not through edit
        // mode.
        mEnableStudentEdit = OrgSettingUtil.Companion.getInstance().getEnableStudentEditName()
                || OrgSettingUtil.Companion.getInstance().getEnableStudentEditNickName()
                || OrgSettingUtil.Companion.getInstance().getEnableStudentEditGrade()
                || OrgSettingUtil.Companion.getInstance().getEnableStudentEditSchool()
                || OrgSettingUtil.Companion.getInstance().getEnableStudentEditEmail()
                || OrgSettingUtil.Companion.getInstance().getEnableStudentEditArea()
                || OrgSettingUtil.Companion.getInstance().getEnableStudentEditHome();
        if (!mEnableStudentEdit) {
             tvEdit.setVisibility(View.GONE);
        }
        // Must run after the list is filled above, or no input would get the filter.
        setFilter();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadMyUserBaseInfo();
    }

    /**
     * Copies the cached user into the views; called at startup and again after each server
     * refresh, so it overwrites whatever the inputs hold.
     */
    private void bindLocalUser() {
        LoginResp user = LoginRespUtil.getUser();
        if (user != null) {
            // An empty code from the user keeps the previous mobileCode instead of clearing it.
            if (!TextUtils.isEmpty(user.getmCode())) {
                mobileCode = user.getmCode();
            }

            mPhoneNumber = user.getMobile();
            String phone = "";
            // The phone is shown as "+" code, space, number, for example code 86 gives "+86 "
            // followed by the digits; with no number the field stays empty.
            if (!TextUtils.isEmpty(mPhoneNumber)) {
                phone = "+" + mobileCode + " " + mPhoneNumber;
            }

            etName.setText(user.getName());
            etNick.setText(user.getNickName());
            etPhone.setText(phone);
            etEmail.setText(user.getEmail());
            etSchool.setText(user.getSchool());
            etHome.setText(user.getCity());

            // The profile string holds "title;id"; only the part before the first semicolon is
            // shown, so "Grade 3;12" shows "Grade 3". getLocalGradeId reads the part after it.
            if (!TextUtils.isEmpty(user.getProfile())) {
                grade = user.getProfile().split(";")[0];
                tvGrade.setText(grade);
            }

            tvArea.setText(user.getState());
        }

        // The button label follows whether a phone is shown, and bindPhone later reads this label
        // to choose between binding and changing.
        if(TextUtils.isEmpty(etPhone.getText().toString())){
            tvBindPhone.setText(R.string.bind);
        }else {
            tvBindPhone.setText(R.string.updatePhone);
        }
    }

    private void loadMyUserBaseInfo() {
        RetrofitHelper.getHttpService()
                .getMyUserBaseInfo(new CommonEmptyReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(userBaseInfoResp -> {
            // A response is dropped if the fragment is detached or the student is in edit mode, so
            // a refresh never overwrites unsaved input.
            if (!isAdded() || userBaseInfoResp == null || isEditing()) {
                return;
            }

            // The cached user is updated first so that bindLocalUser, called next, reads the new
            // values.
            LoginRespUtil.applyUserBaseInfo(userBaseInfoResp);
            serverGradeId = userBaseInfoResp.getGrade();
            bindLocalUser();
            // Runs after bindLocalUser so the grade from the server id replaces the title taken
            // from the cached profile.
            applyServerGrade();
            if (null != succeed) {
                succeed.succeed("");
            }
        }, throwable -> YXTLog.e(TAG, "getMyUserBaseInfo " + throwable.getMessage()));
    }

    /**
     * Edit mode is inferred from the edit button's label: it reads the save text only while
     * editing.
     */
    private boolean isEditing() {
        return tvEdit != null && TextUtils.equals(tvEdit.getText().toString(), mContext.getString(R.string.save_modify));
    }

    /**
     * Shared by both async paths; when LoginRespUtil.applyGrade returns null, for example before
     * the grade lists arrive, the grade shown is left unchanged.
     */
    private void applyServerGrade() {
        String gradeText = LoginRespUtil.applyGrade(serverGradeId, gradeList, gradeIdList);
        if (gradeText == null) {
            return;
        }
        grade = gradeText;
        tvGrade.setText(grade);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlGrade:
                // Outside edit mode a tap on the grade row does nothing, and in edit mode a locked
                // grade gives the rejection toast instead of the dialog.
                if (!isEditing()) {
                    return;
                }
                if (!OrgSettingUtil.Companion.getInstance().getEnableStudentEditGrade()) {
                    rejectLockedInput(false, R.string.student_grade);
                    return;
                }
                // 选择年级
                new PadSelectGradeDialog(mContext, gradeList, gradeIdList, grade,
                        gradeName -> {
                            grade = gradeName;
                            tvGrade.setText(gradeName);
                        }).show();

                break;
            case R.id.rlArea:
                if (!isEditing()) {
                    return;
                }
                if (!OrgSettingUtil.Companion.getInstance().getEnableStudentEditArea()) {
                    rejectLockedInput(false, R.string.user_area_pad);
                    return;
                }
                // The current area text is passed in so the dialog can start from it; the choice
                // is written back to tvArea only, and is saved later with the other fields.
                AreaSelectionDialog dialog = AreaSelectionDialog.Companion.getInstance(mContext,tvArea.getText().toString());
                dialog.initView(new AreaSelectionDialog.OnAreaSelectedListener() {
                    @Override
                    public void onSelected(String province, String city, String district) {
                        tvArea.setText(LocationUtils.INSTANCE.formatLocationInfo(province, city, district, ""));
                    }
                });
                dialog.show();
                ViewUtil.disallowClick(rlArea);
                break;
            case R.id.tvPositioning:
                if (!isEditing()) {
                    return;
                }
                if (!OrgSettingUtil.Companion.getInstance().getEnableStudentEditArea()) {
                    rejectLockedInput(false, R.string.user_area_pad);
                    return;
                }
                // Positioning has the same edit-mode and permission checks as the area row, since
                // it also writes the area.
                LocationUtils.INSTANCE.requestLocation(mContext, new LocationUtils.LocationResultListener() {
                    @Override
                    public void onLocationResult(LocationUtils.LatLng location) {
                        YXTLog.i(TAG, "Latitude:" + location.getLatitude() + "--Longitude:" + location.getLongitude());
                        // 获取当前地址
                        getMyAddress(location);
                    }

                    @Override
                    public void onLocationFailure(String errorInfo) {
                        YXTLog.e(TAG, "定位失败：" + errorInfo);
                    }
                });
                ViewUtil.disallowClick(rlArea);
                ViewUtil.disallowClick(tvPositioning);
                break;
            case R.id.tvBindPhone:
                // 绑定手机号/换绑手机号
                bindPhone();
                break;
            case R.id.tvEdit:
                // Taps within 1500 ms of the last accepted one are ignored; a tap at 1000 ms and
                // another at 2000 ms differ by 1000, so the second does nothing and clickTime is
                // not moved.
                if (System.currentTimeMillis() - clickTime < 1500L) {
                    return;
                }
                clickTime = System.currentTimeMillis();
                // The label acts as a two-state toggle: the edit label enters edit mode, any other
                // label triggers a save.
                if (TextUtils.equals(tvEdit.getText().toString(), mContext.getString(R.string.edit_message))) {
                    tvEdit.setText(R.string.save_modify);
                    enableEditPersonalInformation(true);
                    // Moves each non-empty input's cursor to the end of its text so typing
                    // continues where the value ends.
                    setSelection(etName);
                    setSelection(etNick);
                    setSelection(etEmail);
                    setSelection(etSchool);
                    setSelection(etHome);
                } else {
                    // updateInfo leaves edit mode itself only when nothing changed or the save
                    // succeeds; on failure the student stays in edit mode and can retry.
                    updateInfo();
                }
                break;
        }
    }

    /**
     * Turns coordinates into an address: the area is always replaced, and the detailed home
     * address only when home editing is allowed.
     */
    private void getMyAddress(LocationUtils.LatLng location) {
        LocationUtils.INSTANCE.getMyAddress(location, mContext, getChildFragmentManager(),
                new LocationUtils.LocationDetailsListener() {
                    @Override
                    public void onLocationDetailsResult(LocationUtils.LatLng location, GetMyAddressResp.Regeocode.Poi poi, String province, String city, String district, String township) {
                        String addressStr = LocationUtils.INSTANCE.formatLocationInfo(province, city, district, "");
                        tvArea.setText(addressStr);
                        if (OrgSettingUtil.Companion.getInstance().getEnableStudentEditHome()) {
                            // The detailed address joins township, point-of-interest address and
                            // point-of-interest name with no separator.
                            String detailAddress = township + poi.getAddress() + poi.getName();
                            etHome.setText(detailAddress);
                            setSelection(etHome);
                        }
                    }

                    @Override
                    public void onLocationDetailsFailure(String errorInfo) {
                    }
                });
    }

    /**
     * Checks run in order, each stopping the save with a dialog: name required, email format only
     * when an email is entered, home address at most 100 characters.
     */
    private void updateInfo() {
        if (TextUtils.isEmpty(etName.getText().toString())) {
            DialogUtil.INSTANCE.showConfirmDialog(mContext, R.string.tip, R.string.input_real_name_null);
            return;
        }

        if (!TextUtils.isEmpty(etEmail.getText().toString()) && !InputCheck.isEmail(etEmail.getText().toString())) {
            DialogUtil.INSTANCE.showConfirmDialog(mContext, R.string.tip, R.string.wrong_email_format);
            return;
        }

        if (etHome.getText().length() > 100) {
            DialogUtil.INSTANCE.showConfirmDialog(mContext, R.string.tip,R.string.enter_full_address_not_more_than_100);
            return;
        }

        final List<String> texts = new ArrayList<>();
        final List<Integer> types = new ArrayList<>();
        collectModifiedInfo(texts, types);
        YXTLog.i(TAG, "updateInfo types=" + types);
        // With no changes, edit mode ends without a request, matching what a successful save does
        // to the UI.
        if (types.isEmpty()) {
            tvEdit.setText(R.string.edit_message);
            enableEditPersonalInformation(false);
            return;
        }

        RetrofitHelper.getService()
                .updateInfo(new UpdateInfoReq(texts, types))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(T -> {
                            // On success the UI returns to read-only and the cached user is
                            // updated only after the server accepts, so a failed request leaves
                            // local data as it was.
                            tvEdit.setText(R.string.edit_message);
                            enableEditPersonalInformation(false);
                            DialogUtil.INSTANCE.showConfirmDialog(mContext, R.string.tip, R.string.pad_update_succ);
                            saveModifiedInfo(texts, types);
                        }, throwable -> {
                            YXTLog.e(TAG, "updateInfo failed, types=" + types, throwable);
                            DialogUtil.INSTANCE.showConfirmDialog(mContext, R.string.tip, R.string.pad_update_failed);
                        }
                );
    }

    /**
     * Builds two parallel lists, value at i and type code at i; the codes used here are the ones
     * saveModifiedInfo switches on, so the two methods must stay in step.
     */
    private void collectModifiedInfo(List<String> texts, List<Integer> types) {
        LoginResp user = LoginRespUtil.getUser();
        if (user == null) {
            return;
        }

        OrgSettingUtil setting = OrgSettingUtil.Companion.getInstance();
        addIfModified(setting.getEnableStudentEditName(),
                etName.getText().toString(), user.getName(), 0, texts, types);
        // The nickname is trimmed before comparing and sending, while the name is sent as typed.
        addIfModified(setting.getEnableStudentEditNickName(),
                etNick.getText().toString().trim(), user.getNickName(), 8, texts, types);

        String email = etEmail.getText().toString();
        // An empty email is never added, so clearing the email field sends no change for it.
        if (!TextUtils.isEmpty(email)) {
            addIfModified(setting.getEnableStudentEditEmail(),
                    email, user.getEmail(), 1, texts, types);
        }
        addIfModified(setting.getEnableStudentEditSchool(),
                etSchool.getText().toString(), user.getSchool(), 2, texts, types);
        addIfModified(setting.getEnableStudentEditHome(),
                etHome.getText().toString(), user.getCity(), 6, texts, types);
        addIfModified(setting.getEnableStudentEditArea(),
                tvArea.getText().toString(), user.getState(), 7, texts, types);

        // Grade is compared by id, not title: the selected title's id against the id in the cached
        // profile, and it is skipped when no id can be found.
        String gradeId = getSelectedGradeId();
        if (!TextUtils.isEmpty(gradeId)) {
            addIfModified(setting.getEnableStudentEditGrade(),
                    gradeId, getLocalGradeId(user), 4, texts, types);
        }
    }

    /**
     * Adds a value only when the field may be edited and differs from the cached one; a null old
     * value counts as empty, so an empty input against a null never counts as a change.
     */
    private void addIfModified(boolean enabled, String newValue, String oldValue,
                               int type, List<String> texts, List<Integer> types) {
        if (!enabled || TextUtils.equals(newValue, oldValue == null ? "" : oldValue)) {
            return;
        }
        texts.add(newValue);
        types.add(type);
    }

    /**
     * Returns an empty string when the lists have not loaded or the displayed title is not in
     * gradeList.
     */
    private String getSelectedGradeId() {
        if (gradeList == null || gradeIdList == null) {
            return "";
        }
        // indexOf gives -1 when the displayed text is not a known title; the index is checked
        // before use and an empty string is returned when it fails.
        int index = gradeList.indexOf(tvGrade.getText().toString());
        if (ObjectUtils.isOutOfBounds(gradeIdList, index)) {
            return "";
        }
        return gradeIdList.get(index).toString();
    }

    private String getLocalGradeId(LoginResp user) {
        String profile = user.getProfile();
        if (TextUtils.isEmpty(profile)) {
            return "";
        }
        String[] profileParts = profile.split(";");
        // A profile with no semicolon, such as "Grade 3", has no id part and yields an empty
        // string.
        return profileParts.length > 1 ? profileParts[1] : "";
    }

    /**
     * Applies the values just accepted by the server to the cached user, using the same type codes
     * that collectModifiedInfo produced.
     */
    private void saveModifiedInfo(List<String> texts, List<Integer> types) {
        LoginResp user = LoginRespUtil.getUser();
        if (user == null) {
            return;
        }
        for (int i = 0; i < types.size(); i++) {
            String newValue = texts.get(i);
            switch (types.get(i)) {
                case 0:
                    user.setName(newValue);
                    break;
                case 1:
                    user.setEmail(newValue);
                    break;
                case 2:
                    user.setSchool(newValue);
                    break;
                case 4:
                    // The profile is rebuilt as the current title, a semicolon and the new id, the
                    // same layout bindLocalUser and getLocalGradeId read.
                    user.setProfile(tvGrade.getText().toString() + ";" + newValue);
                    break;
                case 6:
                    user.setCity(newValue);
                    break;
                case 7:
                    user.setState(newValue);
                    break;
                case 8:
                    user.setNickName(newValue);
                    break;
            }
        }
        LoginRespUtil.saveUserInfo();
        // The listener is also notified after each server refresh, so it may be called more than
        // once per visit.
        if (null != succeed) {
            succeed.succeed("");
        }
    }

    public void setSucceed(UpdateMessageSucceed succeed) {
        this.succeed = succeed;
    }

    /**
     * Shows a child fragment in the phone container: the bind flow when the label is the bind
     * text, otherwise the verify-then-change flow. Its back callback removes it again.
     */
    private void bindPhone() {
        if (TextUtils.equals(tvBindPhone.getText().toString(), mContext.getString(R.string.bind))) {
            modifyPhoneFragment = new APadModifyPhoneFragment();
            modifyPhoneFragment.setMobileCode(mobileCode);
            modifyPhoneFragment.setSucceed(new UpdateMessageSucceed() {
                @Override
                public void succeed(String s) {
                    etPhone.setText(s);
                    // After the first bind the label switches, so the next tap opens the change
                    // flow.
                    tvBindPhone.setText(R.string.updatePhone);
                }

                @Override
                public void back() {
                    // commitAllowingStateLoss lets the transaction go through even after the state
                    // has been saved, at the cost of it possibly not being restored.
                    getChildFragmentManager().beginTransaction().remove(modifyPhoneFragment).commitAllowingStateLoss();
                }
            });
            getChildFragmentManager().beginTransaction().add(R.id.rlPhoneContainer, modifyPhoneFragment).commitAllowingStateLoss();
        } else {
            verifyPhoneNumberFragment = new APadVerifyPhoneNumberFragment();
            verifyPhoneNumberFragment.setMobileCode(mobileCode);
            verifyPhoneNumberFragment.setSucceed(new UpdateMessageSucceed() {
                @Override
                public void succeed(String s) {
                    etPhone.setText(s);
                }

                @Override
                public void back() {
                    getChildFragmentManager().beginTransaction().remove(verifyPhoneNumberFragment).commitAllowingStateLoss();
                }
            });
            getChildFragmentManager().beginTransaction().add(R.id.rlPhoneContainer, verifyPhoneNumberFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Does nothing for an empty input; otherwise puts the cursor after the last character.
     */
    private void setSelection(EditText editText) {
        if (!TextUtils.isEmpty(editText.getText().toString())) {
            editText.setSelection(editText.getText().toString().length());
        }
    }

    /**
     * A failed grade request only shows a network toast; the grade lists stay null, so grade
     * changes are skipped when saving.
     */
    private void getOrgGrade() {
        RetrofitHelper.getService().getOrgGrade(new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(o -> parseGradeInfo(o.toString()),
                throwable -> ToastUtil.showNetErrorShort(mContext));
    }

    /**
     * Expects a JSON array of objects each with "title" and "id"; the lists are recreated first so
     * an earlier result never mixes in.
     */
    private void parseGradeInfo(String gradeJson) {
        gradeList = new ArrayList<>();
        gradeIdList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(gradeJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                gradeList.add(object.getString("title"));
                gradeIdList.add(object.getInt("id"));
            }
            // Runs after the lists are filled, in case the server grade id arrived first.
            applyServerGrade();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置个人信息项是是否被编辑状态
    private void enableEditPersonalInformation(boolean flage) {
        //设置手机不可操作
        etPhone.setEnabled(false);
        // The phone input is locked in both modes; the phone changes only through the bind button.
        etPhone.setClickable(false);
        etPhone.setLongClickable(false);

        // The phone row is tappable only in edit mode when phone editing is off, so the tap
        // reaches rejectLockedInput; otherwise it stays inert.
        llSPhone.setClickable(flage && !OrgSettingUtil.Companion.getInstance().getEnableStudentEditPhone());

        // For the text fields, an editable field unlocks its input and makes the row unclickable
        // so touches reach the input; a locked field in edit mode keeps the row clickable so the
        // tap gives the rejection toast.
        if (flage && OrgSettingUtil.Companion.getInstance().getEnableStudentEditName()) {
            unlockInput(etName);
            rlName.setClickable(false);
            // Each editable field asks for focus in turn, so focus ends on the last field in this
            // order that accepts it.
            etName.requestFocus();
            rlName.setBackgroundResource(R.drawable.bg_radius_8dp_white_1dp_black15);
        } else {
            lockInput(etName);
            rlName.setClickable(flage);
            rlName.setBackgroundResource(R.drawable.bg_radius_8dp_black04_1dp_black15);
        }

        if (flage && OrgSettingUtil.Companion.getInstance().getEnableStudentEditNickName()) {
            unlockInput(etNick);
            rlNick.setClickable(false);
            etNick.requestFocus();
            rlNick.setBackgroundResource(R.drawable.bg_radius_8dp_white_1dp_black15);
        } else {
            lockInput(etNick);
            rlNick.setClickable(flage);
            rlNick.setBackgroundResource(R.drawable.bg_radius_8dp_black04_1dp_black15);
        }

        // Grade and area rows stay enabled throughout edit mode, even when locked, so onClick can
        // show the rejection; outside edit mode they are disabled.
        if (flage && OrgSettingUtil.Companion.getInstance().getEnableStudentEditGrade()) {
            rlGrade.setEnabled(true);
            rlGrade.requestFocus();
            rlGrade.setBackgroundResource(R.drawable.bg_radius_8dp_white_1dp_black15);
        } else if (flage) {
            rlGrade.clearFocus();
            rlGrade.setEnabled(true);
            rlGrade.setBackgroundResource(R.drawable.bg_radius_8dp_black04_1dp_black15);
        } else {
            rlGrade.clearFocus();
            rlGrade.setEnabled(false);
            rlGrade.setBackgroundResource(R.drawable.bg_radius_8dp_black04_1dp_black15);
        }

        if (flage && OrgSettingUtil.Companion.getInstance().getEnableStudentEditSchool()) {
            unlockInput(etSchool);
            rlSchool.setClickable(false);
            etSchool.requestFocus();
            rlSchool.setBackgroundResource(R.drawable.bg_radius_8dp_white_1dp_black15);
        } else {
            lockInput(etSchool);
            rlSchool.setClickable(flage);
            rlSchool.setBackgroundResource(R.drawable.bg_radius_8dp_black04_1dp_black15);
        }

        if (flage && OrgSettingUtil.Companion.getInstance().getEnableStudentEditEmail()) {
            unlockInput(etEmail);
            rlEmail.setClickable(false);
            etEmail.requestFocus();
            rlEmail.setBackgroundResource(R.drawable.bg_radius_8dp_white_1dp_black15);
        } else {
            lockInput(etEmail);
            rlEmail.setClickable(flage);
            rlEmail.setBackgroundResource(R.drawable.bg_radius_8dp_black04_1dp_black15);
        }

        if (flage && OrgSettingUtil.Companion.getInstance().getEnableStudentEditArea()) {
            rlArea.setEnabled(true);
            rlArea.requestFocus();
            // The positioning button is visible only when the area may be edited during edit mode.
            tvPositioning.setVisibility(View.VISIBLE);
            rlArea.setBackgroundResource(R.drawable.bg_radius_8dp_white_1dp_black15);
        } else if (flage){
            rlArea.clearFocus();
            rlArea.setEnabled(true);
            rlArea.setBackgroundResource(R.drawable.bg_radius_8dp_black04_1dp_black15);
            tvPositioning.setVisibility(View.GONE);
        }else {
            rlArea.clearFocus();
            rlArea.setEnabled(false);
            rlArea.setBackgroundResource(R.drawable.bg_radius_8dp_black04_1dp_black15);
            tvPositioning.setVisibility(View.GONE);
        }

        if (flage && OrgSettingUtil.Companion.getInstance().getEnableStudentEditHome()) {
            unlockInput(etHome);
            rlHome.setClickable(false);
            etHome.requestFocus();
            rlHome.setBackgroundResource(R.drawable.bg_radius_8dp_white_1dp_black15);
        } else {
            lockInput(etHome);
            rlHome.setClickable(flage);
            rlHome.setBackgroundResource(R.drawable.bg_radius_8dp_black04_1dp_black15);
        }
    }

    /**
     * Clears focus before disabling so a locked input does not keep the cursor or keyboard.
     */
    private void lockInput(EditText input) {
        input.clearFocus();
        input.setEnabled(false);
        input.setClickable(false);
        input.setLongClickable(false);
    }

    private void unlockInput(EditText input) {
        input.setClickable(true);
        input.setLongClickable(true);
        input.setEnabled(true);
    }

    /**
     * Quiet outside edit mode or when the field is allowed; otherwise it names the blocked field
     * in a toast.
     */
    private void rejectLockedInput(boolean enabled, int nameResId) {
        if (!isEditing() || enabled) {
            return;
        }
        // Removes the character in the replace call and surrounding whitespace from the label
        // before putting it into the message.
        String name = getString(nameResId).replace("　", "").trim();
        YXTLog.i(TAG, "edit blocked, field=" + name);
        ToastUtil.showShort(mContext, getString(R.string.profile_field_not_editable, name));
    }

    private void setFilter() {
        // 输入过滤器（去除回车换行符）
        InputFilter filter = (source, start, end, dest, dstart, dend) -> source.toString().replace("\r", "").replace("\n", "");
        for (EditText editText:list) {
            if (editText.getId() == etName.getId() || editText.getId() == etNick.getId()) {
                // Name and nickname keep the first filter they already carry and add the
                // line-break filter after it; the other inputs get only the line-break filter.
                editText.setFilters(new InputFilter[]{editText.getFilters()[0], filter});
            } else {
                editText.setFilters(new InputFilter[]{filter});
            }
        }
    }
}
