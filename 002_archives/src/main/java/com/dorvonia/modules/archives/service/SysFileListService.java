package com.dorvonia.modules.archives.service;

import com.dorvonia.modules.archives.domain.SysFileList;

/**
 * 分片文件信息管理接口
 */
public interface SysFileListService {

    /**
     * 根据md5获取分片文件信息
     */
    SysFileList getByMd5(String md5);

    /**
     *  保存分片文件信息
     */
    void save(SysFileList fileList);
}
