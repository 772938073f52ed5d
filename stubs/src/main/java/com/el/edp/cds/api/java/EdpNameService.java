package com.el.edp.cds.api.java;

import com.el.edp.cds.support.cns.EdpNameSourceManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.stereotype.Service;
import org.springframework.util.ReflectionUtils;

/**
 * Stand-in for the platform's name service (com.el.edp.cds): fills each @EdpName field of the items
 * from its name source, one look-up a field for all the items.
 */
@Service
@RequiredArgsConstructor
public class EdpNameService {

    private final EdpNameSourceManager nameSourceManager;

    public void resolveNames(List<?> items) {
        items.stream().filter(Objects::nonNull).map(Object::getClass).distinct().forEach(type ->
                ReflectionUtils.doWithFields(type, field -> resolveNames(items, field),
                        field -> field.isAnnotationPresent(EdpName.class)));
    }

    private void resolveNames(List<?> items, Field field) {
        EdpName name = field.getAnnotation(EdpName.class);
        List<BeanWrapperImpl> beans = items.stream()
                .filter(field.getDeclaringClass()::isInstance)
                .map(BeanWrapperImpl::new)
                .collect(Collectors.toList());
        Set<String> codes = beans.stream()
                .map(bean -> String.valueOf(bean.getPropertyValue(name.code())))
                .collect(Collectors.toSet());
        Map<String, String> names = nameSourceManager.resolveNames(name.source(), codes);
        beans.forEach(bean -> bean.setPropertyValue(field.getName(),
                names.get(String.valueOf(bean.getPropertyValue(name.code())))));
    }

}
