/*
 * First screen of creating a class: it collects a class name and an optional remark, then passes
 * both to TCreateGroupDateFragment in a new container opened for result. The name field rejects
 * emoji and other symbol input through two input filters, while a watcher shows the remark's
 * length. When the next screen returns a true close flag, this screen's activity is finished as
 * well.
 */
package com.briretix.student.lib.clazz.create;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.briretix.yxt.base.base.BaseActivity;
import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.global.FragmentContainerBuilder;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.util.logger.YXTLog;

import com.briretix.student.lib.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *Description:   创建班级的第一步, 填写班级信息
 */

public class TCreateGroupNameFragment extends BaseWebViewFragment implements View.OnClickListener {

    private static final String TAG = TCreateGroupNameFragment.class.getCanonicalName();

    EditText groupName;
    EditText groupRemarks;
    /**
     * Set in both onAttach and onCreate; used as the Context for building the next screen.
     */
    Context context;
    View view;

    @Override
    public String getName() {
        return "新建班级";
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        YXTLog.d(TAG, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_create_group_name, container, false);
        final View rlBack = view.findViewById(R.id.rlBack);
        // Header views are optional in the layout, so each is used only if found.
        if (rlBack != null){
            rlBack.setVisibility(View.VISIBLE);
            rlBack.setOnClickListener(this);
        }
        final View headerTitle = view.findViewById(R.id.headerTitle);
        if (headerTitle != null){
            ((TextView)headerTitle).setText(getText(R.string.create_class));
        }
        // Unlike the header views, group_add is used without a check, so the layout must contain
        // it.
        view.findViewById(R.id.group_add).setOnClickListener(this);
         groupName = (EditText) view.findViewById(R.id.group_name);
         // 设置过滤器,过滤掉emoji和其他符号
        setInputFilter();

        groupRemarks = (EditText) view.findViewById(R.id.group_remarks);
        final TextView group_remarks_number = (TextView) view.findViewById(R.id.group_remarks_number);
        // 为备注输入框添加监听器
        groupRemarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recounts after every edit; e.g. a remark of seven characters shows 7/25.
                group_remarks_number.setText(s.length() + "/25");
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        context = c;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rlBack) {
            getActivity().finish();
        } else if (id == R.id.group_add) {
            // 检验数据合法性
            if (!TextUtils.isEmpty(groupName.getText().toString().trim().replaceAll("\n", "").replaceAll("\r", ""))){
                // The name passed on keeps its leading and trailing spaces; only CR and LF
                // characters are removed.
                String className = groupName.getText().toString().replaceAll("\n","").replaceAll("\r", "");
                String remark = groupRemarks.getText().toString();
                FragmentContainerBuilder fragmentContainerBuilder = new FragmentContainerBuilder(context);
                fragmentContainerBuilder.putExtra("no_title_bar", Boolean.valueOf(true));
                fragmentContainerBuilder.putExtra("fragment_content_class", TCreateGroupDateFragment.class);
                fragmentContainerBuilder.putExtra(TCreateGroupDateFragment.GroupName_Extra, className);
                fragmentContainerBuilder.putExtra(TCreateGroupDateFragment.GroupDescription_Extra, remark);
                // Request code 0 is the value the result listener below checks for.
                fragmentContainerBuilder.startForResult(0);
                ((BaseActivity) getActivity()).setListener((requestCode, resultCode, data) -> {
                    if (data == null)
                        return;
                    if (requestCode == 0) {
                        boolean b = data.getExtras().getBoolean("close");
                        if (b)
                            getActivity().finish();
                    }
                });
            }else{
                //请输入班级名称
                ToastUtil.showShort(getActivity(), R.string.group_err_no_name);
                return;
            }
        }
    }

    private void setInputFilter() {
        //限制不能输入emoji表情和其他符号
        InputFilter[] filters = {
                new InputFilter() {
                    // Matches surrogate pairs whose high half is D83C or D83D, plus single
                    // characters from U+2600 to U+27FF.
                    Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        Matcher emojiMatcher = emoji.matcher(source);
                        // Returning an empty string rejects the whole inserted chunk, so pasting
                        // text with one emoji drops the entire paste; null keeps the input
                        // unchanged.
                        if (emojiMatcher.find()) {
                            return "";
                        }
                        return null;
                    }
                },
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Rejects any insertion containing a surrogate or an OTHER_SYMBOL
                        // character, which also catches symbols outside the pattern's ranges.
                        for (int i = start; i < end; i++) {
                            int type = Character.getType(source.charAt(i));

                            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                                return "";
                            }
                        }
                        return null;
                    }
                }};
        // setFilters replaces any filters already on the field, such as a length limit set in the
        // layout.
        groupName.setFilters(filters);
    }
}
