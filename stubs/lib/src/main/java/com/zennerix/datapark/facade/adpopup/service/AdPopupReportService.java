package com.zennerix.datapark.facade.adpopup.service;

import com.zennerix.datapark.facade.adpopup.model.dao.AdpopupReportDao;
import com.zennerix.datapark.facade.adpopup.model.vo.AdPopupClickRateVo;
import com.zennerix.util.dto.ResultModel;

import java.util.Map;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * Stand-in for the datapark report facade (another team's service), reached by Feign at the setting datapark.url:
 * each popup's open and click page views between two dates, both included.
 */
@FeignClient(name = "datapark", url = "${datapark.url}")
public interface AdPopupReportService {

    @RequestMapping(method = RequestMethod.POST, value = "/adpopup/popupClickPvUv")
    ResultModel<Map<Long, AdPopupClickRateVo>> popupClickPvUv(@RequestBody AdpopupReportDao adpopupReportDao);
}
