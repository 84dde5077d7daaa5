/*
 * Starts the Spring Boot application with JPA auditing switched on, which the @CreatedBy and
 * @LastModifiedBy fields of entities need in order to be filled on save.
 */
package com.dorvonia;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

/**
 * 档案管理系统启动类
 */
@EnableJpaAuditing
@SpringBootApplication
public class ArchivesApplication {

    public static void main(String[] args) {
        SpringApplication.run(ArchivesApplication.class, args);
    }
}
