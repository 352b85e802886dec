/*
 * Offers HTTP triggers under /activiesprod/popup for three refresh tasks: popup click-through
 * counting, the activity-type relation cache and popup click rates. Each handler runs its service
 * call synchronously and then returns a new ResultModel with nothing set on it, so the response
 * carries no data from the work done. An exception thrown by a service is not caught here and
 * propagates out of the handler.
 */
package com.zennerix.activitiesprod.timer;

import com.zennerix.activitiesprod.model.vo.PopupVo;
import com.zennerix.activitiesprod.timer.service.AdActivityService;
import com.zennerix.activitiesprod.timer.service.AdPopupClickrateService;
import com.zennerix.activitiesprod.timer.service.PopupCountService;
import com.zennerix.util.dto.ResultModel;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/activiesprod/popup")
public class PopupController {

    private static final Logger logger = Logger.getLogger(PopupController.class);

    @Autowired
    private PopupCountService service;

    @Autowired
    private AdActivityService adActivityService;

    @Autowired
    private AdPopupClickrateService adPopupClickrateService;

    @GetMapping(
            value = {"/update"},
            produces = {"application/json"}
    )
    public ResultModel <List <PopupVo>> getPopupByPosition() {
        ResultModel <List <PopupVo>> rs = new ResultModel <>();
        service.countPopupCTR();
        return rs;
    }

    @GetMapping(
            value = {"/updateActivityRelation"},
            produces = {"application/json"}
    )
    public ResultModel updateActivityRelation() {
        ResultModel rs = new ResultModel();
        // This is the same refresh that ActivityTypeRelationCacheJob runs every five minutes, and
        // nothing here coordinates with that job.
        adActivityService.updateActivityTypeRelationCache();
        return rs;
    }

    @GetMapping(
            value = {"/updatePopupClickRate"},
            produces = {"application/json"}
    )
    public ResultModel updatePopupClickRate() {
        ResultModel rs = new ResultModel();
        adPopupClickrateService.updatePopupClickRate();
        return rs;
    }
}
