/*
 * Names JSON keys as string constants. The result factory reads retcode, desc and biz at the top
 * level of every response it parses, and reads the upload, page, payment, download, login and
 * order keys inside biz. Interface fields are implicitly public, static and final, so they can be
 * used as OperationTag.x from anywhere, or unqualified by a class that implements the interface.
 * JSON keys are case-sensitive and several constant names differ from their values, so what counts
 * on the wire is the value, not the name.
 */
package com.iflytek.recinbox.sdk.operation;

/**
 * 操作时描述字段常量
 */
public interface OperationTag {

    public static final String request = "request";

    public static final String cmd = "cmd";

    public static final String base = "base";

    public static final String param = "param";


    public static final String clientInfo = "clientInfo";

    /**
     * The key is "package", a Java keyword that cannot serve as a field name.
     */
    public static final String packageName = "package";

    public static final String sign = "sign";

    /**
     * From Aid through Version the constant names mix upper and lower case, but each value is all
     * lower case.
     */
    public static final String Aid = "aid";

    public static final String IMEI = "imei";

    public static final String IMSI = "imsi";

    public static final String Caller = "caller";

    public static final String osid = "osid";

    public static final String Ua = "ua";

    public static final String Version = "version";

    /**
     * The login parser reads this key from inside biz, next to userid.
     */
    public static final String sid = "sid";

    public static final String count = "count";

    public static final String ap = "ap";

    public static final String usedapp = "usedapp";

    public static final String df = "df";


    /**
     * The name and the value differ: the key read or written is "downfrom".
     */
    public static final String downloadFrom = "downfrom";

    public static final String isAuto = "isauto";

    /**
     * The key is "rdmcode", not the constant's name.
     */
    public static final String randomCode = "rdmcode";

    public static final String appid = "appid";

    public static final String log = "log";

    public static final String uid = "uid";

    public static final String os = "os";

    public static final String username = "username";

    public static final String password = "password";

    /**
     * Nickname, EMail and Sex are capitalised as names, while their keys are lower case.
     */
    public static final String Nickname = "nickname";

    public static final String EMail = "email";

    public static final String Sex = "sex";

    public static final String appType = "apptype";

    public static final String starttime = "starttime";

    public static final String endtime = "endtime";

    public static final String searchText = "searchtext";

    public static final String usetime = "usetime";

    /**
     * Same value as type further down, so both constants name the one key "type".
     */
    public static final String Type = "type";

    public static final String Mode = "mode";

    public static final String Info = "info";

    public static final String Contact = "contact";

    public static final String Number = "number";

    public static final String result = "result";

    public static final String day = "day";

    public static final String baseurl ="baseurl";

    /**
     * The key is "search_url", with an underscore, unlike the constant's camel-case name.
     */
    public static final String searchUrl = "search_url";

    public static final String userinfo = "userinfo";
    public static final String code ="code";

    public static final String regfrom ="regfrom";

    public static final String tokenid ="tokenid";
    public static final String adstitle ="adstitle";
    public static final String adscontent = "adscontent";

    public static final String needupdate = "needupdate";
    public static final String updateinfo = "updateinfo";
    public static final String downloadurl = "downloadurl";
    public static final String updateversion = "updateversion";
    public static final String updatedetail = "updatedetail";

    public static final String grayctrl = "grayctrl";

    public static final String forbidtime = "forbidtime";

    /**
     * descinfo here and descInfo further down are different keys, because JSON lookups are
     * case-sensitive.
     */
    public static final String descinfo = "descinfo";
    public static final String dictURL = "dicturl";

    public static final String sysmsg = "sysmsg";

    public static final String descInfo = "descInfo";
    public static final String categoryid = "categoryid";

    public static final String haschild = "haschild";
    public static final String categorytype = "categorytype";

    public static final String name = "name";

    public static final String receiver = "receiver";

    /**
     * Every parser in the result factory reads this key at the top level and copies it into the
     * result's desc.
     */
    public static final String desc = "desc";


    public static final String sms = "sms";

    public static final String title = "title";
    public static final String noticebartitle = "noticebartitle";
    public static final String content = "content";
    /**
     * The key keeps its underscore, so it differs from content.
     */
    public static final String content_lose = "content_lose";

    public static final String marktitle = "marktitle";
    public static final String markcontent = "markcontent";
    public static final String feeUrl = "feeurl";
    public static final String feeType = "feetype";
    public static final String feeDesc ="feedesc";


    public static final String total = "total";

    public static final String time = "time";

    public static final String language = "language";

    public static final String recommend = "recommend";
    public static final String linkurl = "linkurl";
    public static final String toptitle ="toptitle";
    /**
     * The key is "logourl", although the constant is named logo.
     */
    public static final String logo = "logourl";
    /**
     * Unlike most values here, this key is camel case: "hrefText".
     */
    public static final String hrefText = "hrefText";
    public static final String rdtitle = "rdtitle";

    public static final String rddesc = "rddesc";

    public static final String rdlinkurl = "rdlinkurl";

    public static final String downfromname = "downfromname";

    public static final String downfromdesc = "downfromdesc";

    public static final String abouttitle = "abouttitle";

    public static final String resolution = "resolution";

    /**
     * The key is the lower-case "skinid".
     */
    public static final String skinId = "skinid";

    public static final String skin = "skin";

    public static final String id = "id";

    public static final String filename = "filename";

    public static final String author = "author";

    public static final String imglinkurl = "imglinkurl";

    public static final String upgradeinfo = "upgradeinfo";
    public static final String oplog = "oplog";
    public static final String opcode = "opcode";

    public static final String focus = "focus";

    public static final String subfocus = "subfocus";

    public static final String status = "status";

    public static final String action = "action";
    public static final String operation = "operation";
    public static final String object = "object";

    public static final String category = "category";

    public static final String datetime = "datetime";
    public static final String date = "date";

    public static final String landmark = "landmark";

    public static final String rawtext = "rawtext";

    /**
     * A separate key from biz; the factory's parsers read only biz.
     */
    public static final String biz_result = "biz_result";

    public static final String tip = "tip";

    public static final String channel = "channel";

    public static final String message = "message";

    public static final String sdkversion = "sdkversion";

    public static final String brand = "brand";

    public static final String fingerprint = "fingerprint";

    public static final String codename = "codename";

    public static final String incremental = "incremental";
    public static final String url = "url";

    public static final String model = "model";

    public static final String childtype = "childtype";

    public static final String config = "config";

    public static final String adapt = "adapt";

    public static final String configlist = "configlist";
    public static final String lg = "lg";

    public static final String value = "value";

    public static final String key = "key";

    public static final String apn = "apn";

    public static final String pver = "pver";

    /**
     * 用户的id
     */
    public static final String userid = "userid";

    public static final String pageversion = "pageversion";

    /**
     * 音频名称
     */
    public static final String audioname = "audioname";

    /**
     * 音频大小
     */
    public static final String audiosize = "audiosize";

    /**
     * 音频时长
     */
    public static final String audiotime = "audiotime";

    /**
     * 音频地址
     */
    public static final String audioaddr = "audioaddr";

    /**
     * 音频标题
     */
    public static final String audiotitle = "audiotitle";

    /**
     * 服务器端单个文件的最大值
     */
    public static final String maxupsize = "maxupsize";

    /**
     * 上传分块文件的大小
     */
    public static final String blocksize = "blocksize";

    /**
     * 最后上传的文件块索引
     */
    public static final String lastindex = "lastindex";

    /**
     * 已经上传文件的大小
     */
    public static final String uploadedsize = "uploadedsize";

    /**
     * 是否为最后一块
     */
    public static final String islast = "islast";

    /**
     * 上传分块的序列号
     */
    public static final String blockindex = "blockindex";

    /**
     * 密钥客户端的参数
     */
    public static final String kc_audioId = "audioId";

    /**
     * The kc_ keys use camel case (audioId, blockIndex, isLastBlock), so they do not match
     * audioid, blockindex and islast in this interface.
     */
    public static final String kc_blockIndex = "blockIndex";

    public static final String kc_isLastBlock = "isLastBlock";

    public static final String kc_encrypt = "encrypt";

    /**
     * 订单id
     */
    public static final String orderid = "orderid";

    /**
     * 服务器返回码
     */
    public static final String retcode = "retcode";

    /**
     * The factory reads this nested object as text and parses it again to reach the fields
     * specific to each operation.
     */
    public static final String biz = "biz";

    public static final String propmdesc = "propmdesc";

    /**
     * Lower-case audioid is a different key from the camel-case audioId in kc_audioId.
     */
    public static final String audioid = "audioid";

    /**
     * H5地址中pageinfo标签
     */
    public static final String pageinfo = "pageinfo";

    /**
     * pageid, pageurl and pagetitle are read from each element of the pageinfo array in an H5
     * response.
     */
    public static final String pageid = "pageid";
    public static final String pageurl = "pageurl";
    public static final String pagetitle = "pagetitle";

    /**
     * Found inside biz of a payment response and stored as a plain string.
     */
    public static final String payinfo = "payinfo";
    /**
     * Found inside biz of a download response.
     */
    public static final String text = "text";
    /**
     * Duplicates Type; both constants hold "type".
     */
    public static final String type = "type";
    public static final String phone = "phone";
    public static final String aeskey = "aeskey";
    public static final String authfrom = "authfrom";
    public static final String verifycode = "verifycode";
    public static final String authcode = "authcode";

    /**
     * 订单列表类型
     */
    public static final String listtype = "listtype";

    /**
     * 最后订单id
     */
    public static final String lastorderid = "lastorderid";

    /**
     * 订单列表
     */
    public static final String orderlist = "orderlist";

    /**
     * 订单状态
     */
    public static final String orderstatus = "orderstatus";

    public static final String actionid = "actionid";
    public static final String typeid = "typeid";
    public static final String msgid = "msgid";
    public static final String actionparams = "actionparams";
    public static final String messages = "messages";
}
