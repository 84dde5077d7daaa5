/*
 * Spring Data repository giving CRUD, paging and Specification queries over ActIdGroup rows keyed
 * by String ids.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.ActIdGroup;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface ActIdGroupRepository extends JpaRepository<ActIdGroup, String>,
        JpaSpecificationExecutor<ActIdGroup> {
}
