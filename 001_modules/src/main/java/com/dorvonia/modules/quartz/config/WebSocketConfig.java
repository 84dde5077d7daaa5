/*
 * Registers a ServerEndpointExporter bean, which makes Spring detect beans annotated with the
 * standard @ServerEndpoint and register them as WebSocket endpoints.
 */
package com.dorvonia.modules.quartz.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

@Configuration // 注解此类为配置类
public class WebSocketConfig {
    @Bean // 注解此方法将会把返回对象注册为bean
    public ServerEndpointExporter serverEndpointExporter() {
        return new ServerEndpointExporter();
    }
}
