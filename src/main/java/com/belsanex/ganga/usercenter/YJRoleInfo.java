/*
 * Holds the game role data passed to submitRoleInfo, through getters and setters. Every field is
 * static, so all YJRoleInfo instances share one set of values: a setter called on any instance
 * changes what every other instance returns. Before any setter runs, roleType is 1 and the strings
 * are empty.
 */
package com.belsanex.ganga.usercenter;

/**
 * @description 用户角色信息
 *
 */
public class YJRoleInfo{
    /**
     * Any int is accepted; no range is checked here.
     */
    private static int   roleType = 1;                        //角色操作类型
    private static String  roleId = "";                       //游戏角色ID
    private static String  roleName = "";                     //游戏角色名
    private static String  roleLevel = "";                    //游戏角色等级
    private static String  serverId = "";                     //服务器ID
    private static String  serverName = "";                   //服务器名字
    private static String  partyName = "";                   //战盟
    private static String  roleVip = "";                     //游戏VIP等级
    private static String  roleBalance = "";                 //游戏货币余额
    
    
	public int getRoleType() {
		return roleType;
	}
	public void setRoleType(int roleType) {
		YJRoleInfo.roleType = roleType;
	}
	public  String getRoleId() {
		return roleId;
	}
	public void setRoleId( String roleId) {
		YJRoleInfo.roleId = roleId;
	}
	public  String getRoleName() {
		return roleName;
	}
	public void setRoleName( String roleName) {
		YJRoleInfo.roleName = roleName;
	}
	public  String getRoleLevel() {
		return roleLevel;
	}
	public void setRoleLevel( String roleLevel) {
		YJRoleInfo.roleLevel = roleLevel;
	}
	public  String getServerId() {
		return serverId;
	}
	public void setServerId( String serverId) {
		YJRoleInfo.serverId = serverId;
	}
	public  String getServerName() {
		return serverName;
	}
	public void setServerName( String serverName) {
		YJRoleInfo.serverName = serverName;
	}
	public  String getPartyName() {
		return partyName;
	}
	public void setPartyName( String partyName) {
		YJRoleInfo.partyName = partyName;
	}
	public  String getRoleVip() {
		return roleVip;
	}
	/**
	 * Declared static, so it can be called on the class itself; it writes the same shared field
	 * the instance getter reads.
	 */
	public static void setRoleVip( String roleVip) {
		YJRoleInfo.roleVip = roleVip;
	}
	public  String getRoleBalance() {
		return roleBalance;
	}
	public void setRoleBalance(String roleBalance) {
		YJRoleInfo.roleBalance = roleBalance;
	}


}
