package com.el.edp.dam.support;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's tenant resolver (com.el.edp.dam): the tenant id from the setting
 * edp.dam.tenant-id.
 */
@Component
public class EdpDamTidResolver {

    @Value("${edp.dam.tenant-id}")
    private String tenantId;

    public String getTenantStringId() {
        return tenantId;
    }

}
