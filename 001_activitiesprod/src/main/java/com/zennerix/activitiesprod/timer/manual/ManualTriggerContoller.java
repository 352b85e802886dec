/*
 * Exposes a GET endpoint, /manual/cacheAllActivityTypeRelation, that prints a marker line to
 * standard output and then asks AdActivityService to rebuild the cache of activity-type relations;
 * it returns no body.
 */
package com.zennerix.activitiesprod.timer.manual;

import com.zennerix.activitiesprod.timer.service.AdActivityService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 手动触发操作
 */
@RequestMapping("/manual")
@RestController
public class ManualTriggerContoller {

    @Autowired
    private AdActivityService adActivityService;

    /**
     * 更新活动类型和活动关系
     */
    @RequestMapping(value = "/cacheAllActivityTypeRelation", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public void cacheAllActivityTypeRelation() {
        System.out.println("cacheAllActivityTypeRelation");
        adActivityService.updateActivityTypeRelationCache();
    }
}
