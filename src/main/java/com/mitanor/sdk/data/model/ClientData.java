/*
 * Collects device, network, SIM, location and list details of the client as public fields and
 * turns them into the JSON body for upload. A caller fills the fields and then passes the object
 * to getClientJOSNobj, which copies all 30 fields into a new JSONObject under fixed keys. Nothing
 * else reads or changes the fields.
 */
package com.mitanor.sdk.data.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端数据情况
 */
@SuppressWarnings("unused")
public class ClientData {
    public String language; // 语言
    public String osVersion; // 系统版本
    public String platform; // 客户端平台名
    public String resolution; // 分辨率
    public String network; // 客户端网络
    public String phonetype; // 设备类型
    public String version; // 版本号
    /**
     * Kept as a String, so the timestamp is sent exactly as given and never converted to a number.
     */
    public String time; // 上传时间的时间戳
    public String deviceId; // 设备id
    public String locId;
    public String appId; // 应用Id
    public String devicename; // 手机名称
    public String wifimac; // wifi mac地址
    public String btmac; // 蓝牙mac地址
    /**
     * The only non-string field, so it is always written as a JSON boolean, even when false.
     */
    public boolean havebt; // 是否有蓝牙
    public String longitude; // 经度
    public String latitude; // 纬度
    public String imei1; // 手机卡1的设备号
    public String imsi1; // 手机卡1的sim卡号
    public String imei2; // 手机卡2的设备号
    public String imsi2; // 手机卡2的sim卡号
    public String phone1; // 手机1号码
    public String phone2; // 手机2号码
    public String simSerialNumber1; // 手机卡1的ICCID
    public String simSerialNumber2; // 手机卡2的ICCID
    public String voiceMailNumber1; // 手机卡1的语音信箱号码
    public String voiceMailNumber2; // 手机卡2的语音信箱号码
    public String userIdList; // 用户id列表
    public String gameIdList; // 游戏Id列表
    public String wifiInfo; // wifi列表

    /**
     * 获取上传所需的JSONObject对象
     */
    public static JSONObject getClientJOSNobj(ClientData data) {
        // A new object per call; nothing is cached between calls.
        JSONObject mJsonObj = new JSONObject();
        try {
            // org.json removes a key when put is given null, so any String field left unset is
            // left out of the output rather than sent as null. data itself must not be null: the
            // first field read would throw a NullPointerException, which the catch below does not
            // handle.
            mJsonObj.put("osVersion", data.osVersion);
            mJsonObj.put("platform", data.platform);
            mJsonObj.put("language", data.language);
            // Most keys are snake_case (deviceId goes out as device_id) but osVersion keeps its
            // Java name, so check each key on its own when renaming.
            mJsonObj.put("device_id", data.deviceId);
            mJsonObj.put("loc_id", data.locId);
            mJsonObj.put("app_id", data.appId);
            mJsonObj.put("resolution", data.resolution);
            mJsonObj.put("phone_type", data.phonetype);
            mJsonObj.put("network", data.network);
            mJsonObj.put("time", data.time);
            mJsonObj.put("version", data.version);

            mJsonObj.put("device_name", data.devicename);
            mJsonObj.put("wifi_mac", data.wifimac);
            mJsonObj.put("have_bt", data.havebt);
            mJsonObj.put("bt_mac", data.btmac);
            mJsonObj.put("latitude", data.latitude);
            mJsonObj.put("longitude", data.longitude);

            mJsonObj.put("imei1", data.imei1);
            mJsonObj.put("imsi1", data.imsi1);
            mJsonObj.put("imei2", data.imei2);
            mJsonObj.put("imsi2", data.imsi2);
            mJsonObj.put("phone1", data.phone1);
            mJsonObj.put("phone2", data.phone2);
            mJsonObj.put("sim_serial_number1", data.simSerialNumber1);
            mJsonObj.put("sim_serial_number2", data.simSerialNumber2);
            mJsonObj.put("voice_mail_number1", data.voiceMailNumber1);
            mJsonObj.put("voice_mail_number2", data.voiceMailNumber2);

            mJsonObj.put("user_id_list", data.userIdList);
            mJsonObj.put("game_id_list", data.gameIdList);
            mJsonObj.put("wifi_info", data.wifiInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Never null; at worst the object is partly filled or empty.
        return mJsonObj;
    }
}
