package com.el.edp.iam.api.java;

import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.server.ResponseStatusException;

/**
 * Stand-in for the platform's sign-in (com.el.edp.iam): the current user is the id in the request
 * header X-User-Id; a call without it is refused.
 */
@Service
public class EdpIamPrincipalService {

    public static final String USER_ID_HEADER = "X-User-Id";

    public long getId() {
        return Long.parseLong(getStringId());
    }

    public String getStringId() {
        return Optional.ofNullable((ServletRequestAttributes) RequestContextHolder.getRequestAttributes())
                .map(ServletRequestAttributes::getRequest)
                .map(request -> request.getHeader(USER_ID_HEADER))
                .filter(StringUtils::hasText)
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.UNAUTHORIZED,
                        "[EDP-IAM] No signed-in user: header " + USER_ID_HEADER + " is missing"));
    }

}
