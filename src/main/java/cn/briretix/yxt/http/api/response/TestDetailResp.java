/*
 * Answer of groupExamDetail: the results of one page and how many there are in all.
 */
package cn.briretix.yxt.http.api.response;

import java.util.ArrayList;
import java.util.List;

public class TestDetailResp {
    public List<TestDetail> res = new ArrayList<>();
    public int total;
}
