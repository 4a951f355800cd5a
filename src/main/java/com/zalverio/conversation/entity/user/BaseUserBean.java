/*
 * Holds a user's profile fields and flattens them into an Android Parcel so the bean can move
 * between components. writeToParcel emits 16 values in a fixed order, the Parcel constructor reads
 * them back in that order, and CREATOR routes unparcelling into that constructor. ExtUserBean
 * writes its own values after these, so this sequence is the prefix of every subclass parcel.
 * setChecked and setIsChecked write the same flag, which isChecked and getIsChecked both read.
 */
package com.zalverio.conversation.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class BaseUserBean implements Parcelable {

    private String uid; //用户id
    private String nickname; //用户昵称
    private String avatar;
    private String remark; //用户备注名
    private String sign;
    private String sortLetters; //拼音
    private String username;
    private String letter; //拼音
    private boolean isChecked = false;
    private int role; //身份
    /**
     * This starts at 1 under both public constructors; only the Parcel constructor replaces it.
     */
    private int country_type = 1;//国籍

    private String qiniu_url_1;
    private String qiniu_url_2;

    private int is_assistant;
    private String state;//账号状态
    private int logout_timestamp;//注销账号时间

    public String getAvatar() {
        return avatar;
    }

    public int getCountry_type() {
        return country_type;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public int getIs_assistant() {
        return is_assistant;
    }

    public String getLetter() {
        return letter;
    }

    public int getLogout_timestamp() {
        return logout_timestamp;
    }

    public String getNickname() {
        return nickname;
    }

    public String getQiniu_url_1() {
        return qiniu_url_1;
    }

    public String getQiniu_url_2() {
        return qiniu_url_2;
    }

    public String getRemark() {
        return remark;
    }

    public int getRole() {
        return role;
    }

    public String getSign() {
        return sign;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public String getState() {
        return state;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setCountry_type(int country_type) {
        this.country_type = country_type;
    }

    public void setIsChecked(boolean checked) {
        isChecked = checked;
    }

    public void setIs_assistant(int is_assistant) {
        this.is_assistant = is_assistant;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public void setLogout_timestamp(int logout_timestamp) {
        this.logout_timestamp = logout_timestamp;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setQiniu_url_1(String qiniu_url_1) {
        this.qiniu_url_1 = qiniu_url_1;
    }

    public void setQiniu_url_2(String qiniu_url_2) {
        this.qiniu_url_2 = qiniu_url_2;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * This copies into letter as well, but setLetter leaves sortLetters alone, so
     * setSortLetters("b") followed by setLetter("c") leaves the two different.
     */
    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
        this.letter = sortLetters;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 数据转成到Parcel里面
     * 读取的顺序要和写入的顺序一致
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Position matters here, not names. ExtUserBean appends its values after the last one
        // written here, so inserting, removing or reordering a line shifts every later read in
        // both classes.
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(remark);
        dest.writeString(sign);
        dest.writeString(sortLetters);
        dest.writeString(username);
        dest.writeString(letter);
        // The flag travels as byte 1 or 0, and the reader treats any non-zero byte as true.
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeInt(role);
        dest.writeInt(country_type);
        dest.writeString(qiniu_url_1);
        dest.writeString(qiniu_url_2);
        dest.writeInt(is_assistant);
        dest.writeString(state);
        dest.writeInt(logout_timestamp);
    }


    /**
     * Android finds this static field by the name CREATOR when unparcelling; newArray supplies
     * typed arrays.
     */
    public static final Creator<BaseUserBean> CREATOR = new Creator<BaseUserBean>() {

        @Override
        public BaseUserBean createFromParcel(Parcel source) {
            return new BaseUserBean(source);
        }

        @Override
        public BaseUserBean[] newArray(int size) {
            return new BaseUserBean[size];
        }
    };


    /**
     * These reads must match writeToParcel's order and types exactly. ExtUserBean calls this
     * constructor first, which leaves the Parcel positioned at its own values.
     */
    public BaseUserBean(Parcel in) {
        uid = in.readString();
        nickname = in.readString();
        avatar = in.readString();
        remark = in.readString();
        sign = in.readString();
        sortLetters = in.readString();
        username = in.readString();
        letter = in.readString();
        isChecked = (in.readByte() != 0);
        role = in.readInt();
        country_type = in.readInt();
        qiniu_url_1 = in.readString();
        qiniu_url_2 = in.readString();
        is_assistant = in.readInt();
        state = in.readString();
        logout_timestamp = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no file descriptors.
        return 0;
    }

    /**
     * Every field keeps its default here, with country_type 1 and isChecked false.
     */
    public BaseUserBean() {

    }

    /**
     * letter is assigned directly instead of through setSortLetters, so sortLetters stays null;
     * isChecked, country_type (1), is_assistant and the fields not listed here keep their
     * defaults.
     */
    public BaseUserBean(String uid, String nickname, String avatar, String remark, String sign, String username,
                        String letter, int role, String state, int logout_timestamp) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.remark = remark;
        this.sign = sign;
        this.username = username;
        this.letter = letter;
        this.role = role;
        this.state = state;
        this.logout_timestamp = logout_timestamp;
    }
}
