/*
 * Parses a game role from JSON by running the base parse and then overwriting fields from
 * pepper_-prefixed keys. When a key is absent or JSON null, roleId, roleName and zoneName keep
 * what the base parse set, level, zone and vip fall back to "1", and partyName falls back to a
 * no-guild text.
 */
package com.pelnono.sdk;

import com.pelnono.sdk.vo.Pepper_GameRoleInfoVo;

import org.json.JSONObject;

public class PepperGameRole extends Pepper_GameRoleInfoVo {
	private static final long serialVersionUID = -97301685230611136L;

	@Override
	public void parseJson(JSONObject obj) {
		super.parseJson(obj);
		if (!obj.isNull("pepper_roleId")) {

			this.roleId = getString(obj, "pepper_roleId");
		}
		if (!obj.isNull("pepper_roleName")) {

			this.roleName = getString(obj, "pepper_roleName");
		}
		if (!obj.isNull("pepper_roleLevel")) {

			this.roleLevel = getString(obj, "pepper_roleLevel");
		} else {
			this.roleLevel = "1";
		}
		if (!obj.isNull("pepper_zoneId")) {

			this.zoneId = getString(obj, "pepper_zoneId");
		} else {
			this.zoneId = "1";
		}
		if (!obj.isNull("pepper_zoneName")) {

			this.zoneName = getString(obj, "pepper_zoneName");
		}
		if (!obj.isNull("pepper_vip")) {

			this.vip = getString(obj, "pepper_vip");
		} else {
			this.vip = "1";
		}
		if (!obj.isNull("pepper_partyName")) {

			this.partyName = getString(obj, "pepper_partyName");
		
		} else {
			this.partyName = "无帮派";
		}
		
	}

}
