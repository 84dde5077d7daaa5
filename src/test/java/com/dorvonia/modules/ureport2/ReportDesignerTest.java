/*
 * Tests the report designer: it opens the designer page, then saves, lists, loads and deletes one
 * report through the "mysql:" provider prefix. Every request goes through call, which adds a
 * bearer token from login and a form content type. The report name includes a random nano id, so
 * the listing checks cannot match a report left by another run. The steps must run in this order,
 * as each one needs the report saved before it.
 */
package com.dorvonia.modules.ureport2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorvonia.ApiTest;
import com.dorvonia.utils.NanoIdUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * U1 报表设计器：/ureport/designer 打开，报表经 MysqlReportProvider（前缀 mysql:）存入 sys_ureport
 */
class ReportDesignerTest extends ApiTest {

    /**
     * A minimal report with one cell A1 holding the text U1-CELL, which the load step looks for.
     */
    private static final String REPORT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ureport>"
            + "<cell expand=\"None\" name=\"A1\" row=\"1\" col=\"1\"><cell-style font-size=\"10\" align=\"center\" valign=\"middle\"></cell-style>"
            + "<simple-value><![CDATA[U1-CELL]]></simple-value></cell>"
            + "<row row-number=\"1\" height=\"18\"/><column col-number=\"1\" width=\"80\"/>"
            + "<paper type=\"A4\" left-margin=\"90\" right-margin=\"90\" top-margin=\"72\" bottom-margin=\"72\" paging-mode=\"fitpage\" fixrows=\"0\""
            + " width=\"595\" height=\"842\" orientation=\"portrait\" html-report-align=\"left\" bg-image=\"\" html-interval-refresh-value=\"0\" column-enabled=\"false\"></paper>"
            + "</ureport>";

    /**
     * Sends a form-encoded request with a fresh login token; GET calls pass a null form, so only
     * the headers go out.
     */
    private ResponseEntity<String> call(HttpMethod method, String url, MultiValueMap<String, String> form) throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(login());
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        return rest.exchange(url, method, new HttpEntity<>(form, headers), String.class);
    }

    @Test
    void U1_designerSavesListsLoadsAndDeletesReports() throws Exception {
        ResponseEntity<String> page = call(HttpMethod.GET, "/ureport/designer", null);
        assertEquals(HttpStatus.OK, page.getStatusCode());

        // The .ureport.xml suffix is part of the name that both the listing and the delete refer
        // to.
        String name = "u1-" + NanoIdUtils.randomNanoId() + ".ureport.xml";
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        // The "mysql:" prefix picks the provider the report is stored through; the same prefixed
        // name is used to load and delete it.
        form.add("file", "mysql:" + name);
        // 设计器先对内容 encodeURIComponent，服务端再解码一次
        form.add("content", URLEncoder.encode(REPORT, StandardCharsets.UTF_8.name()));
        assertEquals(HttpStatus.OK, call(HttpMethod.POST, "/ureport/designer/saveReportFile", form).getStatusCode());

        String providers = call(HttpMethod.GET, "/ureport/designer/loadReportProviders", null).getBody();
        // The provider listing must show both the prefix and this report's name.
        assertTrue(providers.contains("mysql:") && providers.contains(name), providers);

        String report = call(HttpMethod.GET, "/ureport/designer/loadReport?file=mysql:" + name, null).getBody();
        assertTrue(report.contains("U1-CELL"), report);

        assertEquals(HttpStatus.OK, call(HttpMethod.GET, "/ureport/designer/deleteReportFile?file=mysql:" + name, null).getStatusCode());
        // After the delete, the listing no longer contains the name.
        assertFalse(call(HttpMethod.GET, "/ureport/designer/loadReportProviders", null).getBody().contains(name));
    }
}
