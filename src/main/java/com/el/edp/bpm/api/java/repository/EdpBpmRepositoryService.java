package com.el.edp.bpm.api.java.repository;

import com.el.core.domain.PagingResult;
import com.el.edp.bpm.api.java.repository.model.EdpBpmProcDefView;
import com.el.edp.bpm.api.rest.EdpBpmProcDefQuery;

import java.io.InputStream;
import java.util.Optional;

/**
 * EDP 流程服务接口。
 */
public interface EdpBpmRepositoryService {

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
     * 分页查询流程定义最新版本。
     *
     * @param query 分页条件
     * @return 分页记录
     */
    PagingResult<? extends EdpBpmProcDefView> findProcesses(EdpBpmProcDefQuery query);

    /**
     * 加载流程定义最新版本。
     *
     * @param key 流程定义 key
     * @return ID
     */
    String getLatestId(String key);

    /**
     * 加载流程定义。
     *
     * @param procId 流程定义 ID
     * @return 流程定义
     */
    EdpBpmProcDefView getProcess(String procId);

    /**
     * 删除流程定义。
     *
     * @param procId 流程定义 ID
     * @return 流程定义名
     */
    String undeployProcess(String procId);

    /**
     * 启用流程。
     *
     * @param procId 流程 ID
     */
    void activateProcess(String procId);

    /**
     * 禁用流程。
     *
     * @param procId 流程 ID
     */
    void suspendProcess(String procId);

}
