/*
 * Turns a teacher-group list response into entities. As a side effect it collects teacher ids,
 * shows an empty-state view, or shows a network-error toast.
 */
package com.briretix.student.lib.clazz.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.http.model.TeacherGroupEntity;

import com.google.gson.Gson;
import com.briretix.student.lib.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParse {
    /**
     * The list is filled only when code is 0; any other code, or a missing one (read as -1), shows
     * a toast and returns an empty list. On malformed JSON the exception is printed, and the
     * method returns the entries parsed before the error.
     */
    public static List<TeacherGroupEntity> parseTeacherGroupEntityJson(String response, TextView noDataTv, HashSet<Integer> teacherSet, Activity activity) {
        List<TeacherGroupEntity> list = new ArrayList<>();
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.optInt("code", -1) == 0) {
                JSONArray jsonArray = responseObject.optJSONArray("obj");
                if (jsonArray == null) {
                    // Accepts both response shapes: obj as an array, or obj as an object holding a
                    // list array.
                    JSONObject objObject = responseObject.optJSONObject("obj");
                    jsonArray = objObject == null ? null : objObject.optJSONArray("list");
                }
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A new Gson is built for each element, and each element is converted back to
                    // a JSON string before being mapped.
                    TeacherGroupEntity teacherGroupEntity = new Gson().fromJson(jsonArray.get(i).toString(), TeacherGroupEntity.class);
                    list.add(teacherGroupEntity);
                    if (teacherSet != null) {
                        // Being a set, teacherSet keeps each teacher id only once, even across
                        // groups.
                        teacherSet.add(teacherGroupEntity.getTeacherId());
                    }
                }
                // This only ever shows the empty view and never hides it, so the caller must reset
                // it before a reload.
                if (noDataTv != null && jsonArray.length() == 0) {
                    noDataTv.setVisibility(View.VISIBLE);
                }
            } else {
                ToastUtil.showLong(activity, R.string.dialog_content_network_err);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


}
