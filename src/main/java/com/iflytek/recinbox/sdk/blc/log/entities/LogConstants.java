/*
 * Shared constants for log text: the ";" and ":" separators used by IflyBaseLog.toString, result
 * values "1" and "0", priority levels, and the keys and fixed values of operation statistics
 * fields. Interface fields are implicitly public static final, so the explicit modifiers on the
 * priorities change nothing. PRIORITY_LOW, PRIORITY_MIDDLE and PRIORITY_REALTIME equal
 * IflyBaseLog's MIN, NORM and MAX priorities; PRIORITY_HIGH (4) has no counterpart there but lies
 * within the range setPriority accepts. Key constants name a field and value constants what it can
 * hold, as d_duration with its five range buckets; i_audiosource and i_mode hold keys spelled with
 * a d_ prefix.
 */
package com.iflytek.recinbox.sdk.blc.log.entities;

/**
 * 常量接口
 * 
 *
 */
public interface LogConstants {
	/**
	 * 分隔符'；'
	 */
	String LOG_SPLIT_SYMBOL_VERTICAL = ";";
	/**
	 * 分隔符':'
	 */
	String LOG_SPLIT_SYMBOL_COLON = ":";
	/*****************************************************************************************
	 * 操作统计相关字段
	 ****************************************************************************************/
	/**
	 * 成功
	 */
	String RESULT_SUCCESS = "1";
	/**
	 * 失败
	 */
	String RESULT_FAILURE = "0";
	/**
	 *  低优先级
	 */
	public static final int PRIORITY_LOW=1;
	/**
	 *  一般优先级
	 */
	public static final int PRIORITY_MIDDLE=3;
	/**
	 *  高优先级
	 */
	public static final int PRIORITY_HIGH=4;
	/**
	 * 实时优先级
	 */
	public static final int PRIORITY_REALTIME=5;
	/*****************************************************************************************
	 * 操作统计相关字段
	 ****************************************************************************************/

	/**
	 * 主账号
	 */
	String i_sid = "i_sid";
	/**
	 * 操作结果:1表示成功,0表示失败
	 */
	String d_result = "d_result";
	/**
	 * 添加标记:d_tag_name+0|1
	 */
	String c_addtag = "c_addtag";
	/**
	 * 是否拒绝来电:1表示系统拒接,0表示接听
	 */
	String d_callreject = "d_callreject";
	/**
	 * 启动类型:1表示其他应用的跳转,2表示提醒栏的跳转,3表示主动启动
	 */
	String d_launchtype = "d_launchtype";
	/**
	 * 表示应用的跳转
	 */
	String home = "home";
	/**
	 * 表示提醒栏的跳转
	 */
	String notification = "notification";
	/**
	 * 录音时长,分为五类from_0_to_15,from_15_to_45,from_45_to_90,from_90_to_150,over_than_150
	 */
	String d_duration = "d_duration";
	/**
	 * 0~15s
	 */
	String from_0_to_15 = "from_0_to_15";
	/**
	 * 15~45s
	 */
	String from_15_to_45 = "from_15_to_45";
	/**
	 * 45~90
	 */
	String from_45_to_90 = "from_45_to_90";
	/**
	 * 90~150
	 */
	String from_90_to_150 = "from_90_to_150";
	/**
	 * 超过150s
	 */
	String over_than_150 = "over_than_150";
	/**
	 * 录音来源:1表示录音机,2表示通话录音
	 */
	String i_audiosource = "d_audiosource";
	/**
	 * auto先录音后转写,manual 先转写后录音
	 */
	String i_mode = "d_mode";
	/**
	 * 转化的按钮的标记
	 */
	String c_seg_trans = "c_seg_trans";
	/**
	 * 点击复制
	 */
	String c_seg_copy = "c_seg_copy";
	/**
	 * 点击查看
	 */
	String c_seg_click = "c_seg_click";
	/**
	 * 点击回放
	 */
	String c_total_seg_click_play = "c_total_seg_click_play";
	/**
	 * 点击暂停
	 */
	String c_total_seg_click_pause = "c_total_seg_click_pause";
	/**
	 * 点击上一条通话录音
	 */
	String c_pre_seg_click = "c_pre_seg_click";
	/**
	 * 点击下一条通话录音
	 */
	String c_next_seg_click = "c_next_seg_click";
	/**
	 * 点击语速的播放
	 */
	String c_click_speed_play = "c_click_speed_play";
	/**
	 * 分享:qq,mm(微信),friend(微信朋友圈),sinaweibo,sendurl,export,exportwav,exportamr(原始录音文件)
	 */
	String d_target = "d_target";
	/**
	 * qq
	 */
	String qq = "qq";
	/**
	 * 微信合成文件
	 */
	String mm = "mm";
	/**
	 * 微信朋友圈
	 */
	String friend = "friend";	
	/**
	 * 新浪微博
	 */
	String sinaweibo = "sinaweibo";
	/**
	 * 发送连接
	 */
	String sendurl = "sendurl";
	/**
	 * 输出wav\txt\网址\amr\mp4
	 */
	String export = "export";
	/**
	 * 只输出wav
	 */
	String exportwav = "exportwav";
	/**
	 * 只输出mp4
	 */
	String exportmp4 = "exportmp4";
	/**
	 * 只输出txt
	 */
	String exporttxt = "exporttxt";
	/**
	 * 生成连接
	 */
	String exportlink = "exportlink";
	/**
	 * 只输出amr
	 */
	String exportamr = "exportamr";
	/**
	 * 任务类型:是导入时单导还是多导singletype,batchtype
	 */
	String d_entry_type = "d_entry_type";
	/**
	 * 单导
	 */
	String singletype = "singletype";
	/**
	 * 多导
	 */
	String batchtype = "batchtype";
	/**
	 * 输出格式:file:write 原文件/wav/mp4/dpz;share:sendlink 网址/filezip/wav/txt/amr/mp4 压缩包大小
	 */
	String d_target_format = "d_target_format";
	/**
	 * 压缩包的容量
	 */
	String d_target_package = "d_target_package";
	/**
	 * 压缩包数据的大小
	 */
	String d_zip_size = "d_zip_size";
	/**
	 * 声通应用
	 */
	String usedapp = "usedapp";
	/**
	 * sd1 ,sd0 存储空间的设置
	 */
	String d_sdcard_path = "d_sdcard_path";
	/**
	 * sd1 代表外部存储
	 */
	String outersdcard = "outersdcard";
	/**
	 * sd0 代表内部存储
	 */
	String internalsdcare = "internalsdcare";
	/**
	 * true,false 当存储空间在外部需要点击外部存储空间
	 */
	String d_sdcard_external = "d_sdcard_external";
	/**
	 * 存储到外部
	 */
	String d_sdcard_external_true = "true";
	/**
	 * 存储到内部
	 */
	String d_sdcard_external_false = "false";
	/**
	 * open 后台使用数据
	 */
	String d_setting_behind_ui_item = "d_setting_behind_ui_item";
	/**
	 * open 不要弹出通知界面
	 */
	String d_setting_start_by_notification_item = "d_setting_start_by_notification_item";
	/**
	 * open 录音暂停
	 */
	String d_setting_start_call_recorder_item = "d_setting_start_call_recorder_item";
	/**
	 * open 转写后录音开启不断点
	 */
	String d_setting_auto_stt = "d_setting_auto_stt";
	/**
	 * open 通话时拒绝
	 */
	String d_setting_call_reject = "d_setting_call_reject";
	/**
	 * 开启
	 */
	String open = "open";
	/**
	 * 关闭
	 */
	String close = "close";
	/**
	 * 上一条录音
	 */
	String d_seg_bg = "d_seg_bg";
	/**
	 * 下一条录音
	 */
	String d_seg_ed = "d_seg_ed";
	/**
	 * 1,2,3 录音状态0:失败, 1:等待中, 2:处理中, 3:已结束
	 */
	String d_order_status = "d_order_status";
	/**
	 * list 列表界面中的每一条录音
	 */
	String d_entry = "d_entry";
	/**
	 * 列表
	 */
	String list = "list";
	/**
	 * 回放
	 */
	String playback = "playback";
	/**
	 * 右上角的标题按钮
	 */
	String title = "title";
	/**
	 * auto自动
	 */
	String auto = "auto";
	/**
	 * manual手动
	 */
	String manual = "manual";
	/**
	 * 转写时长
	 */
	String d_time_length = "d_time_length";
	/**
	 * 转写引擎
	 */
	String d_engine = "d_engine";
	/**
	 * Value for the d_engine field naming the cloud transcription engine.
	 */
	String cloud = "cloud";
	/**
	 * Value for the d_engine field naming the local engine.
	 */
	String local = "local";
	


}
