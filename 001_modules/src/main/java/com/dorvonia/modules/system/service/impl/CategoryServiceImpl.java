/*
 * Manages archive categories kept in the category table as a tree linked by pid, and keeps
 * physical tables, field dictionary rows and a graph node in step with them. Creating a type 2
 * category works in stages. It saves the row, then adds one type 3 child row for each level its
 * arrangeType asks for. For each child it copies template fields into dictionary rows, issues
 * CREATE TABLE and, except for the file table, adds indexes. Deleting walks the same tree downward
 * and drops those tables. Type 2 changes are mirrored to a Neo4j Category node through a
 * short-lived driver, and the remaining methods build sorted menu trees, store sort order and
 * filing seal settings, and bind workflows with their per-task post details.
 */
package com.dorvonia.modules.system.service.impl;

import com.alibaba.fastjson.JSON;
import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.archives.domain.ArchivesDictionary;
import com.dorvonia.modules.archives.domain.CategoryField;
import com.dorvonia.modules.archives.repository.ArchivesDictionaryRepository;
import com.dorvonia.modules.archives.repository.CategoryFieldRepository;
import com.dorvonia.modules.system.common.CategoryListToMap;
import com.dorvonia.modules.system.domain.Category;
import com.dorvonia.modules.system.domain.CategoryFlow;
import com.dorvonia.modules.system.domain.CategoryFlowDetails;
import com.dorvonia.modules.system.domain.CategoryScreen;
import com.dorvonia.modules.system.domain.FilingsealFormat;
import com.dorvonia.modules.system.domain.FilingsealFormatDetails;
import com.dorvonia.modules.system.domain.vo.CategoryFlowVO;
import com.dorvonia.modules.system.dto.ArchivesDictionaryDTO;
import com.dorvonia.modules.system.dto.CategoryDTO;
import com.dorvonia.modules.system.dto.CategoryFlowDTO;
import com.dorvonia.modules.system.dto.CategoryFlowDetailsDTO;
import com.dorvonia.modules.system.dto.FondMenuTreeDTO;
import com.dorvonia.modules.system.repository.CategoryFlowDetailsRepository;
import com.dorvonia.modules.system.repository.CategoryFlowManageRepository;
import com.dorvonia.modules.system.repository.CategoryFlowRepository;
import com.dorvonia.modules.system.repository.CategoryRepository;
import com.dorvonia.modules.system.repository.CategoryScreenRepository;
import com.dorvonia.modules.system.repository.FilingsealFormatDetailsRepository;
import com.dorvonia.modules.system.repository.FilingsealFormatRepository;
import com.dorvonia.modules.system.repository.FondsRepository;
import com.dorvonia.modules.system.repository.UserRepository;
import com.dorvonia.modules.system.service.ArchivesDictionaryService;
import com.dorvonia.modules.system.service.CategoryService;
import com.dorvonia.utils.ApiResponse;
import com.dorvonia.utils.DateUtils;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.SecurityUtils;
import com.dorvonia.utils.StringUtils;
import com.dorvonia.utils.enums.ResponseStatus;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;
import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.neo4j.driver.Values;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
public class CategoryServiceImpl implements CategoryService {

    /**
     * Runs the generated DDL (create table, add index, drop table) as raw SQL strings.
     */
    private final JdbcTemplate jdbcTemplate;
    private final UserRepository userRepository;
    private final FondsRepository fondsRepository;
    private final CategoryRepository categoryRepository;
    private final CategoryFieldRepository categoryFieldRepository;
    private final ArchivesDictionaryService archivesDictionaryService;
    private final ArchivesDictionaryRepository archivesDictionaryRepository;
    private final FilingsealFormatRepository filingsealFormatRepository;
    private final FilingsealFormatDetailsRepository filingsealFormatDetailsRepository;
    private final CategoryScreenRepository categoryScreenRepository;
    private final CategoryFlowRepository categoryFlowRepository;
    private final CategoryFlowDetailsRepository categoryFlowDetailsRepository;
    private final CategoryFlowManageRepository categoryFlowManageRepository;

    /**
     * Used only for the native count queries against archives_summary in delete.
     */
    @PersistenceContext
    EntityManager entityManager;

    /**
     * Source of the connection whose metadata tells whether a table exists before it is dropped.
     */
    private final DataSource dataSource;

    /**
     * Graph connection settings read from configuration; each sync call opens and closes its own
     * driver with them.
     */
    @Value("${neo4j.url}")
    private String NEO4J_URI;

    @Value("${neo4j.username}")
    private String NEO4J_USER;

    @Value("${neo4j.password}")
    private String NEO4J_PASSWORD;


    /**
     * 新增或编辑档案类型
     *
     * @param dto
     */
    @Override
    @Transactional
    public void editCategory(CategoryDTO dto) {
        // isType comes from the request, not from the stored row, and it alone decides whether
        // tables are created and whether the graph node is written at the end.
        Integer isType = dto.getIsType();
        // Both lookups run before branching so create and edit share them; only a hit with a
        // different id counts as a clash, so an edited row may keep its own name and code. When
        // both clash, the name message is thrown because it is checked first.
        String categoryIdToCnName = categoryRepository.getCategoryIdByCnName(dto.getCnName());
        String categoryIdToCode = categoryRepository.getCategoryIdByCode(dto.getCode());
        Category category = null;

        if (!StringUtils.isEmpty(dto.getId())) {
            if (null != categoryIdToCnName && !dto.getId().equals(categoryIdToCnName)) {
                throw new BaseException("门类名称不能重复");
            } else if (null != categoryIdToCode && !dto.getId().equals(categoryIdToCode)) {
                throw new BaseException("编码不能重复");
            }
            // Edit path: Optional.get throws when the id does not exist. Name and remark change
            // for every type, while pid, arrangeType and suffix never change here, so existing
            // tables stay as they are.
            category = categoryRepository.findById(dto.getId()).get();
            category.setCnName(dto.getCnName());
            category.setRemark(dto.getRemark());
            // Code and case flag are writable only on type 2 rows; such a row goes through
            // saveAndFlush here and again in the next block.
            if (category.getIsType() == 2) {
                category.setCode(dto.getCode());
                category.setIsCase(dto.getIsCase());
                categoryRepository.saveAndFlush(category);
            }
            // Type 3 rows, which stand for physical tables, are not saved through this path.
            if (category.getIsType() != 3) {
                categoryRepository.saveAndFlush(category);
            }
        } else {
            if (null != categoryIdToCnName) {
                throw new BaseException("门类名称不能重复");
            } else if (null != categoryIdToCode) {
                throw new BaseException("编码不能重复");
            } else {
                // One timestamp suffix is shared by every table of this category, so for suffix S
                // the names are single_S, file_S, archives_S and project_S.
                String suffix = DateUtils.getNowDateTime();
                category = new Category();
                category.setId(NanoIdUtils.randomNanoId());
                category.setCnName(dto.getCnName());
                category.setCode(dto.getCode());
                category.setPid(dto.getPid());
                category.setIsType(dto.getIsType());
                category.setIsCase(dto.getIsCase());
                category.setArrangeType(dto.getArrangeType());
                category.setRemark(dto.getRemark());
                category.setCategorySeq(dto.getCategorySeq());
                // Only type 2 rows record the suffix; other types keep null.
                category.setSuffix(isType == 2 ? suffix : null);
                // The saved row is kept because its id becomes the pid of the table rows created
                // below.
                category = categoryRepository.saveAndFlush(category);

                if (isType == 2) {
                    Integer arrangeType = dto.getArrangeType();
                    // arrangeType is cumulative: 1 creates the file and electronic original
                    // tables, 2 adds the case-file table, 3 adds the project table, so arrangeType
                    // 2 creates three tables. Below 1 no table is created.
                    if (arrangeType >= 1) {
                        //文件
                        createTalbe("single", suffix, category);
                        //电子原文
                        createTalbe("file", suffix, category);
                    }
                    if (arrangeType >= 2) {
                        //案卷
                        createTalbe("archives", suffix, category);
                    }
                    if (arrangeType >= 3) {
                        //项目
                        createTalbe("project", suffix, category);
                    }
                }
            }
        }

        // 门类同步到 neo4j 数据库
        if (isType == 2) {
            // The graph write runs after the relational work; errors from beginning, running or
            // committing the graph transaction are printed and swallowed, so they do not undo the
            // relational changes.
            try (Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));
                 Session session = driver.session()) {
                try (Transaction tx = session.beginTransaction()) {
                    // MERGE on id lets create and edit share one query: a new node gets the
                    // properties and an existing node is overwritten with the same set.
                    String cypherQuery = "MERGE (c:Category {id:$id}) ON CREATE SET c.title=$title, c.code=$code,c.type=$type,c.case=$case " +
                            "ON MATCH SET c.title=$title, c.code=$code,c.type=$type,c.case=$case ";
                    tx.run(cypherQuery, Values.parameters("id", category.getId(), "title", category.getCnName(), "code", category.getCode(), "type", category.getIsType(), "case", category.getIsCase()));
                    tx.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建门类表
     *
     * @param suffix
     * @param category
     */
    private void createTalbe(String type, String suffix, Category category) {
        // Each physical table is represented by a type 3 child row whose enName is the real table
        // name and whose categorySeq equals its categoryLevel: project 1, archives 2, single 3,
        // file 4.
        Category newCategory = new Category();
        newCategory.setId(NanoIdUtils.randomNanoId());
        newCategory.setPid(category.getId());
        newCategory.setIsType(3);

        if ("single".equals(type)) {
            newCategory.setCategorySeq(3);
            newCategory.setCnName("文件表");
            newCategory.setEnName("single_" + suffix);
            newCategory.setCategoryLevel(3);
        } else if ("file".equals(type)) {
            newCategory.setCategorySeq(4);
            newCategory.setCnName("电子原文表");
            newCategory.setEnName("file_" + suffix);
            newCategory.setCategoryLevel(4);
        } else if ("archives".equals(type)) {
            newCategory.setCategorySeq(2);
            newCategory.setCnName("案卷表");
            newCategory.setEnName("archives_" + suffix);
            newCategory.setCategoryLevel(2);
        } else if ("project".equals(type)) {
            newCategory.setCategorySeq(1);
            newCategory.setCnName("项目表");
            newCategory.setEnName("project_" + suffix);
            newCategory.setCategoryLevel(1);
        }
        // The row is saved before the table is built so its id can own the dictionary rows
        // inserted next.
        newCategory = categoryRepository.saveAndFlush(newCategory);
        dynamicTemplateTable(newCategory, type);
    }

    /**
     * @param category
     * @param type
     * @Description 动态创建文件表
     */
    private void dynamicTemplateTable(Category category, String type) {
        // The file table uses the template fields with buildTable 2; every other level uses
        // buildTable 1.
        List<CategoryField> buildTableField = null;
        if ("file".equals(type)) {
            buildTableField = categoryFieldRepository.findAllByBuildTable(2);
        } else {
            buildTableField = categoryFieldRepository.findAllByBuildTable(1);
        }
        // Dictionary rows and the table are built from the same field list, so both describe the
        // same columns.
        dynamicInsert(buildTableField, category.getId());
        dynamicCreateFileTable(buildTableField, category.getEnName());
        // Indexes on tid, case_no, collect_formal and parent_id are added only to non-file tables,
        // so the buildTable 1 template must contain those columns or the ALTER statements fail.
        if (!"file".equals(type)) {
            dynamicCreateTableIndex(category.getEnName());
        }
    }

    /**
     * 动态新增列表数据
     *
     * @param list
     */
    private void dynamicInsert(List<CategoryField> list, String categoryId) {
        // Each template field becomes one dictionary row tied to the new table row, and the whole
        // list is stored in one saveAll call.
        List<ArchivesDictionaryDTO> newList = new ArrayList<>();
        ArchivesDictionaryDTO archivesDictionaryDTO;
        for (CategoryField categoryField : list) {
            archivesDictionaryDTO = new ArchivesDictionaryDTO();
            archivesDictionaryDTO.setFieldName(categoryField.getFieldName());
            archivesDictionaryDTO.setFieldCnName(categoryField.getFieldCnName());
            archivesDictionaryDTO.setIsDefaultValue(categoryField.getDefaultValue());
            archivesDictionaryDTO.setCategoryId(categoryId);
            archivesDictionaryDTO.setIsDataType(categoryField.getIsDataType());
            archivesDictionaryDTO.setIsDataTypeDetails(categoryField.getIsDataTypeDetails());
            archivesDictionaryDTO.setIsColumnLength(categoryField.getIsColumnLength());
            archivesDictionaryDTO.setIsType(categoryField.getIsType());
            archivesDictionaryDTO.setIsSystem(categoryField.getIsSystem());
            // The column type reuses the field's isType.
            archivesDictionaryDTO.setIsColumnType(categoryField.getIsType());
            archivesDictionaryDTO.setIsInput(true);
            // Data type 2 gets a number input; any other value gets a text input.
            archivesDictionaryDTO.setIsInputClass(categoryField.getIsDataType() == 2 ? "number" : "text");
            archivesDictionaryDTO.setIsSequence(categoryField.getIsSequence());
            // Only fields of isType 2 get a display order, taken from their sequence; the others
            // leave it unset.
            if (categoryField.getIsType() == 2) {
                archivesDictionaryDTO.setDisplayOrder(categoryField.getIsSequence());
            }
            archivesDictionaryDTO.setEditLength(196);
            newList.add(archivesDictionaryDTO);
        }
        archivesDictionaryService.saveAll(newList);
    }

    /**
     * 动态创建表
     *
     * @param list
     * @param tableName
     */
    private void dynamicCreateFileTable(List<CategoryField> list, String tableName) {
        // The DDL closes its parenthesis only after the last field. Example: two fields give
        // "create table single_X (id varchar(100) primary key,a varchar(50),b int(11))". With an
        // empty field list the closing parenthesis takes the place of the trailing comma.
        List<Map<String, Object>> maps = CategoryListToMap.getMaps(list);
        // The id column is always prepended as primary key, so a template field named id would
        // produce a duplicate column.
        StringBuilder stringBuilder = new StringBuilder("create table " + tableName + " (id varchar(100) primary key,");
        for (int i = 0; i < maps.size(); i++) {
            // Each column is written as name type(length) from the map keys fieldName,
            // isDataTypeDetails and isColumnLength.
            stringBuilder.append(maps.get(i).get("fieldName"));
            stringBuilder.append(" ");
            stringBuilder.append(maps.get(i).get("isDataTypeDetails"));
            stringBuilder.append("(");
            stringBuilder.append(maps.get(i).get("isColumnLength"));
            stringBuilder.append(")");
            if (maps.size() - 1 != i) {
                stringBuilder.append(",");
            }
            if (maps.size() - 1 == i) {
                stringBuilder.append(")");
            }
        }
        if (maps.isEmpty()) {
            stringBuilder.setLength(stringBuilder.length() - 1);
            stringBuilder.append(")");
        }
        jdbcTemplate.execute(stringBuilder.toString());
    }


    /**
     * 动态创建表索引
     *
     * @param tableName
     */
    private void dynamicCreateTableIndex(String tableName) {
        String index1SQL = "ALTER TABLE " + tableName + " ADD INDEX index_tid(tid)";
        String index2SQL = "ALTER TABLE " + tableName + " ADD INDEX index_case_no(case_no)";
        String index3SQL = "ALTER TABLE " + tableName + " ADD INDEX index_collect_formal(collect_formal)";
        String index4SQL = "ALTER TABLE " + tableName + " ADD INDEX index_parent_id(parent_id)";

        jdbcTemplate.execute(index1SQL);
        jdbcTemplate.execute(index2SQL);
        jdbcTemplate.execute(index3SQL);
        jdbcTemplate.execute(index4SQL);
    }

    /**
     * 档案门类树
     *
     * @return
     */
    @Override
    public List<Category> buildTree() {
        // Loads every category once and assembles the tree in memory: rows with pid "0" are roots,
        // getChildren attaches descendants, and each level is sorted by categorySeq with null
        // treated as 0.
        List<Category> list = categoryRepository.findAll();
        return list.stream()
                .filter(item -> item.getPid().equals("0"))
                .map(item -> item.setChildren(getChildren(item.getId(), list)))
                .sorted(Comparator.comparingInt(menu -> menu.getCategorySeq() == null ? 0 : menu.getCategorySeq())) // 排序
                .collect(Collectors.toList());
    }

    /**
     * 获取当前全宗下的档案门类树
     *
     * @return
     */
    @Override
    public List<Category> buildTree(Integer fondsId) {
        // Same assembly as the no-argument version, but only over rows returned for the given
        // fonds, so a child whose parent is outside that set is never reached.
        List<Category> list = categoryRepository.findAllByFondsId(fondsId);
        return list.stream()
                .filter(item -> item.getPid().equals("0"))
                .map(item -> item.setChildren(getChildren(item.getId(), list)))
                .sorted(Comparator.comparingInt(menu -> menu.getCategorySeq() == null ? 0 : menu.getCategorySeq())) // 排序
                .collect(Collectors.toList());
    }

    /**
     * 全宗菜单树
     *
     * @return
     */
    @Override
    public List<FondMenuTreeDTO> getFondMenuTree() {
        List<FondMenuTreeDTO> dtos = new ArrayList<>();

        // Builds one menu entry per fonds the user can see, with the user's own fonds first.
        String username = SecurityUtils.getCurrentUsername();
        // 获取当前用户下的所有门类
        List<CategoryDTO> myCategoryDTOList = JSON.parseArray(JSON.toJSONString(categoryRepository.findByUserName(username)), CategoryDTO.class);
        // 获取当前用户下的全宗
        Map<String, Object> myFonds = fondsRepository.findByUserName(username);
        // 返回的门类树
        if (myCategoryDTOList.size() > 0) {
            FondMenuTreeDTO dto = new FondMenuTreeDTO();
            dto.setFondName(myFonds.get("fondsName") + "");
            // fondsId is read as text and parsed, so it must be numeric.
            dto.setFondsId(Integer.parseInt(myFonds.get("fondsId") + ""));
            dto.setFondsNo(myFonds.get("fondsNo") + "");
            List<CategoryDTO> thisList = new ArrayList<>();
            // Roots here are the rows whose pid equals the fixed id in the filter, not "0" as in
            // buildTree.
            thisList = myCategoryDTOList.stream()
                    .filter(item -> item.getPid().equals("934F43EED6B86A5A28F162"))
                    .map(item -> item.setChildren(getChildrenDTO(item.getId(), myCategoryDTOList)))
                    .sorted(Comparator.comparingInt(menu -> menu.getCategorySeq() == null ? 0 : menu.getCategorySeq())) // 排序
                    .collect(Collectors.toList());
            dto.setCategoryList(thisList);
            dtos.add(dto);
        }


        // 获取当前用户下的其他全宗ID 和全宗名称
        List<Map<String, Object>> otherFonds = fondsRepository.findAllFondsIdsByUserName(username);
        // The own fonds is skipped by id so it is not listed twice; every other fonds gets its
        // categories from its own query and is arranged the same way.
        for (Map<String, Object> fonds : otherFonds) {
            if (fonds.get("fondsId").equals(myFonds.get("fondsId"))) {
                continue;
            }
            FondMenuTreeDTO newDto = new FondMenuTreeDTO();
            newDto.setFondName(fonds.get("fondsName") + "");
            newDto.setFondsId(Integer.parseInt(fonds.get("fondsId") + ""));
            newDto.setFondsNo(fonds.get("fondsNo") + "");

            List<CategoryDTO> otherList = new ArrayList<>();
            List<CategoryDTO> otherCategory = JSON.parseArray(JSON.toJSONString(categoryRepository.findByFondsId(fonds.get("fondsId") + "")), CategoryDTO.class);
            otherList = otherCategory.stream()
                    .filter(item -> item.getPid().equals("934F43EED6B86A5A28F162"))
                    .map(item -> item.setChildren(getChildrenDTO(item.getId(), otherCategory)))
                    .sorted(Comparator.comparingInt(menu -> menu.getCategorySeq() == null ? 0 : menu.getCategorySeq())) // 排序
                    .collect(Collectors.toList());
            newDto.setCategoryList(otherList);
            dtos.add(newDto);
        }


        return dtos;
    }

    /**
     * Recursive step of buildTree: picks rows whose pid is id, fills their children the same way
     * and sorts them. Each call scans the whole list, and pid links are assumed to form a tree,
     * since a cycle would recurse without end.
     */
    private List<Category> getChildren(String id, List<Category> list) {
        return list.stream()
                .filter(item -> item.getPid().equals(id))
                .map(item -> item.setChildren(getChildren(item.getId(), list)))
                .sorted(Comparator.comparingInt(menu -> menu.getCategorySeq() == null ? 0 : menu.getCategorySeq())) // 排序
                .collect(Collectors.toList());
    }

    /**
     * Same recursion as getChildren, over CategoryDTO rows.
     */
    private List<CategoryDTO> getChildrenDTO(String id, List<CategoryDTO> list) {
        return list.stream()
                .filter(item -> item.getPid().equals(id))
                .map(item -> item.setChildren(getChildrenDTO(item.getId(), list)))
                .sorted(Comparator.comparingInt(menu -> menu.getCategorySeq() == null ? 0 : menu.getCategorySeq())) // 排序
                .collect(Collectors.toList());
    }

    /**
     * 获取子级
     *
     * @param categoryId
     * @return
     */
    @Override
    public List<Category> getChildren(String categoryId) {

        // Returns only direct children, unlike findSonCategoryIds, which descends the whole
        // subtree.
        return categoryRepository.findAllByPid(categoryId);
    }

    /**
     * 删除门类及其子级，档号库存在数据时不删除
     *
     * @param id
     */
    @Override
    @Transactional
    public boolean delete(String id) {

        // A missing id yields an empty Category whose null type falls to the last branch, so the
        // call returns true without deleting anything.
        Category category = categoryRepository.findById(id).orElseGet(Category::new);
        Integer isType = category.getIsType();
        if (Integer.valueOf(2).equals(isType)) {
            //统计档号见是否存在数据
            String countSql = "select count(1) from archives_summary where category_pid = ?1";
            // A single-column native query yields one scalar per row, so the first element is the
            // count itself and is read through its string form.
            List<Object[]> countList = entityManager.createNativeQuery(countSql).setParameter(1, category.getId()).getResultList();
            Integer count = Integer.parseInt("" + countList.get(0));
            // Type 2: the category and its whole subtree are removed only when archives_summary
            // holds no row for it; otherwise false is returned and nothing changes.
            if (count == 0) {
                Set<Category> doCategory = new HashSet<>();
                doCategory.add(category);
                Set<Category> newCategorys = findSonCategoryIds(category.getId(), doCategory);
                // 删除分类和相关表
                deleteCategoryTable(newCategorys);

                //从 neo4j 数据库删除门类节点
                try (Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));
                     Session session = driver.session()) {
                    try (Transaction tx = session.beginTransaction()) {
                        // DETACH DELETE removes the node together with its relationships; a
                        // missing node matches nothing.
                        String cypherQuery = "MATCH (c:Category {id:$id}) DETACH DELETE c ";
                        tx.run(cypherQuery, Values.parameters("id", category.getId()));
                        tx.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return true;
            } else {
                return false;
            }
        } else if (Integer.valueOf(1).equals(isType)) {
            // Type 1: counts are summed over every type 2 category in the subtree, and any
            // non-zero total keeps the whole subtree; no graph node is deleted in this branch.
            Set<Category> doCategory = new HashSet<>();
            doCategory.add(category);
            Set<Category> newCategorys = findSonCategoryIds(category.getId(), doCategory);

            Integer count = 0;
            for (Category categoryfor : newCategorys) {
                // Only type 2 descendants are counted against archives_summary.
                if (categoryfor.getIsType() == 2) {
                    //统计档号见是否存在数据
                    String countSql = "select count(1) from archives_summary where category_pid = ?1";
                    List<Object[]> countList = entityManager.createNativeQuery(countSql).setParameter(1, categoryfor.getId()).getResultList();
                    count += Integer.parseInt("" + countList.get(0));
                }
            }
            if (count == 0) {
                deleteCategoryTable(newCategorys);
                return true;
            } else {
                return false;
            }

        } else {
            return true;
        }
    }

    /**
     * Depth-first walk that adds every descendant of categoryIds to set, issuing one findAllByPid
     * query per visited node; the set passed in is filled and also returned, and an empty id
     * returns it unchanged.
     */
    public Set<Category> findSonCategoryIds(String categoryIds, Set<Category> set) {
        if (StringUtils.isEmpty(categoryIds)) {
            return set;
        }
        List<Category> list = categoryRepository.findAllByPid(categoryIds);
        for (Category category : list) {
            set.add(category);
            // 递归:
            findSonCategoryIds(category.getId(), set);
        }
        return set;
    }

    /**
     * 删除门类及其对应的表
     *
     * @param doCategory
     */
    public void deleteCategoryTable(Set<Category> doCategory) {
        // Only type 3 rows own a physical table and dictionary rows, so only they trigger a drop;
        // every row in the set, whatever its type, is then deleted.
        String tableName = "";
        for (Category category : doCategory) {
            if (category.getIsType() == 3) {
                tableName = category.getEnName();
                deleteTable(tableName);
                archivesDictionaryRepository.deleteByCategoryId(category.getId());
            }
            categoryRepository.delete(category);
        }
    }


    /**
     * 根据表名删除表
     *
     * @param tableName
     */
    public void deleteTable(String tableName) {
        // Empty names are ignored, and a table is dropped only when metadata reports it, so a
        // missing table raises no error.
        if (!StringUtils.isEmpty(tableName)) {
            if (checkTableNameExitst(tableName)) {
                String sql = "DROP TABLE " + tableName;
                jdbcTemplate.execute(sql);
            }
        }
    }

    private Boolean checkTableNameExitst(String tableName) {

        // DataSourceUtils returns the connection bound to the running transaction when there is
        // one, and releaseConnection in finally hands it back without closing a bound one.
        Connection connection = DataSourceUtils.getConnection(dataSource);
        // A table counts as existing when the metadata query returns at least one row; any
        // exception is reported as not existing.
        try (ResultSet rs = connection.getMetaData().getTables(null, null, tableName, null)) {
            Boolean result;
            if (rs.next()) {
                result = true;
            } else {
                result = false;
            }
            return result;
        } catch (Exception e) {
            return false;
        } finally {
            DataSourceUtils.releaseConnection(connection, dataSource);
        }
    }


    /**
     * 修改排序
     *
     * @param dto
     */
    @Override
    @Transactional
    public void updateSort(Set<CategoryDTO> dto) {
        // Ids that no longer exist are skipped; the rest are written in one batch with their new
        // categorySeq.
        List<Category> list = new ArrayList<>();
        Category ar;
        for (CategoryDTO id : dto) {
            ar = categoryRepository.findById(id.getId()).orElse(null);
            if (ar == null) {
                continue;
            }
            ar.setCategorySeq(id.getCategorySeq());
            list.add(ar);
        }
        categoryRepository.saveAllAndFlush(list);
    }

    /**
     * 启用禁用归档章
     *
     * @param dto
     */
    @Override
    @Transactional
    public void enabledFilingseal(CategoryDTO dto) {
        // An unknown id is ignored without error.
        Optional<Category> optional = categoryRepository.findById(dto.getId());
        if (optional.isPresent()) {
            Category category = optional.get();
            category.setIsFiling(dto.getIsFiling());
            categoryRepository.saveAndFlush(category);
        }
    }

    /**
     * 加载归档章
     *
     * @return
     */
    @Override
    public List<FilingsealFormat> getFilingsealFormat() {
        return filingsealFormatRepository.findAll();
    }

    /**
     * 加载子归档章
     *
     * @param filingId
     * @return
     */
    @Override
    public List<FilingsealFormatDetails> getFilingsealFormatDtails(String filingId) {
        return filingsealFormatDetailsRepository.findAllByFiAndFilingId(filingId);
    }

    /**
     * 独立保存归档章
     *
     * @param dto
     */
    @Override
    public void editCategoryFilingseal(CategoryDTO dto) {
        // Optional.get throws NoSuchElementException when the id is unknown.
        Category category = categoryRepository.findById(dto.getId()).get();
        category.setFilingId(dto.getFilingId());
        category.setFilingPosition(dto.getFilingPosition());
        categoryRepository.saveAndFlush(category);
    }

    /**
     * 查询过滤
     *
     * @param categoryId
     * @param page
     * @return
     */
    @Override
    public Page<CategoryScreen> getCategoryScreen(String categoryId, Pageable page) {
        return categoryScreenRepository.getCategoryScreen(categoryId, page);
    }

    /**
     * 新增过滤字段
     *
     * @param categoryScreen
     */
    @Override
    @Transactional
    public void addCategoryScreen(CategoryScreen categoryScreen) {
        // A field is added to a category's filter only once; a second request for the same
        // categoryId and fieldId is ignored without error.
        Integer count = categoryScreenRepository.countByCategoryIdAndFieldId(categoryScreen.getCategoryId(), categoryScreen.getFieldId());
        if (count == 0) {
            categoryScreenRepository.saveAndFlush(categoryScreen);
        }
    }

    /**
     * 批量删除过滤字段
     *
     * @param ids
     */
    @Override
    @Transactional
    public void delCategoryScreen(List<String> ids) {
        categoryScreenRepository.deleteAllById(ids);
    }

    /**
     * 初始化档案档案视图
     *
     * @param categoryId
     * @return
     */
    @Override
    public Object initArchivesViewTable(String categoryId) {
        // Returns the dictionary rows that the repository selects as displayed columns for this
        // category.
        List<ArchivesDictionary> queryShow = archivesDictionaryRepository.findDisPlay(categoryId);
        return queryShow;
    }

    @Override
    public String findSonIdByCategoryId(String categoryId, Integer categoryLevel) {
        return categoryRepository.findSonIdByCategoryId(categoryId, categoryLevel);
    }

    @Override
    public Category findCategoryBySonId(String categoryId) {
        // Returns an empty Category rather than null when the id is unknown.
        return categoryRepository.findById(categoryId).orElseGet(Category::new);
    }

    @Override
    public Category findByIdAndLevel(String categoryId, Integer categoryLevel) {
        return categoryRepository.findByIdAndLevel(categoryId, categoryLevel);
    }


    /**
     * 加载工作流基础数据
     *
     * @return
     */
    @Override
    public List initCategoryFlowBase() {
        return categoryFlowManageRepository.initCategoryFlowBase();
    }

    /**
     * 根据条目ID 查询绑定的工作流
     *
     * @param categoryId
     */
    @Override
    public List initFlowByCategoryId(String categoryId) {
        return categoryFlowRepository.initFlowByCategoryId(categoryId);
    }

    /**
     * 新增修改工作流绑定
     *
     * @param dto
     */
    @Override
    @Transactional
    public void flowbinding(CategoryFlowDTO dto) {
        // The binding is found first by its own id, then by category and flow manage id, and is
        // created when neither finds it, so repeated calls for the same pair update one binding.
        CategoryFlow categoryFlow = null;
        if (!StringUtils.isEmpty(dto.getId())) {
            categoryFlow = categoryFlowRepository.findById(dto.getId()).orElseGet(CategoryFlow::new);
        } else if (!StringUtils.isEmpty(dto.getCategoryId()) && !StringUtils.isEmpty(dto.getFlowManageId())) {
            categoryFlow = categoryFlowRepository.getCategoryFlowByCidAndMid(dto.getCategoryId(), dto.getFlowManageId());
        }
        if (categoryFlow == null) {
            categoryFlow = new CategoryFlow();
        }
        categoryFlow.setCategoryId(dto.getCategoryId());
        categoryFlow.setFlowManageId(dto.getFlowManageId());
        categoryFlow.setFlowId(dto.getFlowId());
        categoryFlow.setFlowName(dto.getFlowName());
        categoryFlow.setFlowKey(dto.getFlowKey());
        // Status defaults to 1 when the request leaves it null.
        categoryFlow.setStatus(dto.getStatus() == null ? 1 : dto.getStatus());

        // Saved first so a new binding has an id for its detail rows.
        categoryFlow = categoryFlowRepository.saveAndFlush(categoryFlow);

        Set<CategoryFlowDetails> detailsSet = new HashSet<>();
        for (CategoryFlowDetailsDTO thisDto : dto.getDetailsDTOs()) {
            CategoryFlowDetails details = new CategoryFlowDetails();
            details.setPostId(thisDto.getPostId());
            details.setTaskId(thisDto.getTaskId());
            details.setCfId(categoryFlow.getId());
            detailsSet.add(details);
        }

        // Details are replaced, not merged: all old rows for this binding are deleted before the
        // new set is saved, so an empty details list clears them.
        categoryFlowDetailsRepository.deleteAllByCfId(categoryFlow.getId());
        categoryFlowDetailsRepository.saveAllAndFlush(detailsSet);
    }

    /**
     * 改变工作流绑定状态
     *
     * @param dto
     */
    @Override
    @Transactional
    public ApiResponse<Object> changeCategoryState(CategoryFlowDTO dto) {
        // Returns success regardless of how many rows the update touched.
        categoryFlowRepository.changeCategoryState(dto.getId(), dto.getStatus());
        return ApiResponse.success(ResponseStatus.SUCCESS);
    }

    /**
     * 根据条目ID 查询绑定的工作流
     *
     * @param categoryId
     */
    @Override
    public CategoryFlowVO getCategoryFlowById(String categoryId, String manageId) {
        CategoryFlow flow = categoryFlowRepository.getCategoryFlowByCidAndMid(categoryId, manageId);

        // Without a binding the VO is returned empty instead of null.
        CategoryFlowVO vo = new CategoryFlowVO();
        if (null != flow) {
            BeanUtils.copyProperties(flow, vo);
            vo.setCategoryFlowDetails(categoryFlowDetailsRepository.findAllBycfId(flow.getId()));
        }
        return vo;
    }
}
