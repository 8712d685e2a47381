/*
 * Holds eight role fields as strings, all starting as "". parseJson fills them from a JSONObject
 * keyed by the unprefixed names. There are no setters, so apart from subclasses, which see the
 * protected fields, parseJson is the only way the values change.
 */
package com.pelnono.sdk.vo;

import com.pelnono.sdk.base.utils.ParseBaseVo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 游戏角色信息, read from the JSON the game passes to setExtData.
 */
public class Pepper_GameRoleInfoVo extends ParseBaseVo implements Serializable {

	/**
	 * Kept constant so serialized instances still deserialize after the class changes. Changing it
	 * makes existing serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 4829711645360391277L;

	protected String _id = "";
	protected String roleId = "";
	protected String roleName = "";
	protected String roleLevel = "";
	protected String zoneId = "";
	protected String zoneName = "";
	protected String vip = "";
	protected String partyName = "";

	@Override
	public void parseJson(JSONObject obj) {
		// Absent or JSON-null keys keep their current values.
		try {
			// Calling parseJson again merges: keys missing from the new object keep the values
			// from the earlier call.
			if (!obj.isNull("_id")) {
				this._id = getString(obj, "_id");
			}
			if (!obj.isNull("roleId")) {
				this.roleId = getString(obj, "roleId");
			}
			if (!obj.isNull("roleName")) {
				this.roleName = getString(obj, "roleName");
			}
			if (!obj.isNull("roleLevel")) {
				this.roleLevel = getString(obj, "roleLevel");
			}
			if (!obj.isNull("zoneId")) {
				this.zoneId = getString(obj, "zoneId");
			}
			if (!obj.isNull("zoneName")) {
				this.zoneName = getString(obj, "zoneName");
			}
			if (!obj.isNull("vip")) {
				this.vip = getString(obj, "vip");
			}
			if (!obj.isNull("partyName")) {
				this.partyName = getString(obj, "partyName");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String get_id() {
		return _id;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getZoneId() {
		return zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public String getVip() {
		return vip;
	}

	public String getPartyName() {
		return partyName;
	}

}
