/*
 * Turns exceptions thrown from @RestController handlers into a failed ResultModel response body.
 * Spring picks the most specific matching handler, so a ValidateException keeps its own error code
 * and message. Any other exception gets the generic SERVER_ERROR code and description.
 */
package com.zennerix.activitiesprod.api.material.remote.commons;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@ControllerAdvice(annotations = RestController.class)
public class GlobalControllerExceptionHandler {
    private static final Logger LOGGER = LoggerFactory.getLogger(GlobalControllerExceptionHandler.class);

    /**
     * With no value given, the handled type comes from the parameter, so this catches every
     * Exception that no more specific handler matches.
     */
    @ExceptionHandler
    @ResponseBody
    public ResultModel<Boolean> runtimeExceptionHandler(Exception e) {
        LOGGER.error("---------> system huge error:", e);
        ResultModel<Boolean> result = new ResultModel<Boolean>();
        result.setSuccessed(false);
        result.setErrorCode(ErrorCode.SERVER_ERROR.getErrorCode());
        result.setErrorDesc(ErrorCode.SERVER_ERROR.getErrorMessage());
        return result;
    }

    @ExceptionHandler(value = {ValidateException.class})
    @ResponseBody
    public ResultModel<Boolean> validateExceptionHandler(ValidateException e) {
        // Logged at warn level with the message only, so no stack trace is written.
        LOGGER.warn("---------> system validateException error:{}", e.getMessage());
        ResultModel<Boolean> result = new ResultModel<Boolean>();
        result.setSuccessed(false);
        result.setErrorCode(e.getErrorCode());
        result.setErrorDesc(e.getMessage());
        return result;
    }
}
