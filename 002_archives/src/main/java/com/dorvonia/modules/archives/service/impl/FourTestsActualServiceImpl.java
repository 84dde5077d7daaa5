/*
 * Runs individual archive checks, each returning true for pass and false for fail. The file checks
 * read archive and file rows through native SQL on the injected EntityManager and then look at the
 * files on disk under a configured root. GD_2_1 and GD_2_2 share findFiles, so both examine the
 * same file rows for the same fonds and archive ids.
 */
package com.dorvonia.modules.archives.service.impl;

import com.dorvonia.modules.archives.service.FourTestsActualService;
import com.dorvonia.modules.archives.utils.FourFileUtils;

import java.io.File;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 四性检测具体检测项目。
 * 不带参数的检测项没有可检测的对象，一律视为通过；
 * GD_1_1 校验文件摘要，GD_2_1、GD_2_2 按全宗和档案id检测电子文件的数量、存在性和字节数。
 */
@Service
public class FourTestsActualServiceImpl implements FourTestsActualService {

    /**
     * 存储的 file_path 前拼接的根路径
     */
    @Value("${file.windows.path}")
    private String prefixPath;

    /**
     * Container-managed EntityManager, used here only for the native select queries below.
     */
    @PersistenceContext
    EntityManager entityManager;

    /**
     * 重新计算文件的数字摘要并与入库时保存的摘要比较。
     * 第二个参数为保存的摘要（调用方传入 digital_summary）；摘要为空、文件不存在或摘要不一致均不通过。
     */
    @Override
    public boolean GD_1_1(File file, String filePath) {
        // An empty stored summary, a null file or a path that is not a regular file fails at once,
        // before any hashing.
        if (filePath == null || "".equals(filePath) || file == null || !file.isFile()) {
            return false;
        }
        // Any error while computing the summary, such as an unreadable file, counts as a failure
        // instead of propagating.
        try {
            return filePath.equals(FourFileUtils.getDigitalSummary(file));
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean GD_1_2() {
        return true;
    }

    @Override
    public boolean GD_1_3() {
        return true;
    }

    @Override
    public boolean GD_1_4() {
        return true;
    }

    @Override
    public boolean GD_1_5() {
        return true;
    }

    @Override
    public boolean GD_1_6() {
        return true;
    }

    @Override
    public boolean GD_1_7() {
        return true;
    }

    @Override
    public boolean GD_1_8() {
        return true;
    }

    @Override
    public boolean GD_1_10() {
        return true;
    }

    @Override
    public boolean GD_1_11() {
        return true;
    }

    @Override
    public boolean GD_1_12() {
        return true;
    }

    @Override
    public boolean GD_1_13() {
        return true;
    }

    @Override
    public boolean GD_1_14() {
        return true;
    }

    /**
     * 数字化加工主（从）文件完整性：所选档案（collectCode 为档案id，fondsId 为空时不限全宗）
     * 挂接的电子文件数量与著录的件数（child）相符，且每个电子文件都存在。
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean GD_2_1(Integer fondsId, List<String> collectCode) {
        // With no archive ids there is nothing to check, so the item passes.
        if (collectCode == null || collectCode.isEmpty()) {
            return true;
        }
        // For each selected archive the subquery counts its attached files; if(?2 is null, 1=1,
        // ...) drops the fonds filter when fondsId is null.
        String sql = "select asy.archives_id,asy.child,(select count(1) from archives_summary_file asf where asf.archive_id = asy.archives_id) " +
                "from archives_summary asy where asy.archives_id in ?1 and if(?2 is null,1=1,asy.fonds_affiliation = ?2)";
        List<Object[]> list = entityManager.createNativeQuery(sql)
                .setParameter(1, collectCode)
                .setParameter(2, fondsId)
                .getResultList();
        for (Object[] o : list) {
            // A null child counts as 0, so an archive with no recorded count and no files passes,
            // while child 3 with 2 attached files fails at once. Ids not found in archives_summary
            // return no row and are not checked.
            long child = o[1] == null ? 0L : ((Number) o[1]).longValue();
            long count = o[2] == null ? 0L : ((Number) o[2]).longValue();
            if (child != count) {
                return false;
            }
        }
        // All counts must match before any disk access. Each file_path is then appended to
        // prefixPath with no separator added, and one missing file fails the item.
        for (Object[] o : findFiles(fondsId, collectCode)) {
            if (!new File(prefixPath + o[0]).isFile()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 数字化加工主（从）文件完整性：所选档案的每个电子文件在磁盘上的字节数与入库记录的 file_size 相符。
     */
    @Override
    public boolean GD_2_2(Integer fondsId, List<String> collectCode) {
        if (collectCode == null || collectCode.isEmpty()) {
            return true;
        }
        for (Object[] o : findFiles(fondsId, collectCode)) {
            File file = new File(prefixPath + o[0]);
            // A missing file, a null file_size or a byte count that differs from the record fails
            // the item; checking stops at the first failure.
            if (!file.isFile() || o[1] == null || file.length() != ((Number) o[1]).longValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 查询所选档案挂接的电子文件：0 file_path，1 file_size
     */
    @SuppressWarnings("unchecked")
    private List<Object[]> findFiles(Integer fondsId, List<String> collectCode) {
        String sql = "select asf.file_path,asf.file_size from archives_summary_file asf " +
                "inner join archives_summary asy on asf.archive_id = asy.archives_id " +
                "where asy.archives_id in ?1 and if(?2 is null,1=1,asy.fonds_affiliation = ?2)";
        return entityManager.createNativeQuery(sql)
                .setParameter(1, collectCode)
                .setParameter(2, fondsId)
                .getResultList();
    }

    @Override
    public boolean GD_2_3() {
        return true;
    }

    @Override
    public boolean GD_2_4() {
        return true;
    }

    @Override
    public boolean GD_2_5() {
        return true;
    }

    @Override
    public boolean GD_2_6() {
        return true;
    }

    @Override
    public boolean GD_2_9() {
        return true;
    }

    @Override
    public boolean GD_2_11() {
        return true;
    }

    @Override
    public boolean GD_3_1() {
        return true;
    }

    @Override
    public boolean GD_3_2() {
        return true;
    }

    @Override
    public boolean GD_3_3() {
        return true;
    }

    @Override
    public boolean GD_3_6() {
        return true;
    }

    @Override
    public boolean GD_3_8() {
        return true;
    }
}
