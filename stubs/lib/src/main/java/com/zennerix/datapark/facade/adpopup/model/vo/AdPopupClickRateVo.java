package com.zennerix.datapark.facade.adpopup.model.vo;

import java.io.Serializable;

/**
 * Stand-in for the datapark report facade (another team's service): a popup's open and click page views
 */
public class AdPopupClickRateVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long clickpv;

    private Long openpv;

    public Long getClickpv() {
        return clickpv;
    }

    public void setClickpv(Long clickpv) {
        this.clickpv = clickpv;
    }

    public Long getOpenpv() {
        return openpv;
    }

    public void setOpenpv(Long openpv) {
        this.openpv = openpv;
    }
}
