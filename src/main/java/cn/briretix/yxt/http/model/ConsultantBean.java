/*
 * A course consultant as the consultant page shows them: name, WeChat id and QR code, and a
 * guide text shown instead of the default title.
 */
package cn.briretix.yxt.http.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Getters only, so the four values are fixed once constructed; any of them may be null, which
 * Parcel's writeString and readString carry through as null.
 */
public class ConsultantBean implements Parcelable {
    private String nickName;
    private String wechatNumber;
    private String wechatQrCode;
    private String guide;

    public ConsultantBean(String nickName, String wechatNumber, String wechatQrCode, String guide) {
        this.nickName = nickName;
        this.wechatNumber = wechatNumber;
        this.wechatQrCode = wechatQrCode;
        this.guide = guide;
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them (nickName, wechatNumber,
     * wechatQrCode, guide); changing one order without the other shifts every later field into the
     * wrong slot.
     */
    protected ConsultantBean(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getNickName() {
        return nickName;
    }

    public String getWechatNumber() {
        return wechatNumber;
    }

    public String getWechatQrCode() {
        return wechatQrCode;
    }

    public String getGuide() {
        return guide;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor above.
        dest.writeString(nickName);
        dest.writeString(wechatNumber);
        dest.writeString(wechatQrCode);
        dest.writeString(guide);
    }

    @Override
    public int describeContents() {
        // Zero because no field is a file descriptor.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild beans from a parcel, and newArray serves
     * typed arrays of them.
     */
    public static final Creator<ConsultantBean> CREATOR = new Creator<ConsultantBean>() {
        @Override
        public ConsultantBean createFromParcel(Parcel in) {
            return new ConsultantBean(in);
        }

        @Override
        public ConsultantBean[] newArray(int size) {
            return new ConsultantBean[size];
        }
    };
}
