/*
 * Exposes HTTP GET endpoints under /adMaterialApi that pass request data to AdMaterialApiService
 * and wrap its results in ResultModel. Material lookup and redirect both first go through
 * getAdMaterialParams, which checks the adPositionId format and copies the non-blank request
 * parameters into a map for the service. Exposure and click bind three parameters directly and
 * return the service's Boolean. Exceptions from validation or the service leave the handlers
 * unchanged.
 */
package com.zennerix.activitiesprod.api.material.remote.api;

import com.zennerix.activitiesprod.api.material.remote.commons.ResultModel;
import com.zennerix.activitiesprod.api.material.remote.commons.ValidateException;
import com.zennerix.activitiesprod.api.material.remote.service.AdMaterialApiService;
import com.zennerix.activitiesprod.api.material.remote.service.AdMaterialApiVo;

import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/adMaterialApi", produces = "application/json;charset=UTF-8")
public class AdMaterialApiController {
    @Autowired
    private AdMaterialApiService adMaterialApiService;

    /**
     * The service receives the whole parameter map, so any extra request parameter besides
     * adPositionId reaches it too.
     */
    @RequestMapping(value = "/getAdMaterial", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResultModel<AdMaterialApiVo> getAdMaterial(HttpServletRequest request) throws Exception {
        ResultModel<AdMaterialApiVo> resultModel = new ResultModel<>();
        resultModel.setReturnValue(adMaterialApiService.getAdMaterial(getAdMaterialParams(request)));
        return resultModel;
    }

    /**
     * Writes no body: the service's returned string becomes the redirect target, and a
     * ValidateException thrown while building the map surfaces before any redirect is sent.
     */
    @RequestMapping(value = "/redirectAdUrl", method = RequestMethod.GET)
    public void redirectAdUrl(HttpServletResponse response, HttpServletRequest request) throws Exception {
        response.sendRedirect(adMaterialApiService.redirectAdUrl(getAdMaterialParams(request)));
    }

    /**
     * Spring binds the three required parameters before the method runs, so a missing one, or a
     * non-numeric mediaAdPositionId or adPositionMaterialId, is rejected without calling the
     * service.
     */
    @RequestMapping(value = "/exposure", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResultModel<Boolean> exposure(@RequestParam(value = "adPositionId", required = true) String adPositionId,
                                         @RequestParam(value = "mediaAdPositionId", required = true) Long mediaAdPositionId,
                                         @RequestParam(value = "adPositionMaterialId", required = true) Long adPositionMaterialId) throws Exception {
        ResultModel<Boolean> resultModel = new ResultModel<>();
        resultModel.setReturnValue(adMaterialApiService.exposure(adPositionId, mediaAdPositionId, adPositionMaterialId));
        return resultModel;
    }

    /**
     * Same binding rules as exposure, but the event is recorded through the service's click
     * method.
     */
    @RequestMapping(value = "/click", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public ResultModel<Boolean> click(@RequestParam(value = "adPositionId", required = true) String adPositionId,
                                      @RequestParam(value = "mediaAdPositionId", required = true) Long mediaAdPositionId,
                                      @RequestParam(value = "adPositionMaterialId", required = true) Long adPositionMaterialId) throws Exception {
        ResultModel<Boolean> resultModel = new ResultModel<>();
        resultModel.setReturnValue(adMaterialApiService.click(adPositionId, mediaAdPositionId, adPositionMaterialId));
        return resultModel;
    }

    private HashMap<String, String> getAdMaterialParams(HttpServletRequest request) throws Exception {
        String adPositionId = request.getParameter("adPositionId");
        if (StringUtils.isBlank(adPositionId))
            throw new ValidateException("广告位不存在,请在后台配置");
        // Java's split drops trailing empty strings, so "12-34" and "-34" give two parts and pass,
        // while "12", "12-" and "1-2-3" give one, one and three parts and are rejected.
        String[] adPositionIdStrs = adPositionId.split("-");
        if (adPositionIdStrs.length != 2)
            throw new ValidateException("广告位错误,请在后台配置");
        HashMap<String, String> params = new HashMap<>();
        // Every parameter name is taken, not only known ones; values that are null, empty or
        // whitespace only are skipped, and a repeated parameter keeps just the first value because
        // getParameter returns one.
        Enumeration<String> enu = request.getParameterNames();
        while (enu.hasMoreElements()) {
            String paramName = enu.nextElement().trim();
            if (StringUtils.isNotBlank(request.getParameter(paramName)))
                params.put(paramName, request.getParameter(paramName));
        }
        return params;
    }
}
