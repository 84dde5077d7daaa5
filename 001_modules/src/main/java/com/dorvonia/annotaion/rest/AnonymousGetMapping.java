/*
 * Marks a controller method as a GET endpoint through the meta-annotation, and is one of the
 * markers whose paths the security filter chain collects and lets through without login.
 */
package com.dorvonia.annotaion.rest;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.core.annotation.AliasFor;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 匿名访问的 GET 请求：映射同 @GetMapping，安全配置放行带此注解的接口（无需令牌）
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@RequestMapping(method = RequestMethod.GET)
public @interface AnonymousGetMapping {

    /**
     * Aliased to RequestMapping's value, so the paths given here become the mapped URL patterns
     * that the security config reads back.
     */
    @AliasFor(annotation = RequestMapping.class)
    String[] value() default {};
}
