/*
 * Serves a knowledge graph of archive records kept in Neo4j over two HTTP endpoints. One endpoint
 * searches by label and property, expands each matched node by one relationship, and reshapes the
 * rows into a list of unique nodes and a list of edges for display. The other empties the whole
 * graph and rebuilds it from lists read through the summary repository. It loads the lookup nodes
 * first, then each archive with links to those nodes, and finally keyword links. Each endpoint
 * builds its own driver from the injected connection settings on every call, so no connection is
 * shared between requests.
 */
package com.dorvonia.modules.archives.controller;

import com.dorvonia.annotaion.rest.AnonymousGetMapping;
import com.dorvonia.modules.archives.repository.ArchivesSummaryRepository;
import com.dorvonia.utils.ApiResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import org.neo4j.driver.AuthTokens;
import org.neo4j.driver.Driver;
import org.neo4j.driver.GraphDatabase;
import org.neo4j.driver.Result;
import org.neo4j.driver.Session;
import org.neo4j.driver.Transaction;
import org.neo4j.driver.Values;
import org.neo4j.driver.types.Node;
import org.neo4j.driver.types.Relationship;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * AI档案知识图谱
 **/
@RestController
@Api(tags = "AI知识图谱")
@RequestMapping("/api/aineo")
@RequiredArgsConstructor
public class AINeo4jController {

    /**
     * Bolt connection settings come from the neo4j.* properties. Both endpoints create a new
     * driver from them on each request.
     */
    @Value("${neo4j.url}")
    private String NEO4J_URI;

    @Value("${neo4j.username}")
    private String NEO4J_USER ;

    @Value("${neo4j.password}")
    private String NEO4J_PASSWORD;

    /**
     * Supplies the relational rows that the sync endpoint turns into graph nodes. It is injected
     * through the Lombok-generated constructor because the field is final.
     */
    private final ArchivesSummaryRepository archivesSummaryRepository;

    /**
     * Returns at most querySize relationship rows, or 20 when it is omitted, around nodes with
     * label tableName whose searchKey property equals searchValue. Null arguments become the text
     * "null" through String.valueOf, so a null searchValue searches for the string "null". A table
     * named a`b becomes the label `a``b`. Driver errors are not caught here and leave the method.
     */
    @ApiOperation("根据检索显示知识图谱")
    @AnonymousGetMapping("/initShowByCategory")
    public ApiResponse<Object> initCategoryViewTable(String tableName, String searchKey, String searchValue, Integer querySize) {
        querySize = querySize == null ? 20 : querySize;

        Map<String, Object> graphData = new HashMap<>();
        try (Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));
             Session session = driver.session()) {
            // 表类型，属性字段（反引号转义），属性值（参数传入）
            String sql = "MATCH (n:`" + String.valueOf(tableName).replace("`", "``") + "` {`" + String.valueOf(searchKey).replace("`", "``") + "`: $searchValue})";
            // The second MATCH is undirected, so every relationship touching n gives one row, and
            // matched nodes with no relationship give no row at all. LIMIT counts relationship
            // rows, not distinct nodes.
            sql += "MATCH (n)-[r]-(m) RETURN n, r, m LIMIT "+querySize;
            Result result = session.run(sql, Values.parameters("searchValue", String.valueOf(searchValue)));

            // The conversion runs inside the try block because the Result can only be read while
            // its session is still open.
            graphData = neo4jConvertMap(result);
        }

        return ApiResponse.success(graphData);
    }

    private Map<String, Object> neo4jConvertMap(Result result) {
        Map<String, Object> graphData = new HashMap<>();
        List<Map<String, Object>> nodes = new ArrayList<>();
        List<Map<String, Object>> lines = new ArrayList<>();
        // Ids are kept in their string form, and the same form is used for both the check and the
        // add.
        Set<String> nodeIds = new HashSet<>(); // 记录已添加的节点ID

        while (result.hasNext()) {
            org.neo4j.driver.Record record = result.next();
            Node startNode = record.get("n").asNode();
            Node endNode = record.get("m").asNode();
            Relationship relationship = record.get("r").asRelationship();

            // 添加起始节点数据
            if (!nodeIds.contains(startNode.id()+"")) {
                Map<String, Object> startNodeData = new HashMap<>();
                startNodeData.put("id", startNode.id());
                startNodeData.put("labels", startNode.labels());
                startNodeData.put("properties", startNode.asMap());
                nodes.add(startNodeData);
                nodeIds.add(startNode.id()+"");
            }

            // 添加结束节点数据
            if (!nodeIds.contains(endNode.id()+"")) {
                Map<String, Object> endNodeData = new HashMap<>();
                endNodeData.put("id", endNode.id());
                endNodeData.put("labels", endNode.labels());
                endNodeData.put("properties", endNode.asMap());
                nodes.add(endNodeData);
                nodeIds.add(endNode.id()+"");
            }

            // 添加边数据
            Map<String, Object> lineData = new HashMap<>();
            // source is always the row's n and target its m. These come from the query's sides,
            // not from the stored direction of the relationship. A relationship whose two
            // endpoints both match the search appears in two rows.
            lineData.put("id", relationship.id());
            lineData.put("source", startNode.id());
            lineData.put("target", endNode.id());
            lineData.put("type", relationship.type());
            lineData.put("properties", relationship.asMap());
            lines.add(lineData);
        }
        graphData.put("nodes", nodes);
        graphData.put("lines", lines);

        return graphData;
    }

    /**
     * Rebuilds the graph from scratch and returns the number of rows written. The count covers
     * lookup and archive rows but not the final keyword step, and it is reset to 0 when an
     * exception reaches the outer catch.
     */
    @ApiOperation("同步知识图谱")
    @GetMapping("/syncKnowledgeGraph")
    public ApiResponse<Object> syncKnowledgeGraph() {
        int success = 0;
        Driver driver = GraphDatabase.driver(NEO4J_URI, AuthTokens.basic(NEO4J_USER, NEO4J_PASSWORD));

        try (Session session = driver.session()) {
            try (Transaction tx = session.beginTransaction()) {
                // The wipe is committed in its own transaction before any reload. A later failure
                // therefore leaves the graph holding only what was written up to that point.
                String ititCypher = "MATCH (n) DETACH DELETE n";
                tx.run(ititCypher);
                tx.commit();
            }

            List<Map<String, Object>> fondsList = archivesSummaryRepository.findFondsAllByKnowledgeGraph();
            for (Map<String, Object> fonds : fondsList) {
                // Each row gets its own transaction. A row that fails in this loop is printed and
                // skipped, while earlier commits remain.
                try (Transaction tx = session.beginTransaction()) {
                    String cypherQuery = "MERGE (c:Fonds {id:$id}) ON CREATE SET c.title=$title, c.code=$code,c.type=1,c.case=1 ON MATCH SET c.title=$title, c.code=$code ";
                    // The id goes through its text form into BigInteger and then long, so 42 or
                    // "42" is stored as the integer 42. A text such as "4a" throws
                    // NumberFormatException, which the catch below handles. New fonds nodes also
                    // get type=1 and case=1, which a later match leaves unchanged.
                    tx.run(cypherQuery, Values.parameters("id", new BigInteger(fonds.get("id") + "").longValue(), "title", fonds.get("title"), "code", fonds.get("code")));
                    tx.commit();
                    success++;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            List<Map<String, Object>> categoryList = archivesSummaryRepository.findCategoryAllByKnowledgeGraph();
            for (Map<String, Object> category : categoryList) {
                try (Transaction tx = session.beginTransaction()) {
                    // Here type and case are copied from the row on both create and match, unlike
                    // the fixed values given to fonds.
                    String cypherQuery = "MERGE (c:Category {id:$id}) ON CREATE SET c.title=$title, c.code=$code,c.type=$type,c.case=$case ON MATCH SET c.title=$title, c.code=$code,c.type=$type,c.case=$case ";
                    tx.run(cypherQuery, Values.parameters("id", category.get("id")
                            , "title", category.get("title")
                            , "code", category.get("code")
                            , "type", category.get("type")
                            , "case", category.get("case")));
                    tx.commit();
                    success++;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            List<Map<String, Object>> categoryClassList = archivesSummaryRepository.findCategoryClassAllByKnowledgeGraph();
            for (Map<String, Object> cc : categoryClassList) {
                try (Transaction tx = session.beginTransaction()) {
                    // A row without pid hangs under its category; otherwise it hangs under its
                    // parent class. If the parent MATCH finds nothing, it yields no rows, the
                    // MERGE never runs, and the row is still counted. Categories must therefore be
                    // loaded already, and parent classes must come before their children in the
                    // list.
                    Object pid = cc.get("pid");
                    String cypherQuery = "";
                    if (pid == null) {
                        // The key is written inside quotes, so it matches only a parent whose id
                        // property is stored as that string.
                        cypherQuery += "MATCH (p:Category {id: '" + cc.get("categoryId") + "'})";
                    }else {
                        cypherQuery += "MATCH (p:CategoryClass {id: '" + pid + "'})";
                    }

                    cypherQuery += "MERGE (c:CategoryClass {id:$id}) ON CREATE SET c.title=$title, c.code=$code ON MATCH SET c.title=$title, c.code=$code ";

                    if(pid == null) {
                        // Queries that read these links must use the exact type names, including
                        // the letter case of SUB_ClASS_OF.
                        cypherQuery += "MERGE (c)-[:SUB_CATEGORY_OF]->(p) ";
                    }else {
                        cypherQuery += "MERGE (c)-[:SUB_ClASS_OF]->(p) ";
                    }
                    tx.run(cypherQuery
                            , Values.parameters("id", cc.get("id")
                                    , "title", cc.get("title")
                                    , "code", cc.get("code")));
                    tx.commit();
                    success++;
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // From here on the loops have no catch of their own. A failing row ends the sync: the
            // exception reaches the outer catch, later lists are not loaded, and the count returns
            // as 0.
            List<Map<String, Object>> securityClassList = archivesSummaryRepository.findSecurityClassAllByKnowledgeGraph();
            for (Map<String, Object> sc : securityClassList) {
                try (Transaction tx = session.beginTransaction()) {
                    String cypherQuery = "MERGE (c:SecurityClass {id:$id}) ON CREATE SET c.title=$title, c.code=$code ON MATCH SET c.title=$title, c.code=$code ";
                    tx.run(cypherQuery, Values.parameters("id", sc.get("id"), "title", sc.get("title"), "code", sc.get("code")));
                    tx.commit();
                    success++;
                }
            }

            List<Map<String, Object>> secrecyPeriodList = archivesSummaryRepository.findSecrecyPeriodAllByKnowledgeGraph();
            for (Map<String, Object> sp : secrecyPeriodList) {
                try (Transaction tx = session.beginTransaction()) {
                    String cypherQuery = "MERGE (c:SecrecyPeriod {id:$id}) ON CREATE SET c.title=$title, c.code=$code ON MATCH SET c.title=$title, c.code=$code ";
                    tx.run(cypherQuery, Values.parameters("id", sp.get("id"), "title", sp.get("title"), "code", sp.get("code")));
                    tx.commit();
                    success++;
                }
            }

            List<Map<String, Object>> retentionList = archivesSummaryRepository.findRetentionAllByKnowledgeGraph();
            for (Map<String, Object> r : retentionList) {
                try (Transaction tx = session.beginTransaction()) {
                    String cypherQuery = "MERGE (c:Retention {id:$id}) ON CREATE SET c.title=$title, c.code=$code ON MATCH SET c.title=$title, c.code=$code ";
                    tx.run(cypherQuery, Values.parameters("id", r.get("id"), "title", r.get("title"), "code", r.get("code")));
                    tx.commit();
                    success++;
                }
            }

            // Keywords nodes loaded here carry an id. The final step merges on title alone, so it
            // reuses these nodes when a title matches exactly and otherwise creates nodes without
            // an id.
            List<Map<String, Object>> keywordsList = archivesSummaryRepository.findKeywordsAllByKnowledgeGraph();
            for (Map<String, Object> r : keywordsList) {
                try (Transaction tx = session.beginTransaction()) {
                    String cypherQuery = "MERGE (c:Keywords {id:$id}) ON CREATE SET c.title=$title ON MATCH SET c.title=$title ";
                    tx.run(cypherQuery, Values.parameters("id", r.get("id"), "title", r.get("title")));
                    tx.commit();
                    success++;
                }
            }


            // Archives come after all lookup nodes because the linking clauses below only find
            // nodes that have already been committed.
            List<Map<String, Object>> archivesList = archivesSummaryRepository.findArchivesAllByKnowledgeGraph();
            for (Map<String, Object> archives : archivesList) {
                try (Transaction tx = session.beginTransaction()) {
                    String cypherQuery = "MERGE (a:Archives {id:$id}) ON CREATE SET a.title=$title,a.code=$code,a.security_class=$security_class,a.secrecy_period=$secrecy_period,a.retention=$retention,a.signer=$signer,a.create_by=$create_by,a.create_date=$create_date,a.create_year=$create_year,a.fonds=$fonds,a.category=$category,a.category_class=$category_class,a.keywords=$keywords " +
                            "ON MATCH SET a.title=$title,a.code=$code,a.security_class=$security_class,a.secrecy_period=$secrecy_period,a.retention=$retention,a.signer=$signer,a.create_by=$create_by,a.create_date=$create_date,a.create_year=$create_year,a.fonds=$fonds,a.category=$category,a.category_class=$category_class,a.keywords=$keywords ";

                    // Each OPTIONAL MATCH keeps the row alive when nothing matches. FOREACH over
                    // an empty or one-item list then creates the link only when a node was found.
                    // WITH a carries just the archive node into the next clause. Fonds and
                    // Category are joined on code, CategoryClass on id, and security class,
                    // secrecy period and retention on title.
                    cypherQuery += "WITH a OPTIONAL MATCH (f:Fonds) WHERE a.fonds=f.code FOREACH (x IN CASE WHEN f IS NULL THEN [] ELSE [f] END | CREATE (a)-[:HAS_FONDS]->(x)) ";
                    cypherQuery += "WITH a OPTIONAL MATCH (c:Category) WHERE a.category=c.code FOREACH (x IN CASE WHEN c IS NULL THEN [] ELSE [c] END | CREATE (a)-[:HAS_CATEGORY]->(x)) ";
                    // category_class_id is placed inside quotes, which matches the string form
                    // used for class ids above.
                    cypherQuery += "WITH a OPTIONAL MATCH (cc:CategoryClass {id: '" + archives.get("category_class_id") + "'}) FOREACH (x IN CASE WHEN cc IS NULL THEN [] ELSE [cc] END | CREATE (a)-[:HAS_CATEGORYCLASS]->(x)) ";
                    cypherQuery += "WITH a OPTIONAL MATCH (sc:SecurityClass) WHERE a.security_class=sc.title FOREACH (x IN CASE WHEN sc IS NULL THEN [] ELSE [sc] END | CREATE (a)-[:HAS_SECURITYCLASS]->(x)) ";
                    cypherQuery += "WITH a OPTIONAL MATCH (sp:SecrecyPeriod) WHERE a.secrecy_period=sp.title FOREACH (x IN CASE WHEN sp IS NULL THEN [] ELSE [sp] END | CREATE (a)-[:HAS_SECRECYPERIOD]->(x)) ";
                    cypherQuery += "WITH a OPTIONAL MATCH (r:Retention) WHERE a.retention=r.title FOREACH (x IN CASE WHEN r IS NULL THEN [] ELSE [r] END | CREATE (a)-[:HAS_RETENTION]->(x)) ";

                    tx.run(cypherQuery, Values.parameters("id", archives.get("id")
                            , "title",archives.get("title")
                            , "code",archives.get("code")
                            , "security_class",archives.get("security_class")
                            , "secrecy_period",archives.get("secrecy_period")
                            , "retention",archives.get("retention")
                            , "signer",archives.get("signer")
                            , "create_by",archives.get("create_by")
                            , "create_date",archives.get("create_date") instanceof java.sql.Timestamp ? ((java.sql.Timestamp) archives.get("create_date")).toLocalDateTime() : archives.get("create_date")
                            , "create_year",archives.get("create_year")
                            , "fonds",archives.get("fonds")
                            , "category",archives.get("category")
                            , "category_class",archives.get("category_class")
                            , "keywords",archives.get("keywords") == null ? null : Arrays.asList((archives.get("keywords")+"").split(","))
                    ));
                    tx.commit();
                    success++;
                }
            }

            // UNWIND turns each archive's keyword list into one row per keyword, and archives with
            // a null list give no rows. The two MERGE clauses prevent duplicate keyword nodes and
            // duplicate links when a keyword appears on several archives or twice in one list.
            try (Transaction tx = session.beginTransaction()) {
                String endCypher = "MATCH (a:Archives) UNWIND a.keywords AS keyword " +
                        "MERGE (k:Keywords {title: keyword}) " +
                        "MERGE (a)-[:HAS_KEYWORD]->(k) ";
                tx.run(endCypher);
                tx.commit();
            }
        }catch (Exception e) {
            // An exception escaping the steps above is printed and turns the result into 0, even
            // though the rows already committed stay in the graph.
            e.printStackTrace();
            success=0;
        }

        // The driver is closed here, after the try block has already closed the session.
        driver.close();
        return ApiResponse.success(success);
    }

}
