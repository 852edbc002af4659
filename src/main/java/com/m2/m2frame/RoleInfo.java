/*
 * Holds a game role's server, identity, guild and level details as strings with defaults, fills
 * them from a JSON string and writes a subset back out. The constructor overwrites a field only
 * when its key is present, so absent keys and malformed input leave the defaults shown on each
 * field. toJson emits only the server, role and cpUid fields.
 */
package com.m2.m2frame;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 角色信息类
 */

public class RoleInfo {
    /**
     * 区服id
     */
    public String serverId = "";

    /**
     * 区服名称
     */
    public String serverName = "";
    /**
     * 角色id
     */
    public String roleId = "";
    /**
     * 角色名
     */
    public String roleName = "";
    /**
     * 角色等级
     */
    public String roleLevel = "";
    /**
     * 角色创建时间，如果没有请传”0”
     */
    public String roleCreateTime = "0";

    /**
     * 开发者uid，没有可为空
     */
    public String cpUid = "";

    /**
     * 行为：进入区服, 角色升级，角色创建,玩家登录，角色登出，进入游戏
     */
    public String gameAction = "";

    /**
     * 军团名称
     */
    public String guildName = "无";

    /**
     * 团id，没有请传"0"
     */
    public String guildId = "0";

    /**
     * 军团职位名称
     */
    public String guildTitleName = "无";

    /**
     * 军团职位ID，没有请传"0"
     */
    public String guildTitleId = "0";

    /**
     * 性别
     */
    public String gender = "无";

    /**
     * VIP等级
     */
    public String vipLevel = "0";

    /**
     * 好友关系列表
     */
    public String friends = "";

    /**
     * 战斗力
     */
    public String power = "0";


    /**
     * String codes for gameAction, one per action listed on that field, plus GUIDE_COMPLETE as a
     * seventh.
     */
    public interface GameAction {
        String ENTER_SERVER = "1";        //进入区服
        String LEVEL_UP = "2";            //角色升级
        String CREATE_ROLE = "3";        //角色创建
        String LOGIN = "4";              //玩家登陆
        String ROLE_LOGOUT = "5";        //角色登出
        String ENTER_GAME = "6";         //进入游戏
        String GUIDE_COMPLETE = "7";     //引导完成
    }

    /**
     * Reads fifteen keys; gender has no key here and always keeps "无".
     */
    public RoleInfo(String json) {
        try {
            // If json isn't a valid object this throws, and every field keeps its initial value
            // because none has been assigned yet.
            JSONObject obj = new JSONObject(json);
            serverId = safeGetString(obj, "serverId", serverId);
            serverName = safeGetString(obj, "serverName", serverName);
            roleId = safeGetString(obj, "roleId", roleId);
            roleName = safeGetString(obj, "roleName", roleName);
            roleLevel = safeGetString(obj, "roleLevel", roleLevel);
            roleCreateTime = safeGetString(obj, "roleCreateTime", roleCreateTime);
            cpUid = safeGetString(obj, "cpUid", cpUid);
            gameAction = safeGetString(obj, "gameAction", gameAction);
            vipLevel = safeGetString(obj, "vipLevel", vipLevel);
            guildName = safeGetString(obj, "guildName", guildName);
            guildId = safeGetString(obj, "guildId", guildId);
            guildTitleId = safeGetString(obj, "guildTitleId", guildTitleId);
            guildTitleName = safeGetString(obj, "guildTitleName", guildTitleName);
            friends = safeGetString(obj, "friends", friends);
            power = safeGetString(obj, "power", power);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns obj's value for key, or strVal when the key is absent or getString fails; for
     * example, a missing "vipLevel" yields "0".
     */
    private String safeGetString(JSONObject obj, String key, String strVal) {
        try {
            if (obj.has(key)) {
                strVal = obj.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strVal;
    }

    /**
     * Only seven fields are written: serverId, serverName, roleId, roleName, roleLevel,
     * roleCreateTime and cpUid. The guild, vip, friends, power, gender and gameAction values are
     * not in the result.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("serverId", serverId);
            obj.put("serverName", serverName);
            obj.put("roleId", roleId);
            obj.put("roleName", roleName);
            obj.put("roleLevel", roleLevel);
            obj.put("roleCreateTime", roleCreateTime);
            obj.put("cpUid", cpUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }
}
