/*
 * Manages the archive category tree stored as Document rows: it creates and renames nodes, builds
 * the nested tree, pairs fonds with category lists, deletes subtrees and saves sort order.
 * Creating a node of type 2 also inserts two type 3 child rows, one for "document_single" and one
 * for "document_file". Each child gets dictionary rows copied from DocumentField templates and a
 * physical table whose name ends in a timestamp suffix and is created through JdbcTemplate DDL.
 * Deletion gathers the subtree with findSonDocumentIds and counts rows in the physical tables.
 * Only when that count is zero does deleteDocumentTable drop the tables, their dictionary rows and
 * the Document rows.
 */
package com.dorvonia.modules.system.service.impl;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;

import com.dorvonia.exception.BaseException;
import com.dorvonia.modules.archives.domain.Document;
import com.dorvonia.modules.archives.domain.DocumentField;
import com.dorvonia.modules.archives.repository.DocumentDictionaryRepository;
import com.dorvonia.modules.archives.repository.DocumentFieldRepository;
import com.dorvonia.modules.archives.repository.DocumentRepository;
import com.dorvonia.modules.system.common.DocumentListToMap;
import com.dorvonia.modules.system.dto.DocumentDTO;
import com.dorvonia.modules.system.dto.DocumentDictionaryDTO;
import com.dorvonia.modules.system.repository.FondsRepository;
import com.dorvonia.modules.system.service.DocumentDictionaryService;
import com.dorvonia.modules.system.service.DocumentService;
import com.dorvonia.utils.DateUtils;
import com.dorvonia.utils.NanoIdUtils;
import com.dorvonia.utils.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Service
public class DocumentServiceImpl implements DocumentService {

    /**
     * 数据库工具类
     */
    private final JdbcTemplate jdbcTemplate;

    /**
     * 门类
     */
    private final DocumentRepository documentRepository;

    /**
     * 门类表字段
     */
    private final DocumentFieldRepository documentFieldRepository;

    /**
     * 字典
     */
    private final DocumentDictionaryService documentDictionaryService;

    /**
     * 字典
     */
    private final DocumentDictionaryRepository documentDictionaryRepository;

    /**
     * 全宗
     */
    private final FondsRepository fondsRepository;

    /**
     * 实体管理工具
     */
    @PersistenceContext
    EntityManager entityManager;

	/**
	 * 返回数据源
	 */
	private final DataSource dataSource;

    /**
     * @TODO 编辑门类
     * @param dto
     */
    @Override
    public void editDocument(DocumentDTO dto){
    	
    	// 1、获取门类类型
        Integer isType = dto.getIsType();
        // 2、判断 文件库名称是否重复
        String documentIdToCnName = documentRepository.getDocumentIdByCnName(dto.getCnName());
        // A non-empty id selects the edit branch, and a missing id creates a new node; the name
        // lookup above is shared by both branches.
        if(!StringUtils.isEmpty(dto.getId())){ // 0 - 编辑
        	// 判断文件库名称不能重复
            if(null != documentIdToCnName && !dto.getId().equals(documentIdToCnName)){
                // Only a name owned by a different node is rejected, so saving a node under its
                // current name passes because the returned id equals dto.getId().
                throw new BaseException("文件库名称不能重复");
            }

            // get() throws NoSuchElementException when no row has this id; only the name, sequence
            // and remark change, while pid, type and suffix stay as stored.
            Document document = documentRepository.findById(dto.getId()).get();
            document.setCnName(dto.getCnName());
            document.setCategorySeq(dto.getCategorySeq());
            document.setRemark(dto.getRemark());

            documentRepository.saveAndFlush(document);

        }else{ // 1 - 新增

            // 判断文件库名称不能重复
            if(null != documentIdToCnName){
                // On create, any existing node with this Chinese name blocks the insert.
                throw new BaseException("文件库名称不能重复");
            }

            // 时间戳表后缀 - 一个日期后缀的表名只会有一个门类以此为归属的表
            String suffix = DateUtils.getNowDateTime();

            // 门类 - 表信息
            Document document = new Document();
            document.setId(NanoIdUtils.randomNanoId()); // 表主键
            document.setCnName(dto.getCnName()); // 中文表描述
            document.setPid(dto.getPid()); // 上一级 ID
            document.setIsType(dto.getIsType()); // 文件库的类型：门类 分类 表
            document.setSuffix(isType == 2? suffix : null); // 表后缀
            document.setCategorySeq(dto.getCategorySeq()); // 排序
            document.setRemark(dto.getRemark()); // 备注
            // The flush writes the row before createTalbe inserts children whose pid points at
            // this id.
            document = documentRepository.saveAndFlush(document); // 执行插入返回对应数据

            // Both child tables share one suffix, for example document_single_<suffix> and
            // document_file_<suffix>, which ties them to this node.
            if(isType == 2){ // 如果是表，则执行下面操作
                // 1、复制表
                createTalbe("document_single", suffix, document);
                createTalbe("document_file", suffix, document);
            }

        }
    }

    /**
     * @TODO 创建模板表
     * @param type 表类型 - 单数据表、电子文件表
     * @param suffix 表后缀名
     * @param document 关联表 Bean
     */
    private void createTalbe(String type, String suffix, Document document) {

        // The child is always type 3, the leaf kind that deleteDocumentTable and
        // thisfindSonContextCount treat as owning a physical table named by enName.
        Document newDocument = new Document();
        newDocument.setId(NanoIdUtils.randomNanoId()); // 文件和文件夹数据主键
        newDocument.setPid(document.getId()); // 上一级 ID - 归属门类
        newDocument.setIsType(3); // 是否是叶子节点
        // A type other than the two known strings leaves the names and sequence unset.
        if(("document_single").equals(type)) { // 单份数据表
            newDocument.setCnName("文件表"); // 中文名称
            newDocument.setEnName("document_single_" + suffix); // 英文名称 - 动态表名称命名
            newDocument.setCategorySeq(1);
        }else if(("document_file").equals(type)) { // 电子文件表
            newDocument.setCnName("电子原文表");
            newDocument.setEnName("document_file_" + suffix);
            newDocument.setCategorySeq(2);
        }

        // 插入数据
        newDocument = documentRepository.saveAndFlush(newDocument);

        // 调用动态建表方法
        dynamicTemplateTable(newDocument, type);
    }

    /**
     * @TODO 根据符合条件的字典查询对应的字典字段表数据生成模板表信息(模板表内的数据不可删不可改，用户可增可修改)
     * @param type 表类型
     */
    private void dynamicTemplateTable(Document document, String type){
        // Template fields are picked by their buildTable flag: the electronic-file table uses flag
        // 2, and every other type uses flag 1.
        List<DocumentField> buildTableField = null;
    	// Dictionary rows are saved before the DDL runs, so a failed CREATE TABLE can leave
    	// dictionary rows that have no table.
    	if(("document_file").equals(type)) {
            buildTableField = documentFieldRepository.findAllByBuildTable(2);
        }else {
            buildTableField = documentFieldRepository.findAllByBuildTable(1);
        }

        // 1、操作快捷指令插入数据字典表
        dynamicInsert(buildTableField, document.getId());

        // 2、根据系统表的数据动态创建表
        dynamicCreateFileTable(buildTableField, document.getEnName());
    }

    /**
     * @TODO 根据系统表内的数据动态创建表
     */
    private void dynamicCreateFileTable(List<DocumentField> list, String tableName){
        // 将集合转换为 List<Map>
        List<Map<String, Object>> maps = DocumentListToMap.getMaps(list);
        // The closing parenthesis is appended after the last field, or takes the place of the
        // trailing comma when the field list is empty. Two fields a varchar 50 and b int 11 give
        // "create table T (id varchar(100) primary key,a varchar(50),b int(11))".
        StringBuilder stringBuilder = new StringBuilder("create table "+ tableName +" (id varchar(100) primary key,");
        // Each map adds "fieldName type(length)", read from the keys that
        // DocumentListToMap.getMaps produces.
        for (int i = 0; i < maps.size(); i++) {
            stringBuilder.append(maps.get(i).get("fieldName"));
            stringBuilder.append(" ");
            stringBuilder.append(maps.get(i).get("isDataTypeDetails"));
            stringBuilder.append("(");
            stringBuilder.append(maps.get(i).get("isColumnLength"));
            stringBuilder.append(")");
            // 如果不是最后一个
            if((maps.size() - 1) != i){
                stringBuilder.append(",");
            }
            // 如果是最后一个
            if((maps.size() - 1) == i){
                stringBuilder.append(")");
            }
        }
        if (maps.isEmpty()) {
            stringBuilder.setLength(stringBuilder.length() - 1);
            stringBuilder.append(")");
        }
        // The finished DDL runs directly through JdbcTemplate, outside JPA.
        jdbcTemplate.execute(stringBuilder.toString());
    }

    /**
     * @TODO 快捷指令
     */
    private void dynamicInsert(List<DocumentField> list, String documentId){
        // Each template DocumentField becomes one dictionary DTO bound to the new leaf's id, and
        // all of them are saved in a single saveAll call.
        List<DocumentDictionaryDTO> newList = new ArrayList<>();
        for (DocumentField documentField : list){
            DocumentDictionaryDTO documentDictionaryDTO = new DocumentDictionaryDTO();
            documentDictionaryDTO.setFieldName(documentField.getFieldName()); // 字段名称
            documentDictionaryDTO.setFieldCnName(documentField.getFieldCnName()); // 字段中文描述
            documentDictionaryDTO.setIsDefaultValue(documentField.getDefaultValue()); // 默认值
            documentDictionaryDTO.setDocumentId(documentId); // 所属门类的主键
            documentDictionaryDTO.setIsDataType(documentField.getIsDataType()); // 数据类型
            documentDictionaryDTO.setIsDataTypeDetails(documentField.getIsDataTypeDetails()); // 数据类型详细
            documentDictionaryDTO.setIsColumnLength(documentField.getIsColumnLength()); // 数据长度
            documentDictionaryDTO.setIsType(documentField.getIsType()); // 字典类型
            documentDictionaryDTO.setIsSystem(documentField.getIsSystem()); // 是否是系统固定字段
            documentDictionaryDTO.setIsColumnType(documentField.getIsType()); // 字段类型
            documentDictionaryDTO.setIsInput(true);
            // Data type 2 maps to a "number" input, and any other value maps to "text".
            documentDictionaryDTO.setIsInputClass(documentField.getIsDataType() == 2 ? "number" : "text"); // 输入框类型
            documentDictionaryDTO.setIsSequence(documentField.getIsSequence()); // 是否是序号栏
            documentDictionaryDTO.setEditLength(196); // 表单对应的栅格数
            newList.add(documentDictionaryDTO);
        }
        // 数据插入
        documentDictionaryService.saveAll(newList);
    }

    /**
     * @TODO 构建树形门类结构
     * @return
     */
    @Override
    public List<Document> buildTree() {
        // 查询所有目录并排序
        List<Document> list = documentRepository.findAllOrderBySeq();
        // 组装树
        return list.stream()
                // 找到pid=0的门类树 添加到树结构中
                .filter(item -> item.getPid().equals("0"))
                // 递归找他的子类 并排序输出
                .map(item -> item.setChildren(getChildren(item.getId(), list)))
                // 按照分类字段顺序的升序排
                .sorted(Comparator.comparingInt(menu -> (menu.getCategorySeq() == null ? 0 : menu.getCategorySeq())))
                .collect(Collectors.toList());
    }

    /**
     * @TODO 通过权限获取门类数据 - 只能签出自己的
     * @param roleIds
     * @return
     */
    @Override
    public JSONArray getMenuTreePerpare(List<Integer> roleIds, Integer fondsId) {

        // 获取用户自身拥有的
        Map<String, Object> myFonds = fondsRepository.findFondsById(fondsId);

        // 获取租借的
        List<Map<String, Object>> fonds = fondsRepository.findFondsByRoleId(roleIds, fondsId);
        // The user's own fonds goes first, followed by the fonds granted through the roles.
        List<Map<String, Object>> set = new ArrayList<>();
        set.add(myFonds);
        if(fonds.size() != 0){
            set.addAll(fonds);
        }

        // 获取门类数据
        List<Document> list = documentRepository.findIsTypeOrderBySeq(2);

        // Every fonds entry is paired with the same type 2 document list; for example, one own
        // fonds plus two granted fonds gives three objects that share one list.
        JSONArray ja = new JSONArray();

        // 每个全宗对应一份门类数据
        for(Map<String, Object> f : set){
            JSONObject j = new JSONObject();
            j.put("fonds", f);
            j.put("document", list);
            ja.add(j);
        }
        return ja;
    }

    /**
     * @TODO 递归找子类
     * @param id
     * @param list
     * @return
     */
    private List<Document> getChildren(String id, List<Document> list) {
        // This rescans the full flat list at every level, keeping items whose pid matches and
        // recursing into each one. setChildren must return the Document for map() to work, and
        // siblings are sorted by categorySeq with null treated as 0.
        return list.stream()
                .filter(item -> item.getPid().equals(id))
                // 获取子类递归
                .map(item -> item.setChildren(getChildren(item.getId(), list)))
                // 按照分类字段顺序的升序排
                .sorted(Comparator.comparingInt(menu -> (menu.getCategorySeq() == null ? 0 : menu.getCategorySeq())))
                .collect(Collectors.toList());
    }

    /**
     * @TODO 获取下一级
     * @param documentId 父类目ID
     * @return
     */
    @Override
    public List<Document> getChildren(String documentId) {
        // Only direct children are returned, with no recursion.
        return documentRepository.findAllByPid(documentId);
    }
    
    /**
     * @TODO  删除门类  
     * @param id      门类ID
     */
    @Override
    @Transactional
    public boolean delete(String id) {
        // 找到对应门类的类型-门类类型不一样，代表需要删除的表就不一样
        Document document = documentRepository.findById(id).orElseGet(Document::new);
        
        // 如果是当前这个为表类型的，直接判断当前表有多少数据
        Integer isType = document.getIsType();
        // An unknown id gives an empty Document from orElseGet whose type is null, so nothing is
        // deleted and the method returns false.
        if(isType == null) {
            return false;
        }
        // For a type 2 node, only the table name returned by findSingleTableName is checked for
        // rows.
        if(isType == 2) {     
            // 查询这个表名称
            String singleTableName = documentRepository.findSingleTableName(document.getId());
            // 查询里面是否有数据
            String countSql = "select count(1) from "+singleTableName;
            // The count arrives as a single scalar whose Java type depends on the driver.
            // Concatenating it into a string and parsing it works whatever numeric type comes
            // back.
            List<Object[]> countList = entityManager.createNativeQuery(countSql).getResultList();
            // 类型转换
            Integer count = Integer.parseInt(countList.get(0)+"");
            // 有数据是删不了的
            if(count == 0) {
            	// 把当前门类的 ID 也放进去
            	Set<Document> documents = new HashSet<Document>();
            	// The node itself goes into the set so that it is deleted together with its
            	// descendants.
            	documents.add(document);
                // 如果等于none 代表没有里面的数据
                // 找所有的子类ID
                Set<Document> newDocuments = findSonDocumentIds(document.getId(), documents);
                
                // 空间可以删 - 进行删除
                deleteDocumentTable(newDocuments);
                
                // True means the subtree and its tables were removed.
                return true;
            }
            // False means the single table still holds rows, and nothing is deleted.
            return false;
           
        }else {
            // Nodes of any other type are deletable only if the summed row count over every
            // collected node is zero.
            Set<Document> doDocument = new HashSet<>();
            doDocument.add(document); // 添加顶层节点
            Set<Document> newDocuments = findSonDocumentIds(document.getId(), doDocument);
            Integer count = 0;
            for (Document documentfor : newDocuments) {
            	count = count + thisfindSonContextCount(count,documentfor);
            }

            // Any positive total keeps the whole subtree in place.
            if(count == 0) {        
                // 进行删除
                deleteDocumentTable(newDocuments);
                return true;
            }
            return false;
        }    
    }
    
    /**
     * @TODO  统计当前节点下面有多少条数据
     * @param count
     * @param documentfor
     * @return
     */
    public int thisfindSonContextCount(int count, Document documentfor) {
        // Types 1 and 2 recurse into every descendant, type 3 adds the row count of the table
        // named by its enName, and any other type returns count unchanged.
        if (documentfor.getIsType() == 1 || documentfor.getIsType() == 2) {
        	Set<Document> doDocument = new HashSet<>();
            // The set starts empty, so only descendants are gathered and the node itself is left
            // out.
            Set<Document> newDocuments = findSonDocumentIds(documentfor.getId(), doDocument);
            for (Document newdocumentfor : newDocuments) {
                count = count + thisfindSonContextCount(count, newdocumentfor);
            }
        } else if (documentfor.getIsType() == 3) {
            // The leaf's enName is used directly as the table name in the count query.
            String countSql = "select count(1) from " + documentfor.getEnName();
            List<Object[]> countList = entityManager.createNativeQuery(countSql).getResultList();
            count = count + Integer.parseInt(countList.get(0) + "");
            return count;
        }
        return count;
    }

    /**
     * @TODO 递归查询门类以下的门类ID - 存放在 set 中
     * @param documentIds  父级ID
     * @param set          存放结果子门类的 set 集合
     * @return
     */
    public Set<Document> findSonDocumentIds(String documentIds, Set<Document> set){
        // 判断是否还存在父级
        if(StringUtils.isEmpty(documentIds)){
            // 结束循环，返回集合
            return set;
        }
        // 根据父级ID查询所有子级ID
        List<Document> list = documentRepository.findAllByPid(documentIds);
        // 遍历子级ID将其放进 set 中
        for(Document document : list){
            // 每循环一次，则会将子级ID放入 set 中
            set.add(document);
            // 递归子级ID，下一次循环依旧会将子级ID放入 set 中。
            findSonDocumentIds(document.getId(), set);
        }
        // The set collects descendants depth-first; the caller decides whether the root is
        // included by seeding the set.
        return set;
    }


    /**
     * @TODO 执行删除 - 删除门类信息和表信息以及文件信息
     */
    public void deleteDocumentTable(Set<Document> doDocument){
        // HashSet order is unspecified, so tables and rows are removed in no fixed parent-child
        // order.
        for (Document document : doDocument){
            // 如果门类为表，则删除表以及相关的字段配置
            if(document.getIsType() == 3){
                // 门类表名称
                String tableName = document.getEnName();
                // 删除门类下的表
                deleteTable(tableName);
                // 删除表下的字典
                documentDictionaryRepository.deleteByDocumentId(document.getId());
            }
            // Every collected row, whatever its type, is removed from Document.
            documentRepository.delete(document);
        }
    }

    /**
     * @TODO 删除表
     */
    public void deleteTable(String tableName){
        // 动态判断表是否存在
        if(StringUtils.isEmpty(tableName) || !checkTableNameExitst(tableName)){
            // An empty name or a table not found in the metadata makes this return without running
            // DROP.
            return;
        }
        String sql = "DROP TABLE " + tableName;
        jdbcTemplate.execute(sql);
    }


    /**
     * @TODO 查询表是否存在
     * @param tableName
     * @return
     */
    private Boolean checkTableNameExitst(String tableName){
        // DataSourceUtils hands out the connection bound to the current Spring transaction when
        // there is one, and releaseConnection in finally closes it only when it is not
        // transaction-bound.
        Connection connection = DataSourceUtils.getConnection(dataSource);  // 获取数据源连接
        // getTables with a null catalog and schema matches the name as a pattern, and any returned
        // row counts as the table existing.
        try (ResultSet rs = connection.getMetaData().getTables(null, null, tableName, null)) {  // 获取数据库连接元数据
            Boolean result;
            if (rs.next()){
                result = true;
            } else{
                result = false;
            }
            return result;
        } catch (Exception e) {
            // Any metadata error is reported as the table not existing, so deleteTable then skips
            // the DROP.
            return false;
        } finally {
            DataSourceUtils.releaseConnection(connection, dataSource);
        }
    }


    /**
     * @TODO 保存顺序
     */
    @Override
    @Transactional
    public void updateSort(Set<DocumentDTO> dto) {
        // Ids with no matching row are skipped; the rest get their new categorySeq and are saved
        // in one batch inside the transaction.
        List<Document> list = new ArrayList<>();
        for (DocumentDTO id : dto) {
            Document dt = documentRepository.findById(id.getId()).orElse(null);
            if (dt == null) {
                continue;
            }
            dt.setCategorySeq(id.getCategorySeq());
            list.add(dt);
        }
        documentRepository.saveAllAndFlush(list);
    }

    /**
     * @TODO 根据权限ID获取文件id
     */
    @Override
    public String findSonIdByDocumentId(String documentId) {
        // Delegates to the repository query of the same name.
        return documentRepository.findSonIdByDocumentId(documentId);
    }

    /**
     * @TODO 根据文件id获取文件库
     */
    @Override
    public Document findDocumentBySonId(String documentId) {
        // A missing id yields a new empty Document rather than null.
        return documentRepository.findById(documentId).orElseGet(Document::new);
    }

}
