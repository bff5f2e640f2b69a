/*
 * Result holder that adds a list of GetUrlItem entries to the BasicInfo fields; the list is stored
 * and returned as given and stays null until setInfos is called.
 */
package com.iflytek.recinbox.sdk.operation;

import com.iflytek.recinbox.sdk.h5helper.GetUrlItem;

import java.util.List;

public class GetUrlResultInfo extends BasicInfo
{
    private List<GetUrlItem> infos;
    
    public List<GetUrlItem> getInfos()
    {
        return infos;
    }

    public void setInfos(List<GetUrlItem> infos)
    {
        this.infos = infos;
    }
}
