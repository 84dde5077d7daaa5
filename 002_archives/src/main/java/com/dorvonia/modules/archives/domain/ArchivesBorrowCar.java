/*
 * JPA entity for the archives_borrow_car table, where each row holds a generated string id and one
 * archive id, plus whatever columns BaseEntity maps.
 */
package com.dorvonia.modules.archives.domain;

import com.dorvonia.base.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Table(name = "archives_borrow_car")
public class ArchivesBorrowCar extends BaseEntity implements Serializable{

    /**
     * Hibernate's "uuid" generator fills the id on persist, so callers leave it null for new rows.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name = "idGenerator", strategy = "uuid")
    private String id;

    /**
     * Stores the archive id only as a plain string column, with no mapped relation to an archive
     * entity.
     */
    @ApiModelProperty(value = "档案id")
    @Column(name = "archives_id")
    private String archivesId;

    public String getId() {
        return id;
    }

    public String getArchivesId() {
        return archivesId;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setArchivesId(final String archivesId) {
        this.archivesId = archivesId;
    }
}
