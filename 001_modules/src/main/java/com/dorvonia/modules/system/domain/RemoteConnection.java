/*
 * JPA entity in sys_remote_connection describing one remote file source: how to reach it
 * (protocol, address, port, account, password, root directory) and what to do with files after a
 * successful run. It carries only settings and plain accessors, and the numeric codes for protocol
 * and operation are given in their property descriptions.
 */
package com.dorvonia.modules.system.domain;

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
@Table(name="sys_remote_connection")
public class RemoteConnection extends BaseEntity implements Serializable {

    /**
     * Generated by Hibernate's uuid strategy when first persisted, so callers leave it null on new
     * entries.
     */
    @Id
    @Column(name = "id")
    @GeneratedValue(generator = "idGenerator")
    @GenericGenerator(name="idGenerator",  strategy = "uuid")
    private String id;

    @Column(name="name")
    @ApiModelProperty("名称")
    private String name;

    /**
     * Integer code, not an enum: 1 server disk, 2 FTP, 3 SFTP; nothing here rejects other values
     * or null.
     */
    @Column(name="protocol")
    @ApiModelProperty("协议 1.服务器磁盘 2.FTP 3.SFTP")
    private Integer protocol;

    @Column(name="c_address")
    @ApiModelProperty("地址")
    private String cAddress;

    @Column(name="c_port")
    @ApiModelProperty("端口")
    private Integer cPort;

    @Column(name="account")
    @ApiModelProperty("账号")
    private String account;

    /**
     * Held and mapped as a plain String column; this entity applies no transformation on get or
     * set.
     */
    @Column(name="c_password")
    @ApiModelProperty("密码")
    private String cPassword;

    @Column(name="root_directory")
    @ApiModelProperty("根目录")
    private String rootDirectory;

    /**
     * Integer code for the after-success action: 1 keeps the file, 2 moves it out; no range check
     * is made here.
     */
    @Column(name="operation")
    @ApiModelProperty("成功后操作 1.保留文件 2.移出文件")
    private Integer operation;

    @Column(name="remarks")
    @ApiModelProperty("备注")
    private String remarks;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getProtocol() {
        return protocol;
    }

    /**
     * Accessor names use a capital C, so tools that derive property names from getters and setters
     * do not produce the field spelling cAddress or cPort.
     */
    public String getCAddress() {
        return cAddress;
    }

    public Integer getCPort() {
        return cPort;
    }

    public String getAccount() {
        return account;
    }

    public String getCPassword() {
        return cPassword;
    }

    public String getRootDirectory() {
        return rootDirectory;
    }

    public Integer getOperation() {
        return operation;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProtocol(Integer protocol) {
        this.protocol = protocol;
    }

    public void setCAddress(String cAddress) {
        this.cAddress = cAddress;
    }

    public void setCPort(Integer cPort) {
        this.cPort = cPort;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCPassword(String cPassword) {
        this.cPassword = cPassword;
    }

    public void setRootDirectory(String rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    public void setOperation(Integer operation) {
        this.operation = operation;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
