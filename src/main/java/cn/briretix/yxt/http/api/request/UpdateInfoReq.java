/*
 * Request for editing user profile items: each MODIFY_* flag selects one string field, and both
 * constructors route every value through setValue into that field. Fields whose flag is never
 * passed stay null, so one request can carry a single item or a batch. Flags 0 to 8 are handled;
 * any other flag is dropped without error.
 */
package cn.briretix.yxt.http.api.request;

import java.util.List;

public class UpdateInfoReq extends BasicReq {

    /** 修改姓名 */
    public static final int MODIFY_NAME = 0;

    /**
     * Flags 1 and 2, email and school, are handled by setValue like the documented ones.
     */
    public static final int MODIFY_EMAIL = 1;

    public static final int MODIFY_SCHOOL = 2;

    /** 修改电话 */
    public static final int MODIFY_MOBILE = 3;

    /** 修改年级 */
    public static final int MODIFY_GRADE = 4;

    /** 修改密码 */
    public static final int MODIFY_PASSWORD = 5;

    /** 修改地区 */
    public static final int MODIFY_CITY = 6;

    /** 状态 */
    public static final int MODIFY_STATE = 7;

    /** 昵称 */
    public static final int MODIFY_NICKNAME = 8;


    /** 姓名 */
    public String name;

    /** 电子邮件 */
    public String email;

    /** 学校 */
    public String school;

    /** 电话号码 */
    public String mobile;

    /** 年级 */
    public String grade;

    /** 密码 */
    public String password;

    /** 市 */
    public String city;

    /** 省 */
    public String state;

    /** 昵称 */
    public String nickName;

    /**
     * Single-item form that sets exactly one field, e.g. ("x", MODIFY_GRADE) leaves only grade set
     * to "x".
     */
    public UpdateInfoReq(String value, int modifyFlag) {
        setValue(value, modifyFlag);
    }

    /**
     * Pairs values.get(i) with modifyFlags.get(i) up to values.size(), so modifyFlags must be at
     * least as long or get throws; if two entries share a flag the later value wins, e.g. values
     * [a, b] with flags [0, 0] leaves name = b.
     */
    public UpdateInfoReq(List<String> values, List<Integer> modifyFlags) {
        for (int i = 0; i < values.size(); i++) {
            setValue(values.get(i), modifyFlags.get(i));
        }
    }

    /**
     * 设置需要更改的项目值
     * @param value 更改项目的值
     * @param modifyFlag 更改项目的标识
     * @see #MODIFY_NAME
     * @see #MODIFY_MOBILE
     * @see #MODIFY_GRADE
     * @see #MODIFY_PASSWORD
     * @see #MODIFY_CITY
     * @see #MODIFY_STATE
     */
    private void setValue(String value, int modifyFlag) {
        // The value is stored as given, so a null value leaves the chosen field null.
        switch (modifyFlag) {
            case MODIFY_NAME:
                name = value;
                break;

            case MODIFY_EMAIL:
                email = value;
                break;

            case MODIFY_SCHOOL:
                school = value;
                break;

            case MODIFY_MOBILE:
                mobile = value;
                break;

            case MODIFY_GRADE:
                grade = value;
                break;

            case MODIFY_PASSWORD:
                password = value;
                break;

            case MODIFY_CITY:
                city = value;
                break;

            case MODIFY_STATE:
                state = value;
                break;

            case MODIFY_NICKNAME:
                nickName = value;
                break;

            default:
                break;
        }
    }
}
