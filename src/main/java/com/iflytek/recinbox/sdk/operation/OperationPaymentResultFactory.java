/*
 * Turns the text of a server response into a typed IOperationResult chosen by an OperationCode
 * value. The public entry point is obtain, which dispatches to private parsers. Each parser builds
 * an empty result object, copies retcode and desc from the top level, and then reads the nested
 * biz object for fields specific to that operation. The order and audio operations skip parsing
 * and return the raw text wrapped as a successful BasicInfo. The parsers catch and log JSON
 * errors, so they hand back a partly filled object instead of throwing.
 */
package com.iflytek.recinbox.sdk.operation;

import com.iflytek.recinbox.sdk.h5helper.GetPaymentInfo;
import com.iflytek.recinbox.sdk.h5helper.GetUrlItem;
import com.iflytek.recinbox.sdk.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取服务器返回结果工厂类
 */
public class OperationPaymentResultFactory {

    /**
     * Log tag passed to DebugLog whenever one of the parsers below catches an exception.
     */
    private static final String TAG = "OperationPaymentResultFactory";

    /**
     * Return code that getKeyClientInfo writes into every pass-through result, whatever the
     * response text actually contains.
     */
    public static final String STATUS_SUCCESS = "000000";

    /**
     * Holds no state; all work is done by the static methods, so creating an instance changes
     * nothing.
     */
    public OperationPaymentResultFactory() {
    }

    /**
     * 根据type返回不同的Result继承IOperationResult
     */
    public static IOperationResult obtain(int type, String result) {
        // Stays null when the input is null or empty, or when type matches no case below, so
        // callers must check for null.
        IOperationResult operationResult = null;
        if (null != result && result.length() > 0) {
            // Example: type login with
            // {"retcode":"000000","desc":"ok","biz":{"userid":"u1","sid":"s1"}} goes to
            // parseGetLogin and comes back as a LoginResultInfo with retcode 000000, desc ok,
            // userid u1 and sid s1.
            switch (type) {
                case OperationCode.uploadFile:
                    operationResult = getUploadFileResult(result);
                    break;
                case OperationCode.register:
                    operationResult = getRegister(result);
                    break;
                case OperationCode.verifycode:
                    operationResult = getVerifycode(result);
                    break;
                case OperationCode.login:
                    operationResult = getLogin(result);
                    break;
                case OperationCode.anonLogin:
                    // Anonymous login is handed to AnonLoginResult's own constructor with the raw
                    // text instead of going through a parser here.
                    operationResult = new AnonLoginResult(result);
                    break;
                case OperationCode.getPaymentList:
                    operationResult = getOrderListResult(result);
                    break;
                case OperationCode.getH5Url:
                    operationResult = getH5Result(result);
                    break;
                case OperationCode.getPaymentData:
                    operationResult = getPaymentData(result);
                    break;
                // createOrder through getOrderResult all share getKeyClientInfo, so for these
                // seven codes the response is wrapped, not parsed, and the caller receives the
                // whole text in desc.
                case OperationCode.createOrder:
                    operationResult = getKeyClientInfo(result);
                    break;
                case OperationCode.getOrder:
                    operationResult = getKeyClientInfo(result);
                    break;
                case OperationCode.getOrders:
                    operationResult = getKeyClientInfo(result);
                    break;
                case OperationCode.createAudio:
                    operationResult = getKeyClientInfo(result);
                    break;
                case OperationCode.getAudio:
                    operationResult = getKeyClientInfo(result);
                    break;
                case OperationCode.submitOrder:
                    operationResult = getKeyClientInfo(result);
                    break;
                case OperationCode.getOrderResult:
                    operationResult = getKeyClientInfo(result);
                    break;
                case OperationCode.getNotice:
                    // Notice and prompt responses both build a NoticeResultInfo from the raw text,
                    // so one result class serves two codes.
                    operationResult = new NoticeResultInfo(result);
                    break;
                case OperationCode.downloadFile:
                    // Download responses are parsed for retcode and desc plus the text field
                    // inside biz.
                    operationResult = getDownloadFileInfo(result);
                    break;
                case OperationCode.getPrompt:
                    operationResult = new NoticeResultInfo(result);
                    break;
            }
        }
        return operationResult;
    }


    /**
     * 获取服务器返回结果  上传文件信息
     */
    private static IOperationResult getUploadFileResult(String result) {
        // Each get* wrapper here delegates to its parse* method with no extra handling, so all
        // parsing rules live in the parse* methods.
        return parseUploadFileResult(result);
    }

    private static IOperationResult getH5Result(String result) {
        return parseGetH5Result(result);
    }

    private static IOperationResult getPaymentData(String result) {
        return parseGetPaymentResult(result);
    }

    private static IOperationResult getVerifycode(String result) {
        return parseGetVerifycode(result);
    }

    private static IOperationResult getLogin(String result) {
        return parseGetLogin(result);
    }

    private static IOperationResult getRegister(String result) {
        return parseGetRegister(result);
    }

    private static IOperationResult getKeyClientInfo(String result) {
        // Wraps the raw response without inspecting it. retcode is forced to STATUS_SUCCESS and
        // desc carries the full text. For example, {"retcode":"1"} still comes back with retcode
        // 000000 and that JSON string as its desc.
        BasicInfo info = new BasicInfo();
        info.setRetCode(STATUS_SUCCESS);
        info.setDesc(result);
        return info;
    }

    private static IOperationResult getOrderListResult(String result) {
        return parseOrderListResult(result);
    }

    private static UploadFileResultInfo parseUploadFileResult(String json) {
        // The result exists before the try, so a malformed response still returns this object,
        // holding whatever fields were set before the failure.
        UploadFileResultInfo resultInfo = new UploadFileResultInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // isNull is true both for an absent key and for an explicit JSON null, so in either
            // case the setter is skipped and the field keeps its default.
            if (!jsonObject.isNull(OperationTag.retcode)) {
                String retcode = jsonObject.getString(OperationTag.retcode);
                resultInfo.setRetCode(retcode);
            }

            if (!jsonObject.isNull(OperationTag.desc)) {
                String desc = jsonObject.getString(OperationTag.desc);
                resultInfo.setDesc(desc);
            }

            if (!jsonObject.isNull(OperationTag.biz)) {
                String biz = jsonObject.getString(OperationTag.biz);
                // biz is read as text and parsed again. Android's org.json getString turns a
                // nested object into its JSON text, so this accepts biz either as an object or as
                // an escaped JSON string. If that text is not a JSON object, the parse throws, but
                // retcode and desc are already set.
                JSONObject bizObject = new JSONObject(biz);
                // 服务器端单个文件的最大值
                if (!bizObject.isNull(OperationTag.maxupsize)) {
                    // Sizes and indexes are kept as the strings the server sent; getString turns a
                    // numeric value such as 2048 into "2048", so no number parsing happens here.
                    String maxupsize = bizObject.getString(OperationTag.maxupsize);
                    resultInfo.setMaxupsize(maxupsize);
                }

                //上传分块文件的大小
                if (!bizObject.isNull(OperationTag.blocksize)) {
                    String blocksize = bizObject.getString(OperationTag.blocksize);
                    resultInfo.setBlocksize(blocksize);
                }

                //订单id
                if (!bizObject.isNull(OperationTag.orderid)) {
                    String orderid = bizObject.getString(OperationTag.orderid);
                    resultInfo.setOrderid(orderid);
                }

                //最后上传分段的索引
                if (!bizObject.isNull(OperationTag.lastindex)) {
                    String lastindex = bizObject.getString(OperationTag.lastindex);
                    resultInfo.setLastindex(lastindex);
                }

                // uploadedsize is read independently of lastindex; either can be present without
                // the other.
                if (!bizObject.isNull(OperationTag.uploadedsize)) {
                    String uploadedsize = bizObject.getString(OperationTag.uploadedsize);
                    resultInfo.setUploadedsize(uploadedsize);
                }
            }

        } catch (Exception e) {
            DebugLog.d(TAG, "UploadFileResultInfo parse json error");
        }

        return resultInfo;
    }

    private static GetUrlResultInfo parseGetH5Result(String json) {
        // Same outer layout as the upload parser, but biz holds a pageinfo array of page entries
        // instead of flat fields.
        GetUrlResultInfo resultInfo = new GetUrlResultInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull(OperationTag.retcode)) {
                String retcode = jsonObject.getString(OperationTag.retcode);
                resultInfo.setRetCode(retcode);
            }

            if (!jsonObject.isNull(OperationTag.desc)) {
                String desc = jsonObject.getString(OperationTag.desc);
                resultInfo.setDesc(desc);
            }

            if (!jsonObject.isNull(OperationTag.biz)) {
                String biz = jsonObject.getString(OperationTag.biz);
                JSONObject bizObject = new JSONObject(biz);
                if (!bizObject.isNull(OperationTag.pageinfo)) {
                    // The list is filled locally and handed to resultInfo only after the loop. An
                    // element that is not an object throws and ends the loop, which leaves infos
                    // unset even for the items parsed before it.
                    List<GetUrlItem> infos = new ArrayList<GetUrlItem>();
                    String pageinfo = bizObject.getString(OperationTag.pageinfo);
                    JSONArray pageInfoJsonArray = new JSONArray(pageinfo);
                    int length = pageInfoJsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject modelJson = pageInfoJsonArray.getJSONObject(i);
                        // An item is added even when pageid, pageurl and pagetitle are all
                        // missing, so entries may hold only default values.
                        GetUrlItem model = new GetUrlItem();

                        if (!modelJson.isNull(OperationTag.pageid)) {
                            String pageid = modelJson.getString(OperationTag.pageid);
                            model.setPageid(pageid);
                        }

                        if (!modelJson.isNull(OperationTag.pageurl)) {
                            String pageurl = modelJson.getString(OperationTag.pageurl);
                            model.setPageurl(pageurl);
                        }

                        if (!modelJson.isNull(OperationTag.pagetitle)) {
                            String pagetitle = modelJson.getString(OperationTag.pagetitle);
                            model.setPagetitle(pagetitle);
                        }

                        infos.add(model);
                    }

                    // An empty pageinfo array leaves infos at whatever GetUrlResultInfo starts
                    // with, rather than setting an empty list.
                    if (!infos.isEmpty()) {
                        resultInfo.setInfos(infos);
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.d(TAG, "UploadFileResultInfo parse json error");
        }

        return resultInfo;
    }

    private static GetPaymentInfo parseGetPaymentResult(String json) {
        // GetPaymentInfo uses setRetcode, with a lower-case c, where the other result types use
        // setRetCode.
        GetPaymentInfo resultInfo = new GetPaymentInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull(OperationTag.retcode)) {
                String retcode = jsonObject.getString(OperationTag.retcode);
                resultInfo.setRetcode(retcode);
            }

            if (!jsonObject.isNull(OperationTag.desc)) {
                String desc = jsonObject.getString(OperationTag.desc);
                resultInfo.setDesc(desc);
            }

            if (!jsonObject.isNull(OperationTag.biz)) {
                String biz = jsonObject.getString(OperationTag.biz);
                JSONObject bizObject = new JSONObject(biz);
                // payinfo is stored as plain text; any structure inside it is left for the caller
                // to interpret.
                if (!bizObject.isNull(OperationTag.payinfo)) {
                    String payinfo = bizObject.getString(OperationTag.payinfo);
                    resultInfo.setPayinfo(payinfo);
                }
            }

        } catch (Exception e) {
            DebugLog.d(TAG, "UploadFileResultInfo parse json error");
        }

        return resultInfo;
    }

    private static DownloadFileInfo getDownloadFileInfo(String json) {
        // On a parse error the exception itself is logged, and the object is returned with
        // whatever retcode, desc or text was set before the failure.
        DownloadFileInfo downloadFileInfo = new DownloadFileInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (!jsonObject.isNull(OperationTag.retcode)){
                String retcode = jsonObject.getString(OperationTag.retcode);
                downloadFileInfo.setRetCode(retcode);
            }

            if (!jsonObject.isNull(OperationTag.desc)){
                String desc = jsonObject.getString(OperationTag.desc);
                downloadFileInfo.setDesc(desc);
            }

            if (!jsonObject.isNull(OperationTag.biz)){
                String biz = jsonObject.getString(OperationTag.biz);
                JSONObject bizObject = new JSONObject(biz);
                // text is taken only from inside biz; a top-level text key is ignored.
                if (!bizObject.isNull(OperationTag.text)){
                    String text = bizObject.getString(OperationTag.text);
                    downloadFileInfo.setText(text);
                }
            }
        }catch (Exception e){
            DebugLog.d(TAG,"",e);
        }
        return downloadFileInfo;
    }

    private static BasicInfo parseGetVerifycode(String result) {
        // Copies only retcode and desc from the top level into a BasicInfo.
        BasicInfo resultInfo = new BasicInfo();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.isNull(OperationTag.retcode)) {
                String retcode = jsonObject.getString(OperationTag.retcode);
                resultInfo.setRetCode(retcode);
            }

            if (!jsonObject.isNull(OperationTag.desc)) {
                String desc = jsonObject.getString(OperationTag.desc);
                resultInfo.setDesc(desc);
            }

            if (!jsonObject.isNull(OperationTag.biz)) {
            }

        } catch (Exception e) {
            DebugLog.d(TAG, "", e);
        }

        return resultInfo;
    }

    private static LoginResultInfo parseGetLogin(String result) {
        // userid and sid come from inside biz. If biz is missing, both stay at their defaults
        // while retcode and desc are still set.
        LoginResultInfo resultInfo = new LoginResultInfo();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.isNull(OperationTag.retcode)) {
                String retcode = jsonObject.getString(OperationTag.retcode);
                resultInfo.setRetCode(retcode);
            }

            if (!jsonObject.isNull(OperationTag.desc)) {
                String desc = jsonObject.getString(OperationTag.desc);
                resultInfo.setDesc(desc);
            }

            if (!jsonObject.isNull(OperationTag.biz)) {
                String biz = jsonObject.getString(OperationTag.biz);
                JSONObject bizObject = new JSONObject(biz);
                if (!bizObject.isNull(OperationTag.userid)) {
                    String userid = bizObject.getString(OperationTag.userid);
                    resultInfo.setUserid(userid);
                }
                // sid is read independently of userid, so a response carrying only one of them
                // still sets that one.
                if (!bizObject.isNull(OperationTag.sid)) {
                    String sid = bizObject.getString(OperationTag.sid);
                    resultInfo.setSid(sid);
                }
            }

        } catch (Exception e) {
            DebugLog.d(TAG, "", e);
        }

        return resultInfo;
    }

    private static BasicInfo parseGetRegister(String result) {
        // Like the verify-code parser, this copies only retcode and desc into a BasicInfo.
        BasicInfo resultInfo = new BasicInfo();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.isNull(OperationTag.retcode)) {
                String retcode = jsonObject.getString(OperationTag.retcode);
                resultInfo.setRetCode(retcode);
            }

            if (!jsonObject.isNull(OperationTag.desc)) {
                String desc = jsonObject.getString(OperationTag.desc);
                resultInfo.setDesc(desc);
            }

            if (!jsonObject.isNull(OperationTag.biz)) {
            }

        } catch (Exception e) {
            DebugLog.d(TAG, "", e);
        }

        return resultInfo;
    }

    private static OrderListResultInfo parseOrderListResult(String result) {
        // Builds two lookups keyed by audio name, one to order id and one to order status, from
        // the orderlist array inside biz.
        OrderListResultInfo resultInfo = new OrderListResultInfo();
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (!jsonObject.isNull(OperationTag.retcode)) {
                String retcode = jsonObject.getString(OperationTag.retcode);
                resultInfo.setRetCode(retcode);
            }

            if (!jsonObject.isNull(OperationTag.desc)) {
                String desc = jsonObject.getString(OperationTag.desc);
                resultInfo.setDesc(desc);
            }

            if (!jsonObject.isNull(OperationTag.biz)) {
                String biz = jsonObject.getString(OperationTag.biz);
                JSONObject bizObject = new JSONObject(biz);
                if (!bizObject.isNull(OperationTag.orderlist)) {
                    String orderlist = bizObject.getString(OperationTag.orderlist);
                    JSONArray list = new JSONArray(orderlist);
                    // Every element must be an object. The first one that is not throws and ends
                    // the loop, but map entries added for earlier items are kept.
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        // An item goes into the order map only when it has both audioname and
                        // orderid, and into the status map only when it has both audioname and
                        // orderstatus. One item can therefore land in one map, both or neither.
                        // For example, {"audioname":"a.wav","orderstatus":"2"} adds a.wav -> 2 to
                        // the status map only.
                        if (!item.isNull(OperationTag.audioname) && !item.isNull(OperationTag.orderid)) {
                            String audioName = item.getString(OperationTag.audioname);
                            String orderid = item.getString(OperationTag.orderid);
                            resultInfo.addOrderHashMap(audioName, orderid);
                        }
                        if (!item.isNull(OperationTag.audioname) && !item.isNull(OperationTag.orderstatus)) {
                            String audioName = item.getString(OperationTag.audioname);
                            String orderstatus = item.getString(OperationTag.orderstatus);
                            resultInfo.addStatusHashMap(audioName, orderstatus);
                        }
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.d(TAG, "", e);
        }

        return resultInfo;
    }

}
