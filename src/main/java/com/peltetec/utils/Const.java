/*
 * Collects the fixed values the app shares across its code: the server base address, the relative
 * path segment of each server request, string keys for the current user and for sharing and task
 * messages, the numeric success code, and paging defaults. The fields hold no state and need no
 * call order. The base address ends with a slash and no path segment starts with one, so plain
 * concatenation gives a full address; for example, BASE_URL plus LOGIN_URI yields the base address
 * followed by login.
 */
package com.peltetec.utils;

/**
 * Every field is a static final primitive or string set from a literal, so each is a compile-time
 * constant that Java copies into the classes that read it; after changing a value, recompile those
 * classes too or they keep the old one. The paging pair means the first load asks for page 1 with
 * 10 items, so page 3 would cover items 21 to 30 if the caller steps the page by one.
 */
public class Const {
	//打包服务器
	public static final String BASE_URL = "https://dev.wallet-app.example/app/";

	//current user 
	public static final String CURRENT_USER = "current_user";
	//微信分享appName
	public static final String SHARE_NAME = "PelteTec";
	
	//成功的code值 code=1表示成功
	public static final int succeed_code = 1;
	
	//普通注册请求URI
	public static final String REGIST_URI ="regist" ;
	//普通登录请求URI
	public static final String LOGIN_URI = "login";
	//第一次登陆完善用户信息接口URI
	public static final String IMPROVE_USER_INFO_URI = "mUserInfo";
	//注册或登陆成功刷新当前用户数据所请求URI
	public static final String CURRENT_USER_INFO_URI = "currentUserInfo";
	//获取云盘列表
	public static final String CLOUD_TYPE_LIST_URI = "cloudTypeList";
	//授权请求URI
	public static final String AUTHORIZE_URL_URI = "grant";
	//上传头像所请求URI
	public static final String UPLOAD_HEAD_IMAGE_URI = "uploadHeadImage";
	//修改昵称请求URI
	public static final String MODIFY_NICK_NAME_URI  = "mUserName";
	//根据昵称和手机号查询用户请求URI
	public static final String USERS_BY_NAME_URI = "usersByName";
	//上传手机联系人URI
	public static final String SYNCH_PHONE_CONTACT_URI = "synchPhoneContact";
	//请求添加好友URI
	public static final String REQUEST_FRIEND_URI = "requestFriend";
	//获取好友列表URI
	public static final String REQUEST_FRIEND_LIST_URI = "requestFriendList";
	//请求环信用户资料URI
	public static final String GET_USERINFO_URI = "huanXinUserInfo";
	/**确认添加好友URI**/
	public static final String CONFIRM_FRIEND_URI = "confirmFriend";
	/**关闭授权URI**/
	public static final String CANCEL_GRANT_DISK_URI = "cancelGrant";
	/**修改密码请求URI**/
	public static final String MODIFY_PASSWORD_URI = "mPassword";
	/**修改手机号码请求URI**/
	public static final String MODIFY_PHONE_NUMBER_URI = "mPhone";
	/**上传用户的手机信息**/
	public static final String VISITORBYDEVICE_URI = "visitorByDevice";
	
	//我的云盘URI
	public static final String MINE_CLOUD_DISK_URI = "myCloud";
	//云盘文件列表URI
	public static final String CLOUD_DISK_FILE_LIST_URI = "fileList";
	//任务文件列表URI
	public static final String TASK_FILE_LIST_URI = "cmTaskFileList";
	//分享文件列表URI
	public static final String SHARE_FILE_LIST_URI = "shareFileList";
	//转存文件URI
	public static final String FORWARD_TO_SAVE_URI = "storeShareFile";
	//确认分享我的文件URI
	public static final String SHARE_MY_FILE_URI = "shareMyFile";
	//获取任务列表URI
	public static final String TASK_LIST_URI = "cmTaskList";
	//任务操作功能URI
	public static final String TASK_OPTION_URI = "cmTaskOption";
	//新建文件夹URI
	public static final String NEW_FOLDER_URI = "newFolder";
	//上传请求URI
	public static final String UPLOAD_URI = "upload";
	//获取分享所有文件URI
	public static final String GET_SHARE_ALL_FILE_URI = "shareToAllFile";
	//移动文件URI
	public static final String MOVE_FILE_URI = "moveFile";
	//重命名文件URI
	public static final String RENAME_FILE_URI = "renameFile";
	//删除文件请求URI
	public static final String DELETE_FILE_URI = "delFile";

	//开始下载 开始上传 增加一条task
	public static final String START_DISK= "StartDisk";
	//需要上传到的目标盘任务
	public static final String TARGET_DISK = "TargetDisk";
	/**关闭文本框授权后在列表中删除云盘的消息**/
	public static final String CHAT_AUTH_CLOUD_DISKS = "ChatAuthCloudDisks";
	

	//每次加载多少条数据
	public static final int pageCount = 10;
	//起始页码
	public static final int pageNum = 1;
}
