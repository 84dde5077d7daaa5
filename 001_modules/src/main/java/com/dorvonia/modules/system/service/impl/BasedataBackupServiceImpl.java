/*
 * Handles records of database backups: counting them by file name, saving them, looking them up,
 * and listing them with filters and paging. Deleting a record also removes its backup file from
 * disk, when that file exists.
 */
package com.dorvonia.modules.system.service.impl;

import com.dorvonia.modules.system.domain.BasedataBackup;
import com.dorvonia.modules.system.repository.BasedataBackupRepository;
import com.dorvonia.modules.system.service.BasedataBackupService;
import com.dorvonia.utils.StringUtils;

import java.io.File;
import java.util.List;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BasedataBackupServiceImpl implements BasedataBackupService {

    private final BasedataBackupRepository basedataBackupRepository;

    @Override
    public Integer countByFileName(String fileName) {
        return basedataBackupRepository.countByFileName(fileName);
    }

    @Override
    @Transactional
    public BasedataBackup save(BasedataBackup basedataBackup) {
        return basedataBackupRepository.saveAndFlush(basedataBackup);
    }

    @Override
    public BasedataBackup findById(String id) {
        // Returns an empty entity when no row has the id, so callers never receive null.
        return basedataBackupRepository.findById(id).orElseGet(BasedataBackup::new);
    }

    @Override
    public Object databaseList(String search, String startTime, String endTime, Pageable page) {
        // The search text is wrapped as a LIKE pattern, so "db" becomes "%db%". Blank filters
        // become null rather than empty strings.
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        startTime = StringUtils.isEmpty(startTime) ? null : startTime;
        endTime = StringUtils.isEmpty(endTime) ? null : endTime;

        return basedataBackupRepository.databaseList(search, startTime, endTime, page);
    }

    @Override
    @Transactional
    public Integer deleteDatabaseBackup(List<String> ids, String databaseBackup) {
        // Each id is looked up, its file is removed if present, and then the row is deleted, all
        // within a single transaction.
        for (String id : ids) {
            BasedataBackup backup = basedataBackupRepository.findById(id).orElseGet(BasedataBackup::new);
            //删除文件
            if (backup != null && backup.getFilepath() != null) {
                // The base directory and the stored path are joined by plain concatenation, so one
                // of them must supply the separator, as in "/backup/" + "a.sql".
                File file = new File(databaseBackup + backup.getFilepath());
                if (file.exists()) {
                    file.delete();
                }
            }

            basedataBackupRepository.delete(backup);
        }

        // The count returned is the number of ids requested, not a count of rows confirmed as
        // deleted.
        return ids.size();
    }

    public BasedataBackupServiceImpl(final BasedataBackupRepository basedataBackupRepository) {
        this.basedataBackupRepository = basedataBackupRepository;
    }

}
