/*
 * Gives Hibernate's schema tooling one filter for create, drop, migrate and validate, so every
 * schema action skips the same tables and keeps all namespaces and sequences.
 */
package com.dorvonia.config;

import org.hibernate.boot.model.relational.Namespace;
import org.hibernate.boot.model.relational.Sequence;
import org.hibernate.mapping.Table;
import org.hibernate.tool.schema.spi.SchemaFilter;
import org.hibernate.tool.schema.spi.SchemaFilterProvider;

/**
 * ActIdUser / ActIdGroup 映射的是 Flowable 自己的表（act_id_user、act_id_group），
 * 由 Flowable（flowable.database-schema-update）建表。Hibernate 的 ddl-auto 跳过 act_ 开头的表，
 * 否则它先建出这两张表，Flowable 的 IDM 建表脚本随后失败。
 * 配置：spring.jpa.properties.hibernate.hbm2ddl.schema_filter_provider
 */
public class FlowableTableSchemaFilterProvider implements SchemaFilterProvider {

    /**
     * One stateless instance is shared by all four getters, so the rule exists in a single place.
     */
    private static final SchemaFilter FILTER = new SchemaFilter() {
        @Override
        public boolean includeNamespace(Namespace namespace) {
            return true;
        }

        @Override
        public boolean includeTable(Table table) {
            // The prefix test ignores case, so both ACT_ID_USER and act_id_group are excluded. A
            // table named actor is kept because it lacks the underscore.
            return !table.getName().toLowerCase().startsWith("act_");
        }

        @Override
        public boolean includeSequence(Sequence sequence) {
            return true;
        }
    };

    @Override
    public SchemaFilter getCreateFilter() {
        return FILTER;
    }

    @Override
    public SchemaFilter getDropFilter() {
        return FILTER;
    }

    @Override
    public SchemaFilter getMigrateFilter() {
        return FILTER;
    }

    @Override
    public SchemaFilter getValidateFilter() {
        return FILTER;
    }
}
