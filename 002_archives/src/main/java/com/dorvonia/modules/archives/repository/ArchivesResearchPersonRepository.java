/*
 * Maintains who may work on a research project; each row ties a research id to a user and a user
 * type.
 */
package com.dorvonia.modules.archives.repository;

import com.dorvonia.modules.archives.domain.ArchivesResearchPerson;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

public interface ArchivesResearchPersonRepository extends JpaRepository<ArchivesResearchPerson, String>, JpaSpecificationExecutor<ArchivesResearchPerson> {

    /**
     * Resolves the username to a user id through sys_user and counts that user's rows on the
     * research. An unknown username gives 0, and a username held by more than one user makes the
     * subquery fail.
     */
    @Query(nativeQuery = true, value = "select count(1) from archives_research_person t where t.research_id = ?1 and t.user_id = (select u.user_id from sys_user u where u.username = ?2)")
    public Integer countByAuth(String researchId, String username);

    public List<ArchivesResearchPerson> findAllByResearchIdAndUserType(String researchId, Integer userType);

    /**
     * Removes one user's role of the given type on the research; that user's other roles stay.
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from archives_research_person where research_id = ?1 and user_id = ?2 and user_type = ?3")
	public void deleteByResearchIdAndUserIdAndUserType(String researchId, Integer userId, Integer userType);

    /**
     * Removes every person row of the listed projects; the caller supplies the transaction.
     */
    @Modifying
    @Query(nativeQuery = true, value = "delete from archives_research_person where research_id in ?1")
	public void deleteByResearchIds(List<String> research_ids);
}
