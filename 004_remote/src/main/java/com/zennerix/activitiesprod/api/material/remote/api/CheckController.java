/*
 * Liveness check: a request of any HTTP method to /check returns the plain string "alive" and does
 * no other work.
 */
package com.zennerix.activitiesprod.api.material.remote.api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CheckController {

    @RequestMapping("/check")
    public String check() {
        return "alive";
    }
}
