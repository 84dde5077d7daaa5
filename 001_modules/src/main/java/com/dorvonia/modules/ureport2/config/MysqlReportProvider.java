/*
 * Keeps UReport report definitions in a database table through UreportRepository, one row per
 * report name. Every name that UReport passes in has its mysql: prefix removed first, so rows hold
 * bare names and listings return them bare. Saving either inserts a new row with a generated id
 * and both timestamps, or updates the content and update time of the existing row. Loading turns
 * the stored text back into a byte stream.
 */
package com.dorvonia.modules.ureport2.config;

import com.bstek.ureport.exception.ReportException;
import com.bstek.ureport.provider.report.ReportFile;
import com.bstek.ureport.provider.report.ReportProvider;
import com.dorvonia.modules.ureport2.domain.Ureport;
import com.dorvonia.modules.ureport2.repository.UreportRepository;
import com.dorvonia.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MysqlReportProvider implements ReportProvider {

    private static final String NAME = "服务器数据库系统111";
    private String prefix = "mysql:";
    private boolean disabled = false;
    @Autowired
    private UreportRepository ureportRepository;

    /**
     * 去掉 mysql: 前缀，得到报表名
     *
     * @param name 可能带前缀的报表名
     * @return 不带 mysql: 前缀的报表名
     */
    private String getCorrectName(String name) {
        // Only one leading prefix is removed: mysql:sales becomes sales, and sales stays sales.
        if (name.startsWith(prefix)) {
            name = name.substring(prefix.length());
        }
        return name;
    }

    @Override
    public InputStream loadReport(String file) {
        file = getCorrectName(file);
        Ureport ureport = ureportRepository.selectByName(file);
        ByteArrayInputStream stream = null;
        // When there is no row or the content is blank, the stream stays null and no exception is
        // thrown.
        if (ureport != null && StringUtils.isNotBlank(ureport.getContent())) {
            try {
                // Content is stored as text, so it is encoded as UTF-8 bytes, and any failure is
                // rethrown as ReportException.
                stream = new ByteArrayInputStream(ureport.getContent().getBytes("UTF-8"));
            } catch (Exception e) {
                throw new ReportException(e);
            }
        }
        return stream;
    }

    @Override
    public void deleteReport(String file) {
        file = getCorrectName(file);
        ureportRepository.deleteByName(file);
    }

    @Override
    public List<ReportFile> getReportFiles() {
        List<ReportFile> reportList = new ArrayList<>();
        List<Ureport> list = ureportRepository.findAll();
        // Every row is listed, with no filtering by prefix or by content.
        for (Ureport ur : list) {
            reportList.add(new ReportFile(ur.getName(), ur.getUpdateTime()));
        }
        return reportList;
    }

    @Override
    public void saveReport(String file, String content) {
        file = getCorrectName(file);
        Ureport ureport = ureportRepository.selectByName(file);
        if (ureport == null) {
            ureport = new Ureport();
            // A random UUID with its four dashes removed gives a 32-character hex id.
            ureport.setId(UUID.randomUUID().toString().replaceAll("-", ""));
            ureport.setName(file);
            ureport.setContent(content);
            ureport.setCreateTime(new Date());
            ureport.setUpdateTime(new Date());
            ureportRepository.save(ureport);
        } else {
            ureport.setContent(content);
            ureport.setUpdateTime(new Date());
            // The changed row is flushed at once, so the update reaches the database now rather
            // than at a later flush.
            ureportRepository.saveAndFlush(ureport);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean disabled() {
        return disabled;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

}
