/*
 * Flattens recognition results into a JSON array of {"w": text, "c": confidence} objects, one per
 * slot, across all results in order. Slots whose first text is the sentence start marker, or ends
 * with the sentence end marker, are removed first. That removal changes the caller's own slot
 * lists.
 */
package com.iflytek.recinbox.sdk.aitalk.impl;

import com.iflytek.recinbox.sdk.aitalk.entity.AitalkResult;
import com.iflytek.recinbox.sdk.aitalk.entity.AitalkSlot;
import com.iflytek.recinbox.sdk.log.Logging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AitalkResultUtil {

    private final static String TAG = "Record_AitalkResultUtil";

    /**
     * Null input gives null. A result with no slot list contributes nothing, and a slot that fails
     * to serialise is skipped.
     */
    public static JSONArray getSmsResult(ArrayList<AitalkResult> result){
        if (null == result) {
            return null;
        }
        
        JSONArray jsonArray = new JSONArray();
        
        List<AitalkSlot> slotList = null;
        for (int i = 0; i < result.size(); i++) {
            slotList = result.get(i).mSlotList;
            if (null != slotList) {
                removeInvalidSlot(slotList);
                
                for (int j = 0; j < slotList.size(); j++) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // Only the first candidate text of each slot is kept.
                        jsonObject.put("w", slotList.get(j).mItemTexts[0]);
                        jsonObject.put("c", slotList.get(j).mConfidence);
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            
        }
        Logging.e(TAG, "---------->result : " + jsonArray.toString());
        return jsonArray;
    }
    
    private static void removeInvalidSlot(List<AitalkSlot> slot_list){
        
        String tag_begin = "<s>";
        String tag_end = "</s>";
        if (null == slot_list) {
            return;
        }
        
        int count = slot_list.size();
        AitalkSlot slot;
        // Walks from the end so that removing index i does not shift the slots still to be
        // checked.
        for (int i = count -1; i >=0; i--) {
            slot = slot_list.get(i);
            if(tag_begin.equals(slot.mItemTexts[0]) ||
                    (slot.mItemTexts[0].endsWith(tag_end))){
                slot_list.remove(i);
            }
        }
    }
}
