/*
 * Adds further user fields on top of BaseUserBean and extends its Parcel layout. writeToParcel
 * lets the base class write its 16 values first, then appends 24 of its own. The Parcel
 * constructor mirrors this by calling super(in) before its own reads, so both halves must stay in
 * step. tags, client_type and client_type_text are not part of the parcel, so a copy rebuilt from
 * a Parcel has them null. Every setter is a plain assignment with no effect on other fields.
 */
package com.zalverio.conversation.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.ixnelin.moment.entity.TagTemp;

import java.util.List;

@Keep
public class ExtUserBean extends BaseUserBean implements Parcelable {
    private String nid;
    private String phone;
    private boolean is_friend;
    private String account_state;
    private String ip;
    private String code;
    private String token;
    private String timestamp;
    private String client_type;
    private String client_type_text;
    /**
     * This is separate from the inherited isChecked; each flag has its own accessors and its own
     * parcel slot.
     */
    private boolean isSelected = false; // 是否选中
    private int resource; //来源
    private String push_name;
    private String operation;
    private String qrcode;
    private String user_remark;

    /**
     * The list is held by reference: getTags returns it and setTags stores the caller's list, so
     * changes made on either side show through.
     */
    private List<TagTemp> tags;

    private int local;
    private int clear_msg;

    /**
     * BaseUserBean has no name, remarks or is_disturb fields, so these add new state. remarks here
     * is distinct from the inherited remark.
     */
    private String name;
    private String remarks;
    private int identity;
    private String msg;
    private int is_disturb; // 消息免打扰
    private boolean is_allow;
    private int is_pclogin; //登录端

    private boolean isGroupMenu;

    public String getAccount_state() {
        return account_state;
    }

    public int getClear_msg() {
        return clear_msg;
    }

    public String getClient_type() {
        return client_type;
    }

    public String getClient_type_text() {
        return client_type_text;
    }

    public String getCode() {
        return code;
    }

    public int getIdentity() {
        return identity;
    }

    public String getIp() {
        return ip;
    }

    public int getIs_disturb() {
        return is_disturb;
    }

    public int getIs_pclogin() {
        return is_pclogin;
    }

    public int getLocal() {
        return local;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public String getNid() {
        return nid;
    }

    public String getOperation() {
        return operation;
    }

    public String getPhone() {
        return phone;
    }

    public String getPush_name() {
        return push_name;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getResource() {
        return resource;
    }

    public List<TagTemp> getTags() {
        return tags;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    public String getUser_remark() {
        return user_remark;
    }

    public boolean isGroupMenu() {
        return isGroupMenu;
    }

    public boolean isIs_allow() {
        return is_allow;
    }

    public boolean isIs_friend() {
        return is_friend;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAccount_state(String account_state) {
        this.account_state = account_state;
    }

    public void setClear_msg(int clear_msg) {
        this.clear_msg = clear_msg;
    }

    public void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    public void setClient_type_text(String client_type_text) {
        this.client_type_text = client_type_text;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGroupMenu(boolean groupMenu) {
        isGroupMenu = groupMenu;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIs_allow(boolean is_allow) {
        this.is_allow = is_allow;
    }

    public void setIs_disturb(int is_disturb) {
        this.is_disturb = is_disturb;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public void setIs_pclogin(int is_pclogin) {
        this.is_pclogin = is_pclogin;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPush_name(String push_name) {
        this.push_name = push_name;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setResource(int resource) {
        this.resource = resource;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTags(List<TagTemp> tags) {
        this.tags = tags;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }

    /**
     * 数据转成到Parcel里面
     * 读取的顺序要和写入的顺序一致
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This call must come first, because the base constructor reads its 16 values from the
        // start of the parcel, so base data has to precede these 24.
        super.writeToParcel(dest, flags);
        dest.writeString(nid);
        dest.writeString(phone);
        dest.writeString(account_state);
        dest.writeString(ip);
        dest.writeString(code);
        dest.writeString(token);
        dest.writeString(timestamp);
        // The parcel order differs from the field declaration order, since is_friend is declared
        // before isSelected but written after it; only this sequence and the constructor's reads
        // must agree.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (is_friend ? 1 : 0));
        dest.writeByte((byte) (isGroupMenu ? 1 : 0));
        dest.writeInt(resource);
        dest.writeString(push_name);
        dest.writeString(operation);
        dest.writeString(qrcode);
        dest.writeString(user_remark);
        dest.writeInt(local);
        dest.writeInt(clear_msg);
        dest.writeString(name);
        dest.writeString(remarks);
        dest.writeInt(identity);
        dest.writeString(msg);
        dest.writeInt(is_disturb);
        dest.writeByte((byte) (is_allow ? 1 : 0));
        dest.writeInt(is_pclogin);
    }

    /**
     * This hides BaseUserBean.CREATOR, so unparcelling by this class finds this field and builds
     * an ExtUserBean that reads all 40 values.
     */
    public static final Creator<ExtUserBean> CREATOR = new Creator<ExtUserBean>() {

        @Override
        public ExtUserBean createFromParcel(Parcel source) {
            return new ExtUserBean(source);
        }

        @Override
        public ExtUserBean[] newArray(int size) {
            return new ExtUserBean[size];
        }
    };


    public ExtUserBean(Parcel in) {
        // super(in) consumes the first 16 values. The reads below must then match writeToParcel
        // one for one; for example, the three booleans come back as bytes in the order isSelected,
        // is_friend, isGroupMenu.
        super(in);
        nid = in.readString();
        phone = in.readString();
        account_state = in.readString();
        ip = in.readString();
        code = in.readString();
        token = in.readString();
        timestamp = in.readString();
        isSelected = (in.readByte() != 0);
        is_friend = (in.readByte() != 0);
        isGroupMenu = (in.readByte() != 0);
        resource = in.readInt();
        push_name = in.readString();
        operation = in.readString();
        qrcode = in.readString();
        user_remark = in.readString();
        local = in.readInt();
        clear_msg = in.readInt();
        name = in.readString();
        remarks = in.readString();
        identity = in.readInt();
        msg = in.readString();
        is_disturb = in.readInt();
        is_allow = in.readByte() != 0;
        is_pclogin = in.readInt();
    }

    @Override
    public int describeContents() {
        // The result matches the base class because the added parcel values are only strings, ints
        // and bytes.
        return 0;
    }

    /**
     * This runs BaseUserBean's no-arg constructor, so country_type starts at 1 and every field
     * declared here starts at its Java default.
     */
    public ExtUserBean() {
    }
}
