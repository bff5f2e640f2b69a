package com.iflytek.recinbox.sdk.h5helper;

/**
 * Key names read by RecordInfoParser. Changing a string here changes which JSON field is read, so
 * it must match what the page sends.
 */
public interface RecordInfoTag {


        // fileId
        String fileId = "fileId";
        // filePath
        String filePath = "filePath";
        // 创建时间
        String date = "date";
        // 描述
        String desc = "desc";
        // 录音标题
        String title = "title";
        // 地址
        String address = "address";
        // 录音时长
        String duration = "duration";
        // 录音类型
        String type = "type";
        // 录音状态
        String status = "status";
        // call name
        String callName = "callName";
        // call number
        String callNumber = "callNumber";
        // ringDuration
        String ringDuration = "ringDuration";
        //orderid
        String orderid = "orderid";
    }
