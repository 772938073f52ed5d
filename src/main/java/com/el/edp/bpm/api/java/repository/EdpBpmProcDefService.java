package com.el.edp.bpm.api.java.repository;

import com.el.edp.bpm.api.java.repository.model.EdpBpmProcDefView;

import java.io.InputStream;
import java.util.Optional;

/**
 * EDP 流程部署接口。
 */
public interface EdpBpmProcDefService {

    /**
     * 解析流程部署文件.
     *
     * @param deployer    流程部署人
     * @param deployName  流程部署名
     * @param inputStream 目标资源流
     * @return Optional 流程定义
     */
    Optional<? extends EdpBpmProcDefView> deployProcess(String deployer, String deployName, InputStream inputStream);

    /**
     * 删除流程部署。
     *
     * @param procId  流程定义唯一标识
     * @param cascade true: 级联删除流程关联流转单, false: 未完成工作流下不允许删除
     */
    void undeployProcessById(String procId, boolean cascade);

    /**
     * 删除流程部署。
     *
     * @param procKey 流程定义标识
     * @param cascade true: 级联删除流程关联流转单, false: 未完成工作流下不允许删除
     */
    void undeployProcessByKey(String procKey, boolean cascade);

}
