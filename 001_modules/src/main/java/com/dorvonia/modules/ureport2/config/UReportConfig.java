/*
 * Loads UReport's bean definitions from the classpath XML file and registers its console servlet
 * with Spring Boot's servlet container.
 */
package com.dorvonia.modules.ureport2.config;

import com.bstek.ureport.console.UReportServlet;

import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@Configuration
@ImportResource("classpath:ureport2-spring.xml")
public class UReportConfig {

  @Bean
  public ServletRegistrationBean reportServlet() {
    ServletRegistrationBean servletRegistrationBean = new ServletRegistrationBean(new UReportServlet());
    // Every request path that begins with /ureport/ is routed to this servlet.
    servletRegistrationBean.addUrlMappings("/ureport/*");
    return servletRegistrationBean;
  }
}
