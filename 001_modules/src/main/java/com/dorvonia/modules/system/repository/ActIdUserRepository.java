/*
 * Repository for ActIdUser rows with two native bulk deletes, one removing users by id and one
 * removing their membership rows by user id.
 */
package com.dorvonia.modules.system.repository;

import com.dorvonia.modules.system.domain.ActIdUser;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ActIdUserRepository extends JpaRepository<ActIdUser, String>, JpaSpecificationExecutor<ActIdUser> {

    /**
     * Removes only act_id_user rows; membership rows for the same ids stay until
     * deleteMembershipAllById runs, and Spring expands the list into the IN clause.
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from act_id_user where ID_ in ?1")
    void deleteAllById(List<String> ids);

    @Modifying
    @Query(nativeQuery = true, value = "delete from act_id_membership where USER_ID_ in ?1")
    void deleteMembershipAllById(List<String> userIds);


}
