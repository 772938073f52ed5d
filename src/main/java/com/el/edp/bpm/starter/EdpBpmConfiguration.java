package com.el.edp.bpm.starter;

import com.el.edp.bpm.api.rest.EdpActInfoApi;
import com.el.edp.bpm.spi.java.repository.EdpBpmViewDefResolver;
import com.el.edp.bpm.support.mapper.EdpActProcMapper;
import com.el.edp.bpm.support.mapper.EdpBpmViewDefMapper;
import com.el.edp.bpm.support.service.EdpBpmUtil;
import com.el.edp.bpm.support.service.repository.EdpBpmDefaultViewDefResolver;

import lombok.extern.slf4j.Slf4j;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Components are scanned from the packages of EdpBpmUtil and EdpActInfoApi, MyBatis mappers from
 * the package of EdpActProcMapper.
 */
@ComponentScan(basePackageClasses = {EdpBpmUtil.class, EdpActInfoApi.class})
@MapperScan(basePackageClasses = EdpActProcMapper.class)
@Configuration
@Slf4j
@SuppressWarnings("PMD.CommentRequired")
public class EdpBpmConfiguration {

  // Registered only when no other EdpBpmViewDefResolver bean exists, so an application bean
  // replaces this default.
  @Bean
  @ConditionalOnMissingBean(EdpBpmViewDefResolver.class)
  EdpBpmViewDefResolver edpBpmDefaultViewDefResolver(EdpBpmViewDefMapper bpmViewDefMapper) {
    log.info("[EDP-BPM] edpBpmDefaultViewConfResolver");

    return new EdpBpmDefaultViewDefResolver(bpmViewDefMapper);
  }

}
