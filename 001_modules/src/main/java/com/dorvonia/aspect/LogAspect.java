/*
 * Wraps every method that carries @Log. The method runs first. On a normal return one sys_log row
 * of type INFO is saved. On any Throwable a row of type ERROR is saved together with the stack
 * trace, and the same throwable is then rethrown. buildLog fills the row from the annotation, the
 * method signature, the current auditor and the client IP of the current request. getParams turns
 * the arguments into JSON. The caller gets the method's result unchanged.
 */
package com.dorvonia.aspect;

import cn.hutool.extra.servlet.ServletUtil;

import com.alibaba.fastjson.JSON;
import com.dorvonia.domain.Log;
import com.dorvonia.repository.LogRepository;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import lombok.RequiredArgsConstructor;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.data.domain.AuditorAware;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

/**
 * 操作日志切面：@Log 方法执行后写一行 INFO 日志；抛出异常时写 ERROR 日志（含异常堆栈）后继续抛出
 */
@Aspect
@Component
@RequiredArgsConstructor
public class LogAspect {

    private final LogRepository logRepository;

    /**
     * Supplies the logged-in username; when it is empty, the username of the log row stays null.
     */
    private final AuditorAware<String> auditorAware;

    @Around("@annotation(com.dorvonia.annotation.Log)")
    public Object logAround(ProceedingJoinPoint joinPoint) throws Throwable {
        Object result;
        try {
            result = joinPoint.proceed();
        } catch (Throwable e) {
            StringWriter sw = new StringWriter();
            // The trace is printed into a string so that it can be stored as UTF-8 bytes in the
            // exception_detail column.
            e.printStackTrace(new PrintWriter(sw));
            Log log = buildLog(joinPoint, "ERROR");
            log.setExceptionDetail(sw.toString().getBytes(StandardCharsets.UTF_8));
            logRepository.save(log);
            // Rethrowing leaves the caller's error handling as it was; the aspect only records the
            // failure.
            throw e;
        }
        // Reached only after proceed returns normally; the ERROR path leaves by the throw above
        // and never gets here.
        logRepository.save(buildLog(joinPoint, "INFO"));
        return result;
    }

    private Log buildLog(ProceedingJoinPoint joinPoint, String logType) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        // The pointcut matches only methods annotated with @Log, so the annotation read here is
        // present.
        com.dorvonia.annotation.Log annotation = signature.getMethod().getAnnotation(com.dorvonia.annotation.Log.class);
        Log log = new Log();
        log.setLogType(logType);
        log.setUsername(auditorAware.getCurrentAuditor().orElse(null));
        log.setDescription(annotation.value());
        log.setApiAddress(annotation.apiAddress());
        // Records the declaring class and method name with an empty parameter list, e.g.
        // "com.dorvonia.modules.security.rest.AuthController.login()".
        log.setMethod(signature.getDeclaringTypeName() + "." + signature.getName() + "()");
        log.setParams(getParams(signature.getParameterNames(), joinPoint.getArgs()));
        // No request is bound outside a web request, so requestIp then stays null instead of
        // failing.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes != null) {
            log.setRequestIp(ServletUtil.getClientIP(attributes.getRequest()));
        }
        return log;
    }

    /**
     * 参数转 JSON（请求、响应、上传文件不记录）
     */
    private String getParams(String[] names, Object[] args) {
        // A LinkedHashMap keeps the arguments in declaration order in the JSON.
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            // Servlet requests, responses and uploaded files are left out. For arguments (request,
            // id=5) the result is {"id":5}.
            if (arg instanceof ServletRequest || arg instanceof ServletResponse || arg instanceof MultipartFile) {
                continue;
            }
            // When no parameter names are available, the keys fall back to position, e.g. arg0,
            // arg1.
            params.put(names != null ? names[i] : "arg" + i, arg);
        }
        try {
            return JSON.toJSONString(params);
        } catch (Exception e) {
            return params.toString();
        }
    }
}
