package cn.briretix.yxt.base.model.event;

import java.util.List;

import cn.briretix.yxt.http.bean.filecommon.FileCommon;
import cn.briretix.yxt.http.model.CommonFileEntity;

/** Files chosen in the doc center for the page that asked to quote them: pad or phone models. */
public class DataCenterMultiSelectEvent {
    private final List<FileCommon> padFiles;
    private final List<CommonFileEntity> phoneFiles;

    public DataCenterMultiSelectEvent(List<FileCommon> padFiles, List<CommonFileEntity> phoneFiles) {
        this.padFiles = padFiles;
        this.phoneFiles = phoneFiles;
    }

    public List<FileCommon> getPadFiles() {
        return padFiles;
    }

    public List<CommonFileEntity> getPhoneFiles() {
        return phoneFiles;
    }
}
